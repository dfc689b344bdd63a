/*
 * Holds a market category, either parsed from JSON or built empty and filled through setters.
 * Because pid refers to another entry's id, a flat list of these objects encodes the category
 * tree.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketCategoryInfo {

    private String id;//分类ID

    private String pid;//上级分类ID，一级分类为0

    private String name;//分类名字

    /**
     * Starts with id, pid and name null.
     */
    public MarketCategoryInfo(){

    }

    public MarketCategoryInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("pid"))
            this.pid = jsonObject.getString("pid");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
