/*
 * Holds the title, text, link and image of an invitation share, parsed from JSON with missing keys
 * left null. Serializable allows it to be passed with Java serialization.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationShareInfo implements Serializable {

    private String title;//分享标题

    private String content;//分享内容

    private String url;//分享链接

    private String thumbUrl;//分享图片

    public InvitationShareInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("title"))
            this.title = jsonObject.getString("title");

        if (jsonObject.has("content"))
            this.content = jsonObject.getString("content");

        if (jsonObject.has("url"))
            this.url = jsonObject.getString("url");

        // The image comes from the key thumb, the same key ArticleInfo uses for its thumbUrl.
        if (jsonObject.has("thumb"))
            this.thumbUrl = jsonObject.getString("thumb");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
