/*
 * Holds the full detail of one product parsed from JSON: identifiers, flags, name, thumbnail,
 * stock, sales, content, price and favorite counts as Strings, plus an image list, a nested
 * freight record and one int flag. The JSON constructor reads each key only when it is present.
 * The image list is built from the "path" of each element of "images", and "freight" is handed to
 * the FreightInfo JSON constructor. The empty constructor leaves every reference null and the int
 * at 0, for filling through the setters. Unlike ProductInfo in this package, the class does not
 * implement Serializable.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailInfo {

    /**
     * Null when "images" is absent and empty when the array is empty. It can be shorter than the
     * array, because elements without "path" are skipped.
     */
    private ArrayList<String> images;//详情轮播图

    /**
     * Built only from a "freight" object, and stays null otherwise.
     */
    private FreightInfo freight;//商品运费

    private String id;//商品ID

    private String uid;//供应商ID

    private String splProductId;

    private String splUid;

    /**
     * Kept as the raw "is_added" string, and this class does not interpret it.
     */
    private String isAdded;//是否属于当前用户

    private String categoryId;//商品种类

    private String isRecommend;//是否推荐

    private String isDeleted;//是否删除

    private String name;//商品名字

    private String thumb;//商品缩略图

    private String stock;//商品库存

    private String saleCount;//销量

    private String content;//商品详情

    private String isMultiSpec;//是否有多种规格

    /**
     * Kept as text from "min_price", so numeric comparison or formatting needs parsing first.
     */
    private String minPrice;//商品最小价

    private String favoriteCount;//收藏人数

    private String isBonded;//是否为保税商品

    private String isDirectMail;//是否支持直邮

    /**
     * The only non-String field. It is read with getInt, so it stays 0 when the key is absent, and
     * the constructor throws JSONException if the value cannot be read as an int.
     */
    private int isNeedBuyerRealInfo;//是否是跨境商品，是否需要读取购买者的信息

    public ProductDetailInfo(){

    }

    /**
     * Keys are read one after another, and any JSONException stops construction. A bad "images" or
     * "freight" value therefore discards every field, even when the rest were valid.
     */
    public ProductDetailInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("uid"))
            this.uid = jsonObject.getString("uid");

        if (jsonObject.has("spl_product_id"))
            this.splProductId = jsonObject.getString("spl_product_id");

        if (jsonObject.has("spl_uid"))
            this.splUid = jsonObject.getString("spl_uid");

        if (jsonObject.has("is_added"))
            this.isAdded = jsonObject.getString("is_added");

        if (jsonObject.has("category_id"))
            this.categoryId = jsonObject.getString("category_id");

        if (jsonObject.has("is_recommend"))
            this.isRecommend = jsonObject.getString("is_recommend");

        if (jsonObject.has("is_deleted"))
            this.isDeleted = jsonObject.getString("is_deleted");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("thumb"))
            this.thumb = jsonObject.getString("thumb");

        // Each element must be a JSON object, since getJSONObject throws JSONException for a plain
        // string element. Example: [{"path":"a"},{},{"path":"b"}] yields the list [a, b].
        if (jsonObject.has("images")){
            images = new ArrayList<String>();
            JSONArray jsonArray = jsonObject.getJSONArray("images");
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.has("path"))
                    images.add(object.getString("path"));
            }
        }

        if (jsonObject.has("stock"))
            this.stock = jsonObject.getString("stock");

        if (jsonObject.has("sale_count"))
            this.saleCount = jsonObject.getString("sale_count");

        if (jsonObject.has("content"))
            this.content = jsonObject.getString("content");

        // getJSONObject throws if "freight" holds anything other than an object, and that fails
        // the whole parse.
        if (jsonObject.has("freight"))
            freight = new FreightInfo(jsonObject.getJSONObject("freight"));

        if (jsonObject.has("is_multi_spec"))
            this.isMultiSpec = jsonObject.getString("is_multi_spec");

        if (jsonObject.has("min_price"))
            this.minPrice = jsonObject.getString("min_price");

        if (jsonObject.has("favorite_count"))
            this.favoriteCount = jsonObject.getString("favorite_count");

        if (jsonObject.has("is_bonded"))
            this.isBonded = jsonObject.getString("is_bonded");

        if (jsonObject.has("is_direct_mail"))
            this.isDirectMail = jsonObject.getString("is_direct_mail");

        // A quoted numeric value such as "1" is still accepted, because getInt coerces strings
        // that parse as numbers.
        if (jsonObject.has("is_need_buyer_real_info"))
            this.isNeedBuyerRealInfo = jsonObject.getInt("is_need_buyer_real_info");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSplProductId() {
        return splProductId;
    }

    public void setSplProductId(String splProductId) {
        this.splProductId = splProductId;
    }

    public String getSplUid() {
        return splUid;
    }

    public void setSplUid(String splUid) {
        this.splUid = splUid;
    }

    public String getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(String isAdded) {
        this.isAdded = isAdded;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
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

    /**
     * Returns the list itself, so caller changes alter this object's images.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FreightInfo getFreight() {
        return freight;
    }

    public void setFreight(FreightInfo freight) {
        this.freight = freight;
    }

    public String getIsMultiSpec() {
        return isMultiSpec;
    }

    public void setIsMultiSpec(String isMultiSpec) {
        this.isMultiSpec = isMultiSpec;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getIsBonded() {
        return isBonded;
    }

    public void setIsBonded(String isBonded) {
        this.isBonded = isBonded;
    }

    public String getIsDirectMail() {
        return isDirectMail;
    }

    public void setIsDirectMail(String isDirectMail) {
        this.isDirectMail = isDirectMail;
    }

    /**
     * Returns 0 both when the key was absent and when the JSON held 0, so the two cases cannot be
     * told apart here.
     */
    public int getIsNeedBuyerRealInfo() {
        return isNeedBuyerRealInfo;
    }

    public void setIsNeedBuyerRealInfo(int isNeedBuyerRealInfo) {
        this.isNeedBuyerRealInfo = isNeedBuyerRealInfo;
    }
}
