/*
 * Wraps a single thumb string read from the JSON key "thumb". It stays null when that key is
 * absent or when the empty constructor is used.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandShareInfo {

    private String thumb;//品牌图片

    public BrandShareInfo(){

    }

    public BrandShareInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("thumb"))
            this.thumb = jsonObject.getString("thumb");
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
