/*
 * Holds one withdrawal request parsed from JSON: amount, finished flag, status text and request
 * time, each null when its key is missing.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeRecordInfo {

    private String amount;//提现金额

    private String isFinished;//是否已提现 0提现中 1已提现

    private String statusStr;//提现状态

    private String addTime;//申请时间

    public IncomeRecordInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("amount"))
            this.amount = jsonObject.getString("amount");

        // Stays a string, so the two states are "0" and "1" rather than a boolean; a missing key
        // gives null, which matches neither.
        if (jsonObject.has("is_finished"))
            this.isFinished = jsonObject.getString("is_finished");

        if (jsonObject.has("status_str"))
            this.statusStr = jsonObject.getString("status_str");

        if (jsonObject.has("add_time"))
            this.addTime = jsonObject.getString("add_time");
    }

    public String getAmount() {
        return amount;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getAddTime() {
        return addTime;
    }
}
