/*
 * Holds one goods item as the app passes it around, for example into ShareService.shareGoods,
 * which reads its name, goodsUrl and imageUrl. Fields are filled and read only through plain
 * setters and getters with no checks, so any String or the list may be null and freight may be 0
 * until set. It is Serializable and holds only Strings, a List and an int.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable {
    private String id;
    private String imageUrl;
    private String name;
    /**
     * Price, sold count and stock are kept as text, not numbers, so callers must parse them before
     * doing arithmetic.
     */
    private String price;
    private String soldAmount;
    private String storeAmount;

    private String retailId;

    /**
     * added and recommend are Strings too; no values for them are checked here.
     */
    private String added;
    private String recommend;
    private String weiXinContent;

    /**
     * Kept apart from the single imageUrl, which the goods share uses as its picture; the setter
     * stores the caller's list reference, so later changes to that list show through
     * getImageUrlList.
     */
    private List<String> imageUrlList;
    private String shareImageUrl;
    private String goodsUrl;

    /**
     * The only numeric field in this class; it reads 0 when never set.
     */
    private int freight;

    private String cateId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSoldAmount() {
        return soldAmount;
    }

    public void setSoldAmount(String soldAmount) {
        this.soldAmount = soldAmount;
    }

    public String getStoreAmount() {
        return storeAmount;
    }

    public void setStoreAmount(String storeAmount) {
        this.storeAmount = storeAmount;
    }

    public String getRetailId() {
        return retailId;
    }

    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getWeiXinContent() {
        return weiXinContent;
    }

    public void setWeiXinContent(String weiXinContent) {
        this.weiXinContent = weiXinContent;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
}
