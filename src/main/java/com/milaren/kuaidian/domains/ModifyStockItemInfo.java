/*
 * Holds one stock entry for a product specification as Strings: stock ID, count, spec ID, spec
 * description, price and supply price. The JSON constructor fills each field only when its key
 * exists. The empty constructor leaves all fields null for the setters.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields have package access, so classes in this package can read and write them without the
 * accessors.
 */
public class ModifyStockItemInfo {

    String stockId;//库存单项ID

    /**
     * The count is stored as a String, so arithmetic on it needs parsing first.
     */
    String stockCount;//商品库存数

    String spec;//规格ID

    String specDesc;//规格IDS

    String price;//价格

    /**
     * Read from "spl_price" and kept apart from price. No numeric check is made, so whatever text
     * the JSON holds is stored.
     */
    String splPrice;//供货价

    public ModifyStockItemInfo(){

    }

    public ModifyStockItemInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("stock_id"))
            this.stockId = jsonObject.getString("stock_id");
        if (jsonObject.has("stock_count"))
            this.stockCount = jsonObject.getString("stock_count");
        if (jsonObject.has("spec"))
            this.spec = jsonObject.getString("spec");
        if (jsonObject.has("spec_desc"))
            this.specDesc = jsonObject.getString("spec_desc");
        if (jsonObject.has("price"))
            this.price = jsonObject.getString("price");
        if (jsonObject.has("spl_price"))
            this.splPrice = jsonObject.getString("spl_price");
    }

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getStockCount() {
        return stockCount;
    }

    public void setStockCount(String stockCount) {
        this.stockCount = stockCount;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpecDesc() {
        return specDesc;
    }

    public void setSpecDesc(String specDesc) {
        this.specDesc = specDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSplPrice() {
        return splPrice;
    }

    public void setSplPrice(String splPrice) {
        this.splPrice = splPrice;
    }
}
