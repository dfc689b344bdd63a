/*
 * Holds one customer-list row parsed from JSON: id, portrait, name, phone and order totals, all
 * kept as strings. Any key missing from the object leaves its field null, and nothing is derived
 * or validated.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {

    private String customerId;//客户ID

    private String portrait;//客户头像

    private String name;//客户名字

    private String phone;//客户电话

    private String orderTotal;//订单总额

    private String orderCount;//订单数

    public CustomerInfo(JSONObject jsonObject) throws JSONException{
        // Unlike CustomerDetailInfo, this list entry carries customer_id; the detail object parses
        // no id.
        if (jsonObject.has("customer_id"))
            this.customerId = jsonObject.getString("customer_id");

        if (jsonObject.has("portrait"))
            this.portrait = jsonObject.getString("portrait");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("phone"))
            this.phone = jsonObject.getString("phone");

        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        if (jsonObject.has("order_count"))
            this.orderCount = jsonObject.getString("order_count");
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getOrderCount() {
        return orderCount;
    }
}
