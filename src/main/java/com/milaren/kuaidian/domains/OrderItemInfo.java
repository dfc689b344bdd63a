/*
 * Holds one product line of an order, filled once from a JSON object and then read through getters
 * only. Every value, price and quantity included, stays the string the server sent.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemInfo {

    private String productThumb;//商品缩略图

    private String productName;//商品名字

    private String unitPrice;//商品单价

    private String amount;//购买数量

    private String specDesc;//规格描述

    /**
     * Each key is copied only when present, so a missing key leaves its field null. JSONException
     * from a read goes to the caller, so OrderListInfo fails its whole parse when one item fails.
     */
    public OrderItemInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("product_thumb"))
            this.productThumb = jsonObject.getString("product_thumb");

        if (jsonObject.has("product_name"))
            this.productName = jsonObject.getString("product_name");

        if (jsonObject.has("unit_price"))
            this.unitPrice = jsonObject.getString("unit_price");

        if (jsonObject.has("amount"))
            this.amount = jsonObject.getString("amount");

        if (jsonObject.has("spec_desc"))
            this.specDesc = jsonObject.getString("spec_desc");
    }

    public String getProductThumb() {
        return productThumb;
    }

    public String getProductName() {
        return productName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getAmount() {
        return amount;
    }

    public String getSpecDesc() {
        return specDesc;
    }
}
