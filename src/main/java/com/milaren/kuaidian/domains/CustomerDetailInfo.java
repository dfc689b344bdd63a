/*
 * Parses one customer's profile, order count, order total and order list from JSON. Scalar keys
 * are optional and leave their field null when absent, and the count and total stay strings.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailInfo {

    private String portrait;//客户头像

    private String name;//客户名字

    private String phone;//客户电话

    private String address;//客户地址

    private String orderCount;//订单数

    private String orderTotal;//订单总额

    private ArrayList<OrderListInfo> orderList;//客户的订单列表

    public CustomerDetailInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("portrait"))
            this.portrait = jsonObject.getString("portrait");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("phone"))
            this.phone = jsonObject.getString("phone");

        if (jsonObject.has("address"))
            this.address = jsonObject.getString("address");

        if (jsonObject.has("order_count"))
            this.orderCount = jsonObject.getString("order_count");

        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        // orderList stays null when the key is missing but becomes an empty list for an empty
        // array, so callers must handle both. Each element goes to OrderListInfo in array order,
        // and a non-object element or a JSONException from that constructor aborts the whole
        // parse.
        if (jsonObject.has("order_list")){
            orderList = new ArrayList<OrderListInfo>();
            JSONArray jsonArray = jsonObject.getJSONArray("order_list");
            for (int i=0; i<jsonArray.length(); i++){
                orderList.add(new OrderListInfo(jsonArray.getJSONObject(i)));
            }
        }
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

    public String getAddress() {
        return address;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    /**
     * Returns the internal list itself, so changes a caller makes are visible through this object.
     */
    public ArrayList<OrderListInfo> getOrderList() {
        return orderList;
    }
}
