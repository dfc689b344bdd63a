/*
 * Parses one income entry from JSON: order number, income type, amounts, product details and
 * timing. Field names copy the JSON keys exactly, and every value, including money and the rebate
 * period, is kept as a raw string, so any arithmetic or date handling is left to callers. Each key
 * is optional, and a missing one leaves its field null. Serializable allows the entry to be passed
 * with Java serialization.
 */
package com.milaren.kuaidian.domains;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeFlowInfo implements Serializable {

    private String serialnumber;//订单号

    /**
     * The type codes are strings, so a check must compare with "1", "2" or "3" rather than with
     * integers; a missing key gives null, which matches none of them.
     */
    private String balance_type;//收入类型 1货款 2佣金 3供货款

    private String balance;//收入金额

    private String freight;//运费

    private String price;//商品单价

    private String amount;//商品数量

    private String name;//商品名字

    private String addtime;//产生时间

    private String endtime;//可提现时间

    private String spl_rebate_time;//结算周期(天)

    public IncomeFlowInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("serialnumber"))
            this.serialnumber = jsonObject.getString("serialnumber");

        if (jsonObject.has("balance_type"))
            this.balance_type = jsonObject.getString("balance_type");

        if (jsonObject.has("balance"))
            this.balance = jsonObject.getString("balance");

        if (jsonObject.has("freight"))
            this.freight = jsonObject.getString("freight");

        if (jsonObject.has("price"))
            this.price = jsonObject.getString("price");

        if (jsonObject.has("amount"))
            this.amount = jsonObject.getString("amount");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("addtime"))
            this.addtime = jsonObject.getString("addtime");

        if (jsonObject.has("endtime"))
            this.endtime = jsonObject.getString("endtime");

        if (jsonObject.has("spl_rebate_time"))
            this.spl_rebate_time = jsonObject.getString("spl_rebate_time");
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getBalance_type() {
        return balance_type;
    }

    public String getBalance() {
        return balance;
    }

    public String getFreight() {
        return freight;
    }

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getSpl_rebate_time() {
        return spl_rebate_time;
    }
}
