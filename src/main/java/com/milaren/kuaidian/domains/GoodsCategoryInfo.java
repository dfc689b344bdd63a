/*
 * Holds a shop category's id, name and product count parsed from JSON. An absent id or name stays
 * null and an absent count stays 0; only the name can be changed afterwards.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCategoryInfo {

    private String id;//分类ID

    private String name;//分类名字

    private int count;//分类下的商品数

    public GoodsCategoryInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        // getInt throws JSONException if count cannot be read as a number.
        if (jsonObject.has("count"))
            this.count = jsonObject.getInt("count");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }
}
