/*
 * Holds a minimum and a maximum freight as doubles. A key that is left out keeps the default 0.0,
 * so {"min":5} gives min 5.0 and max 0.0, and a value getDouble cannot convert throws
 * JSONException.
 */
package com.milaren.kuaidian.domains;

import org.json.JSONException;
import org.json.JSONObject;

public class FreightInfo {

    private double min;//最低运费

    private double max;//最高运费

    public FreightInfo(){

    }

    public FreightInfo(JSONObject jsonObject) throws JSONException{
        if (jsonObject.has("min"))
            this.min = jsonObject.getDouble("min");

        if (jsonObject.has("max"))
            this.max = jsonObject.getDouble("max");
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }
}
