/*
 * Holds one invitee entry parsed from JSON, with every value kept as a string and left null when
 * its key is missing.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationInfo {

    private String userName;//被邀请人手机号

    private String status;//邀请状态

    private String availableMoney;//可获得金额

    private String commissionMoney;//已获得佣金

    public InvitationInfo(JSONObject jsonObject) throws JSONException{
        // The JSON key is lowercase username while the field is userName; LoginInfo reads its
        // userName from the same key.
        if (jsonObject.has("username"))
            this.userName = jsonObject.getString("username");

        if (jsonObject.has("status"))
            this.status = jsonObject.getString("status");

        // Money values stay strings; nothing is parsed as a number here.
        if (jsonObject.has("available_money"))
            this.availableMoney = jsonObject.getString("available_money");

        if (jsonObject.has("commission_money"))
            this.commissionMoney = jsonObject.getString("commission_money");
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getAvailableMoney() {
        return availableMoney;
    }

    public String getCommissionMoney() {
        return commissionMoney;
    }
}
