/*
 * Holds one goods item in a market listing, with its own id and a separate uid, two price strings,
 * sales and stock figures, commission, links and images. Like GoodsInfo it is a Serializable set
 * of fields with plain getters and setters and no validation, and nothing here converts between
 * the two classes. Field types differ from GoodsInfo: soldAmount is an int here while storeAmount
 * stays a String. postage, popularity and onSale are primitives, so they read 0 or false when
 * never set.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;
import java.util.List;

public class MarketGoodsInfo implements Serializable {
    private String uid;
    private String id;
    private String imageUrl;
    /**
     * Kept next to imageUrl and imageUrlList; none of the three is derived from another, so each
     * must be set on its own.
     */
    private String thumbImageUrl;
    private String content;

    private String name;
    /**
     * splPrice and salePrice are both text; compare or subtract them only after parsing.
     */
    private String splPrice;
    private String salePrice;
    private int soldAmount;
    private String storeAmount;

    private List<String> imageUrlList;

    /**
     * commission and collectionAmount are strings, unlike soldAmount, popularity and postage.
     */
    private String commission;
    private String goodsUrl;
    private String shareImageUrl;
    private String collectionAmount;

    /**
     * A new instance reads as not on sale until setOnSale(true) is called.
     */
    private boolean onSale;

    private String retailId;

    private int popularity;
    private int postage;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionAmount() {
        return collectionAmount;
    }

    public void setCollectionAmount(String collectionAmount) {
        this.collectionAmount = collectionAmount;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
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

    public String getSplPrice() {
        return splPrice;
    }

    public void setSplPrice(String splPrice) {
        this.splPrice = splPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public int getSoldAmount() {
        return soldAmount;
    }

    public void setSoldAmount(int soldAmount) {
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


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    /**
     * Stores the given list itself rather than a copy, so the caller and this object share it.
     */
    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getPostage() {
        return postage;
    }

    public void setPostage(int postage) {
        this.postage = postage;
    }
}
