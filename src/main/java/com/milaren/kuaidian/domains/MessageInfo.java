/*
 * Holds one notification message parsed from JSON. Every field is a string, absent keys leave
 * null, and Serializable lets the message be passed with Java serialization. isRead is the only
 * field with a setter, so the read state can be changed locally after parsing.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo implements Serializable {

    private String id;//消息ID

    private String title;//消息标题

    private String thumb;//消息缩略图

    private String summary;//消息摘要

    private String addTime;//发布时间

    private String link;//消息链接

    private String isRead;//是否已读 0未读 1已读

    public MessageInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("title"))
            this.title = jsonObject.getString("title");

        if (jsonObject.has("thumb"))
            this.thumb = jsonObject.getString("thumb");

        if (jsonObject.has("summary"))
            this.summary = jsonObject.getString("summary");

        if (jsonObject.has("add_time"))
            this.addTime = jsonObject.getString("add_time");

        if (jsonObject.has("link"))
            this.link = jsonObject.getString("link");

        // Stays a string, so checks must use "0" or "1" rather than a boolean; a missing key gives
        // null, which is neither.
        if (jsonObject.has("is_read"))
            this.isRead = jsonObject.getString("is_read");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getLink() {
        return link;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
