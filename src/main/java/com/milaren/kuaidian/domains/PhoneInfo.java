/*
 * Reads the phone-number check result from the data object of a Response and keeps both values as
 * strings.
 */
package com.milaren.kuaidian.domains;

import com.milaren.kuaidian.util.Response;

import java.io.Serializable;

import org.json.JSONObject;

public class PhoneInfo implements Serializable {

    private String type;//手机号状态 0未注册 1已设置密码 2已注册未设置密码

    private String isNeedCode;//注册时是否需要填写邀请码 0不需要 1需要

    public PhoneInfo(Response response){
        JSONObject data = response.getJsonObject("data");
        // Without a data object both fields stay null. With one, optString gives an empty string
        // for any missing key.
        if (data != null) {
            this.type = data.optString("type");
            this.isNeedCode = data.optString("is_need_code");
        }
    }

    public String getType() {
        return type;
    }

    public String getIsNeedCode() {
        return isNeedCode;
    }
}
