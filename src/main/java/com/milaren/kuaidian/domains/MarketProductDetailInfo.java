/*
 * Parses the full detail of a market product from JSON, including a carousel image list, a nested
 * FreightInfo and an on-sale flag. Scalar fields stay strings and are null when their key is
 * absent; images and freight are also null if their keys are missing. onSale is the only field
 * with a setter.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketProductDetailInfo {

    private String id;//供应商商品ID

    private String name;//商品名字

    private ArrayList<String> images;//详情轮播图

    private String commission;//佣金

    private String minPrice;//建议售价

    private String splPrice;//供货价

    private String saleCount;//销量

    private String favoriteCount;//分销人数

    private FreightInfo freight;//运费

    private String content;//商品详情

    private boolean onSale;//是否已上架到自己的店铺

    public MarketProductDetailInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        // Only elements that carry a path key are added, so the list can be shorter than the
        // array: three objects with one lacking path give two URLs. A missing images key leaves
        // null, an empty array gives an empty list, and an element that is not an object throws
        // JSONException.
        if (jsonObject.has("images")){
            images = new ArrayList<String>();
            JSONArray jsonArray = jsonObject.getJSONArray("images");
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.has("path"))
                    images.add(object.getString("path"));
            }
        }

        if (jsonObject.has("commission"))
            this.commission = jsonObject.getString("commission");

        if (jsonObject.has("min_price"))
            this.minPrice = jsonObject.getString("min_price");

        if (jsonObject.has("spl_price"))
            this.splPrice = jsonObject.getString("spl_price");

        if (jsonObject.has("sale_count"))
            this.saleCount = jsonObject.getString("sale_count");

        if (jsonObject.has("favorite_count"))
            this.favoriteCount = jsonObject.getString("favorite_count");

        // FreightInfo parses the nested object, so an absent min or max there reads as 0.0 rather
        // than null.
        if (jsonObject.has("freight"))
            this.freight = new FreightInfo(jsonObject.getJSONObject("freight"));

        if (jsonObject.has("content"))
            this.content = jsonObject.getString("content");

        // Only the exact string "1" gives true; "0", "true" or any other value gives false, and a
        // missing key keeps the boolean default false.
        if (jsonObject.has("is_on_sale"))
            this.onSale = "1".equals(jsonObject.getString("is_on_sale"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getCommission() {
        return commission;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getSplPrice() {
        return splPrice;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public FreightInfo getFreight() {
        return freight;
    }

    public String getContent() {
        return content;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }
}
