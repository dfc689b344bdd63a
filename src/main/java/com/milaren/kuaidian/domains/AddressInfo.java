/*
 * Holds one shipping address parsed from a JSON object; name, phone and address are each read only
 * if their key is present, so a missing key leaves that field null.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo {

    private String name;//收货人

    private String phone;//收货人电话

    private String address;//收货地址

    public AddressInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("phone"))
            this.phone = jsonObject.getString("phone");

        if (jsonObject.has("address"))
            this.address = jsonObject.getString("address");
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
}
