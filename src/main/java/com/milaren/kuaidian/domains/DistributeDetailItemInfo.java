/*
 * Holds a product name and a purchased amount from JSON, both as strings, with missing keys left
 * null. Serializable lets it be passed with Java serialization, for example inside an Intent
 * extra.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributeDetailItemInfo implements Serializable {

    private String productName;//商品名字

    private String amount;//购买数量

    public DistributeDetailItemInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("product_name"))
            this.productName = jsonObject.getString("product_name");

        if (jsonObject.has("amount"))
            this.amount = jsonObject.getString("amount");
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }
}
