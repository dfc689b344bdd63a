/*
 * Holds one distribution record parsed from JSON: a list of per-member item records, plus the
 * order total, time and commission total as strings. The JSON constructor builds each list
 * element, in array order, through the DistributeDetailItemInfo JSON constructor. Absent keys
 * leave their fields null, so a missing "order_items" key gives a null list while an empty array
 * gives an empty list.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so the DistributeDetailItemInfo items held in the list must be serializable as well.
 */
public class DistributeDetailInfo implements Serializable {

    private ArrayList<DistributeDetailItemInfo> distributeDetailItems;//分销详情中子单项列表,由对应会员产生的分成

    private String orderTotal;//分销产生的订单总额

    private String addTime;//分销时间

    private String commissionTotal;//分销获得的分成

    public DistributeDetailInfo(){

    }

    public DistributeDetailInfo(JSONObject jsonObject) throws JSONException{
        // The list is created only when "order_items" exists. getJSONArray and getJSONObject throw
        // JSONException if the value is not an array or an element is not an object, and that
        // aborts the whole constructor.
        if (jsonObject.has("order_items")){
            distributeDetailItems = new ArrayList<DistributeDetailItemInfo>();
            JSONArray jsonArray = jsonObject.getJSONArray("order_items");
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject detailObject = jsonArray.getJSONObject(i);
                DistributeDetailItemInfo detailItemInfo = new DistributeDetailItemInfo(detailObject);
                distributeDetailItems.add(detailItemInfo);
            }
        }
        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        if (jsonObject.has("add_time"))
            this.addTime = jsonObject.getString("add_time");

        if (jsonObject.has("commission_total"))
            this.commissionTotal = jsonObject.getString("commission_total");

    }


    /**
     * Returns the live list, so changes made by the caller show in this object.
     */
    public ArrayList<DistributeDetailItemInfo> getDistributeDetailItems() {
        return distributeDetailItems;
    }

    public void setDistributeDetailItems(ArrayList<DistributeDetailItemInfo> distributeDetailItems) {
        this.distributeDetailItems = distributeDetailItems;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCommissionTotal() {
        return commissionTotal;
    }

    public void setCommissionTotal(String commissionTotal) {
        this.commissionTotal = commissionTotal;
    }
}
