/*
 * Holds one banner entry parsed from JSON as Strings: its name, image address, detail link, sort
 * position and check flag. The JSON constructor copies each key only when it is present, so
 * missing keys leave nulls. The empty constructor starts with every field null for the setters.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo implements Serializable {

    private String bannerName;//banner名字
    private String bannerLogoUrl;//banner图片地址
    private String bannerDetailUrl;//banner详情连接
    /**
     * Kept as the raw "sorting" string, so comparing two values as strings puts "10" before "9".
     */
    private String bannerSort;//banner在首页的顺序
    private String bannerCheckStatus;//banner是否审核

    public BannerInfo(){

    }

    /**
     * Field names do not match the keys: "fxappbanner_logo" fills bannerLogoUrl, "site_url" fills
     * bannerDetailUrl and "is_check" fills bannerCheckStatus.
     */
    public BannerInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("fxappbanner_logo"))
            this.bannerLogoUrl = jsonObject.getString("fxappbanner_logo");

        if (jsonObject.has("fxappbanner_name"))
            this.bannerName = jsonObject.getString("fxappbanner_name");

        if (jsonObject.has("site_url"))
            this.bannerDetailUrl = jsonObject.getString("site_url");

        if (jsonObject.has("sorting"))
            this.bannerSort = jsonObject.getString("sorting");

        if (jsonObject.has("is_check"))
            this.bannerCheckStatus = jsonObject.getString("is_check");
    }


    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerLogoUrl() {
        return bannerLogoUrl;
    }

    public void setBannerLogoUrl(String bannerLogoUrl) {
        this.bannerLogoUrl = bannerLogoUrl;
    }

    public String getBannerDetailUrl() {
        return bannerDetailUrl;
    }

    public void setBannerDetailUrl(String bannerDetailUrl) {
        this.bannerDetailUrl = bannerDetailUrl;
    }

    public String getBannerSort() {
        return bannerSort;
    }

    public void setBannerSort(String bannerSort) {
        this.bannerSort = bannerSort;
    }

    public String getBannerCheckStatus() {
        return bannerCheckStatus;
    }

    public void setBannerCheckStatus(String bannerCheckStatus) {
        this.bannerCheckStatus = bannerCheckStatus;
    }
}
