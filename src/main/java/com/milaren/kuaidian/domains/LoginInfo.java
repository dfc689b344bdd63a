/*
 * Parses a login response into a read-only set of account, shop and messaging values. Every field
 * is a string and is set only when its key exists, so a missing key leaves null. Several keys
 * differ from the field names: username, shopname, login_ct, crypt_id, rong_cloud_user_id,
 * rong_cloud_token and user_code. Nothing is validated, and flags such as fx_payed and own_goods
 * stay raw strings, unlike is_on_sale in the market product classes, which becomes a boolean.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

    private String id;//用户ID

    private String userName;//用户名(手机号)

    private String domain;//用户域名ID

    private String fxPayed;//是否已交分销门槛费

    private String ownGoods;//是否有自营商品

    private String shopName;//店铺名

    private String loginCount;//登录次数

    private String cryptId;//加密ID

    private String rongCloudUserId;//融云用户ID

    private String rongCloudToken;//融云token

    /**
     * Kept as the raw role string; compare it with equals, and expect null when the key is absent.
     */
    private String role;//角色 employer/employee

    private String userCode;//邀请码

    public LoginInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("username"))
            this.userName = jsonObject.getString("username");

        if (jsonObject.has("domain"))
            this.domain = jsonObject.getString("domain");

        if (jsonObject.has("fx_payed"))
            this.fxPayed = jsonObject.getString("fx_payed");

        if (jsonObject.has("own_goods"))
            this.ownGoods = jsonObject.getString("own_goods");

        if (jsonObject.has("shopname"))
            this.shopName = jsonObject.getString("shopname");

        if (jsonObject.has("login_ct"))
            this.loginCount = jsonObject.getString("login_ct");

        if (jsonObject.has("crypt_id"))
            this.cryptId = jsonObject.getString("crypt_id");

        if (jsonObject.has("rong_cloud_user_id"))
            this.rongCloudUserId = jsonObject.getString("rong_cloud_user_id");

        // The token is held in this object and is read only through getRongCloudToken.
        if (jsonObject.has("rong_cloud_token"))
            this.rongCloudToken = jsonObject.getString("rong_cloud_token");

        if (jsonObject.has("role"))
            this.role = jsonObject.getString("role");

        if (jsonObject.has("user_code"))
            this.userCode = jsonObject.getString("user_code");
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getFxPayed() {
        return fxPayed;
    }

    public String getOwnGoods() {
        return ownGoods;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLoginCount() {
        return loginCount;
    }

    public String getCryptId() {
        return cryptId;
    }

    public String getRongCloudUserId() {
        return rongCloudUserId;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public String getRole() {
        return role;
    }

    public String getUserCode() {
        return userCode;
    }
}
