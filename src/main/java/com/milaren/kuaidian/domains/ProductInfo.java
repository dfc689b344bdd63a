/*
 * Holds a product summary parsed from JSON, with every field a String: IDs, add time, sales,
 * multi-spec flag, article IDs, share link, name, thumbnail, stock, minimum price, type and an
 * added flag. The JSON constructor copies each key only when it is present and leaves the rest
 * null. The empty constructor leaves all fields null for the setters. Every field is a String, so
 * Java serialization of an instance needs no further work.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo implements Serializable {

    private String id;//商品ID

    /**
     * Read from "spl_product_id", the same key ProductDetailInfo reads into its own splProductId.
     */
    private String splProductId;//商品SPLID

    private String addTime;//添加时间

    private String saleCount;//销量

    private String isMultiSpec;//是否多规格

    /**
     * Kept as the single raw "article_ids" string, with no splitting into separate IDs here.
     */
    private String articleIds;//文章ID

    private String productUrl;//商品分享链接

    private String name;//商品名字

    private String thumb;//商品缩略图

    /**
     * Stock and sale count are raw strings, so "0" and a missing key (null) are different states
     * to check.
     */
    private String stock;//库存

    private String minPrice;//最小价格

    /**
     * Named after its JSON key "spl_type" rather than in camel case, so the accessors are
     * getSpl_type and setSpl_type.
     */
    private String spl_type;//商品种类

    /**
     * Read from "is_added", the same key ProductDetailInfo uses for its own isAdded field.
     */
    private String isAdded;//是否属于供应商自己的商品


    public ProductInfo(){

    }

    /**
     * Unlike ProductDetailInfo, this constructor reads no nested arrays or objects. Every read is
     * guarded by has(), so a missing key never throws.
     */
    public ProductInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("spl_product_id"))
            this.splProductId = jsonObject.getString("spl_product_id");

        if (jsonObject.has("add_time")){
            this.addTime = jsonObject.getString("add_time");
        }

        if (jsonObject.has("sale_count")){
            this.saleCount = jsonObject.getString("sale_count");
        }

        if (jsonObject.has("is_multi_spec")){
            this.isMultiSpec = jsonObject.getString("is_multi_spec");
        }

        if (jsonObject.has("article_ids")){
            this.articleIds = jsonObject.getString("article_ids");
        }

        // The share link is stored unchecked, exactly as the JSON text.
        if (jsonObject.has("product_url")){
            this.productUrl = jsonObject.getString("product_url");
        }

        if (jsonObject.has("name")){
            this.name = jsonObject.getString("name");
        }

        if (jsonObject.has("thumb")){
            this.thumb = jsonObject.getString("thumb");
        }

        if (jsonObject.has("stock")){
            this.stock = jsonObject.getString("stock");
        }

        if (jsonObject.has("min_price")){
            this.minPrice = jsonObject.getString("min_price");
        }

        if (jsonObject.has("spl_type")){
            this.spl_type = jsonObject.getString("spl_type");
        }

        if (jsonObject.has("is_added")){
            this.isAdded = jsonObject.getString("is_added");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSplProductId() {
        return splProductId;
    }

    public void setSplProductId(String splProductId) {
        this.splProductId = splProductId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getIsMultiSpec() {
        return isMultiSpec;
    }

    public void setIsMultiSpec(String isMultiSpec) {
        this.isMultiSpec = isMultiSpec;
    }

    public String getArticleIds() {
        return articleIds;
    }

    public void setArticleIds(String articleIds) {
        this.articleIds = articleIds;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getSpl_type() {
        return spl_type;
    }

    public void setSpl_type(String spl_type) {
        this.spl_type = spl_type;
    }

    public String getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(String isAdded) {
        this.isAdded = isAdded;
    }
}
