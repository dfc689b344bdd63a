/*
 * Holds one order from an order list: header values from the JSON object plus OrderItemInfo
 * objects built from its nested order_items array. The constructor reads everything in one pass,
 * and the getters then return what was read without converting it.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListInfo {

    private String serialNumber;//订单号

    private ArrayList<OrderItemInfo> orderItems;//订单中的商品

    private String addTime;//下单时间

    private String orderTotal;//订单总额

    private String totalFreight;//运费

    private String status;//订单状态 1待付款 2待发货 3已发货 4已取消

    private String statusDesc;//订单状态描述

    private String splUid;//供应商ID，供应商发货的订单不为空

    public OrderListInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("serial_number"))
            this.serialNumber = jsonObject.getString("serial_number");

        // When order_items is missing the list stays null rather than empty, so callers of
        // getOrderItems must check for null. An empty JSON array gives an empty list.
        if (jsonObject.has("order_items")){
            orderItems = new ArrayList<OrderItemInfo>();
            JSONArray jsonArray = jsonObject.getJSONArray("order_items");
            for (int i=0; i<jsonArray.length(); i++){
                // Items keep the array's order. A JSONException from any item ends the
                // constructor, so no partly filled order is returned.
                orderItems.add(new OrderItemInfo(jsonArray.getJSONObject(i)));
            }
        }

        if (jsonObject.has("add_time"))
            this.addTime = jsonObject.getString("add_time");

        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        if (jsonObject.has("total_freight"))
            this.totalFreight = jsonObject.getString("total_freight");

        if (jsonObject.has("status"))
            this.status = jsonObject.getString("status");

        if (jsonObject.has("status_desc"))
            this.statusDesc = jsonObject.getString("status_desc");

        if (jsonObject.has("spl_uid"))
            this.splUid = jsonObject.getString("spl_uid");
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the list object itself, so changes a caller makes to it are seen by this order.
     */
    public ArrayList<OrderItemInfo> getOrderItems() {
        return orderItems;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getTotalFreight() {
        return totalFreight;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getSplUid() {
        return splUid;
    }
}
