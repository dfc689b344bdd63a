/*
 * Holds one entry of the market product list: id, name, thumbnail, suggested price and commission
 * as strings, plus a boolean on-sale flag. Missing keys leave the strings null and the flag false;
 * setOnSale is the only setter.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketProductInfo {

    private String id;//供应商商品ID

    private String name;//商品名字

    private String thumb;//商品缩略图

    private String minPrice;//建议售价

    private String commission;//佣金

    private boolean onSale;//是否已上架到自己的店铺

    public MarketProductInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");

        if (jsonObject.has("name"))
            this.name = jsonObject.getString("name");

        if (jsonObject.has("thumb"))
            this.thumb = jsonObject.getString("thumb");

        if (jsonObject.has("min_price"))
            this.minPrice = jsonObject.getString("min_price");

        if (jsonObject.has("commission"))
            this.commission = jsonObject.getString("commission");

        // Becomes true only for the exact string "1", the same rule MarketProductDetailInfo
        // applies.
        if (jsonObject.has("is_on_sale"))
            this.onSale = "1".equals(jsonObject.getString("is_on_sale"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getCommission() {
        return commission;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }
}
