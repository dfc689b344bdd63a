/*
 * Parses a shop product for price editing: product and supplier ids, name, thumbnail, distributor
 * count, shop category and a list of stock items. Scalar values stay strings and are null when
 * their key is missing.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPriceInfo {

    private String productId;//店铺商品ID

    private String splProductId;//供应商商品ID

    private String name;//商品名字

    private String thumb;//商品缩略图

    private String favoriteCount;//分销人数

    private String categoryId;//店铺分类ID，0为未分类

    private ArrayList<ModifyStockItemInfo> stockItems;//各规格库存及价格

    public ModifyPriceInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("product_id"))
            this.productId = jsonObject.getString("product_id");

        if (jsonObject.has("spl_product_id"))
            this.splProductId = jsonObject.getString("spl_product_id");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("thumb"))
            this.thumb = jsonObject.getString("thumb");

        if (jsonObject.has("favorite_count"))
            this.favoriteCount = jsonObject.getString("favorite_count");

        if (jsonObject.has("category_id"))
            this.categoryId = jsonObject.getString("category_id");

        // stockItems is null if the key is absent and an empty list for an empty array. Each
        // element goes to ModifyStockItemInfo in array order, and a non-object element or a
        // JSONException from that constructor stops the whole parse, so no ModifyPriceInfo is
        // produced.
        if (jsonObject.has("stock_items")){
            stockItems = new ArrayList<ModifyStockItemInfo>();
            JSONArray jsonArray = jsonObject.getJSONArray("stock_items");
            for (int i=0; i<jsonArray.length(); i++){
                stockItems.add(new ModifyStockItemInfo(jsonArray.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getSplProductId() {
        return splProductId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the internal list itself; changes a caller makes are visible through later calls.
     */
    public ArrayList<ModifyStockItemInfo> getStockItems() {
        return stockItems;
    }
}
