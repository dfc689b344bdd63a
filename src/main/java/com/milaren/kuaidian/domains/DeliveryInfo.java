/*
 * Holds the carrier and waybill number from a delivery JSON object; each key is optional and a
 * missing one leaves its field null.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryInfo {

    private String express;//快递公司

    private String waybill;//运单号

    public DeliveryInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("express"))
            this.express = jsonObject.getString("express");

        if (jsonObject.has("waybill"))
            this.waybill = jsonObject.getString("waybill");
    }

    public String getExpress() {
        return express;
    }

    public String getWaybill() {
        return waybill;
    }
}
