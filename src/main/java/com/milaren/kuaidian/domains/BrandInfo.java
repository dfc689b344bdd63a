/*
 * Holds editable brand details. The JSON constructor fills the fields whose keys are present, the
 * setters change them, and the copy constructor takes a snapshot of another instance.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandInfo {

    private String name;//品牌名称

    private String pic;//品牌海报

    private String summary;//品牌简介

    private String propaganda;//品牌宣传语

    private String tel;//联系电话

    /**
     * Starts with all five fields null, to be filled through the setters.
     */
    public BrandInfo(){

    }

    public BrandInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("pic"))
            this.pic = jsonObject.getString("pic");

        if (jsonObject.has("summary"))
            this.summary = jsonObject.getString("summary");

        if (jsonObject.has("propaganda"))
            this.propaganda = jsonObject.getString("propaganda");

        if (jsonObject.has("tel"))
            this.tel = jsonObject.getString("tel");
    }

    //复制一份，用于判断品牌信息是否被修改
    public BrandInfo(BrandInfo brandInfo){
        // Copying references is enough because String is immutable: a later setName on either
        // object replaces only that object's reference and leaves the copy unchanged.
        this.name = brandInfo.name;
        this.pic = brandInfo.pic;
        this.summary = brandInfo.summary;
        this.propaganda = brandInfo.propaganda;
        this.tel = brandInfo.tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPropaganda() {
        return propaganda;
    }

    public void setPropaganda(String propaganda) {
        this.propaganda = propaganda;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
