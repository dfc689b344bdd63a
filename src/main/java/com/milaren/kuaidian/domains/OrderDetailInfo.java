/*
 * Parses a full order: a list of items, a nested address, nested delivery details, and status,
 * time and money values as strings. AddressInfo, DeliveryInfo and OrderItemInfo build the nested
 * objects, so their fields follow those classes' rules. Each top-level key is optional and leaves
 * null when absent, and any JSONException raised while parsing a part aborts the whole
 * constructor.
 */
package com.milaren.kuaidian.domains;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailInfo {

    private ArrayList<OrderItemInfo> orderItems;//订单中的商品

    private AddressInfo addressInfo;//收货地址

    private DeliveryInfo deliveryInfo;//物流信息

    private String status;//订单状态 1待付款 2待发货 3已发货 4已取消

    private String statusDesc;//订单状态描述

    private String addTime;//下单时间

    private String orderTotal;//订单总额

    private String totalFreight;//运费

    public OrderDetailInfo(JSONObject jsonObject) throws JSONException{
        // An empty order_items array gives an empty list while a missing key gives null; items are
        // added in array order.
        if (jsonObject.has("order_items")){
            orderItems = new ArrayList<OrderItemInfo>();
            JSONArray jsonArray = jsonObject.getJSONArray("order_items");
            for (int i=0; i<jsonArray.length(); i++){
                orderItems.add(new OrderItemInfo(jsonArray.getJSONObject(i)));
            }
        }

        if (jsonObject.has("address_info"))
            this.addressInfo = new AddressInfo(jsonObject.getJSONObject("address_info"));

        // When delivery_info is missing, getDeliveryInfo returns null, so callers must check it
        // before reading the carrier or waybill.
        if (jsonObject.has("delivery_info"))
            this.deliveryInfo = new DeliveryInfo(jsonObject.getJSONObject("delivery_info"));

        // Status stays a string, so a check against the codes must compare strings such as "3",
        // not integers.
        if (jsonObject.has("status"))
            this.status = jsonObject.getString("status");

        if (jsonObject.has("status_desc"))
            this.statusDesc = jsonObject.getString("status_desc");

        if (jsonObject.has("add_time"))
            this.addTime = jsonObject.getString("add_time");

        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        if (jsonObject.has("total_freight"))
            this.totalFreight = jsonObject.getString("total_freight");
    }

    public ArrayList<OrderItemInfo> getOrderItems() {
        return orderItems;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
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
}
