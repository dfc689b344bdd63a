/*
 * Holds a shop's name, links, images and three payment-support flags. It can be built empty and
 * filled by setters, or read from the data object of a Response. Every value except shopUrl can be
 * changed afterwards through a setter.
 */
package com.milaren.kuaidian.domains;

import com.milaren.kuaidian.util.Response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo implements Serializable {

    private String shopName;//店铺名字

    private String shopUrl;//店铺链接

    private String logoUrl;//店铺logo

    private String bannerUrl;//店铺招牌

    private int aliTag;//是否支持支付宝 1是 0否

    private int weixinTag;//是否支持微信支付 1是 0否

    private int bankTag;//是否支持银行卡支付 1是 0否

    /**
     * Leaves every String null and every flag 0 until the setters are called.
     */
    public ShopInfo(){

    }

    public ShopInfo(Response response) throws JSONException{
        JSONObject data = response.getJsonObject("data");
        // Keys are read only when present. JSONException from any read is declared and passed on
        // to the caller.
        if (data.has("shopname"))
            this.shopName = data.getString("shopname");

        if (data.has("shop_url"))
            this.shopUrl = data.getString("shop_url");

        if (data.has("mall_logo"))
            this.logoUrl = data.getString("mall_logo");

        if (data.has("mall_banner"))
            this.bannerUrl = data.getString("mall_banner");

        // An absent key leaves the int at its default of 0. For example, a reply without
        // is_vgwxpay_isavailable makes getWeixinTag() return 0, the same value that marks a method
        // as not supported.
        if (data.has("is_mobilealipay_isavailable"))
            this.aliTag = data.getInt("is_mobilealipay_isavailable");

        if (data.has("is_vgwxpay_isavailable"))
            this.weixinTag = data.getInt("is_vgwxpay_isavailable");

        if (data.has("is_baifubaopay_isavailable"))
            this.bankTag = data.getInt("is_baifubaopay_isavailable");
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    //店铺名字
    public String getName() {
        // Returns the same field as getShopName, so the two getters always agree.
        return shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getAliTag() {
        return aliTag;
    }

    public void setAliTag(int aliTag) {
        this.aliTag = aliTag;
    }

    public int getWeixinTag() {
        return weixinTag;
    }

    public void setWeixinTag(int weixinTag) {
        this.weixinTag = weixinTag;
    }

    public int getBankTag() {
        return bankTag;
    }

    public void setBankTag(int bankTag) {
        this.bankTag = bankTag;
    }
}
