/*
 * Holds one distributor's row of sales figures: user name, real name, employee flag, order count,
 * order total and commission total. The constructor reads them from a JSON object and keeps each
 * as the string sent. Only the employee flag can be changed afterwards.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffSplInfo {

    private String username;//分销商用户名

    private String realName;//真实姓名

    private String isEmployee;//是否为员工 0否 1是

    private String amount;//成交单数

    private String orderTotal;//订单总额

    private String commissionTotal;//佣金总额

    /**
     * Each key is copied only when present, so a missing one leaves that field null. JSONException
     * from a read goes to the caller.
     */
    public StaffSplInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("username"))
            this.username = jsonObject.getString("username");

        if (jsonObject.has("real_name"))
            this.realName = jsonObject.getString("real_name");

        if (jsonObject.has("is_employee"))
            this.isEmployee = jsonObject.getString("is_employee");

        if (jsonObject.has("amount"))
            this.amount = jsonObject.getString("amount");

        if (jsonObject.has("order_total"))
            this.orderTotal = jsonObject.getString("order_total");

        if (jsonObject.has("commission_total"))
            this.commissionTotal = jsonObject.getString("commission_total");
    }

    public String getUsername() {
        return username;
    }

    public String getRealName() {
        return realName;
    }

    public String getIsEmployee() {
        return isEmployee;
    }

    /**
     * The value is stored unchecked, so it need not be one of the two codes listed on the field.
     */
    public void setIsEmployee(String isEmployee) {
        this.isEmployee = isEmployee;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getCommissionTotal() {
        return commissionTotal;
    }
}
