/*
 * Parses an article entry from JSON into five read-only string fields, and a key missing from the
 * object leaves its field null. Serializable lets an instance be written with Java serialization,
 * for example as an Intent extra.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfo implements Serializable {

    private String title;//文案标题

    private String articleUrl;//文案链接

    private String description;//文案描述

    private String thumbUrl;//文案缩略图

    private String createTime;//创建时间

    public ArticleInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("title"))
            this.title = jsonObject.getString("title");

        // The JSON keys here are article_url and, below, thumb, not the field names articleUrl and
        // thumbUrl.
        if (jsonObject.has("article_url"))
            this.articleUrl = jsonObject.getString("article_url");

        if (jsonObject.has("description"))
            this.description = jsonObject.getString("description");

        if (jsonObject.has("thumb"))
            this.thumbUrl = jsonObject.getString("thumb");

        if (jsonObject.has("create_time"))
            this.createTime = jsonObject.getString("create_time");
    }

    public String getTitle() {
        return title;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCreateTime() {
        return createTime;
    }
}
