/*
 * Holds one user's ID, nickname and portrait, read once from a JSON object and exposed through
 * getters only.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private String userId;//融云用户ID

    private String nickName;//昵称

    private String portrait;//头像

    /**
     * A missing key leaves its field null. JSONException from a read is passed to the caller.
     */
    public UserInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("user_id"))
            this.userId = jsonObject.getString("user_id");

        if (jsonObject.has("nick_name"))
            this.nickName = jsonObject.getString("nick_name");

        if (jsonObject.has("portrait"))
            this.portrait = jsonObject.getString("portrait");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }
}
