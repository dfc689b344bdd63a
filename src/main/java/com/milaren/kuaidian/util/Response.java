/*
 * Wraps an xUtils ResponseInfo: the constructor parses its result text once into a JSON object and
 * logs it. The typed getters then read top-level keys from that object. They return a fallback
 * (-1, null, false or the caller's default) when parsing failed, the key is absent, or the value
 * cannot be converted. Header accessors delegate to the wrapped ResponseInfo, and isSuccess treats
 * a "code" of 0 as success.
 */
package com.milaren.kuaidian.util;

import com.lidroid.xutils.http.ResponseInfo;
import com.milaren.kuaidian.util.Log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    /**
     * Fallback for getInt(String) and therefore getCode. Being non-zero, it makes isSuccess false
     * when "code" is missing.
     */
    private final int DEFAULT_VALUE = -1;
    private JSONObject jsonObject;
    private ResponseInfo responseInfo;

    public Response(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;

        try {
            // If the text is not a JSON object, the JSONException is printed and jsonObject stays
            // null, so every getter returns its fallback. Logging happens only after a successful
            // parse. A null result throws NullPointerException from toString, which this catch
            // does not handle.
            jsonObject = new JSONObject(responseInfo.result.toString());
            Logger.json(responseInfo.result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        // For example, {"code":0} gives true, while {"message":"x"} gives getCode() = -1 and so
        // false.
        return getCode() == 0;
    }

    public int getCode() {
        return getInt("code");
    }

    public String getMessage() {
        return getString("message");
    }

    public int getInt(String key) {
        int value = DEFAULT_VALUE;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // A value that cannot be read as an int raises JSONException, which leaves the
                // fallback in place.
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Same lookup as getInt(String), but with the caller choosing the fallback instead of -1.
     */
    public int getInt(String key, int defaultValue) {
        int value = defaultValue;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public String getString(String key) {
        // A null return means the parse failed, the key is absent or the read threw.
        String value = null;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public Header getLastHeader(String name) {
        // Returns null when no ResponseInfo is held; otherwise the header lookup is left entirely
        // to it.
        return responseInfo == null ? null : responseInfo.getLastHeader(name);
    }

    public Header getFirstHeader(String name) {
        return responseInfo == null ? null : responseInfo.getFirstHeader(name);
    }

    public Header[] getAllHeaders() {
        return responseInfo == null ? null : responseInfo.getAllHeaders();
    }

    public Header[] getHeaders(String name) {
        return responseInfo == null ? null : responseInfo.getHeaders(name);
    }

    public JSONObject getJsonObject(String key) {
        JSONObject json = null;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                json = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public JSONArray getJsonArray(String key) {
        JSONArray jsonArray = null;

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                jsonArray = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    public boolean hasKey(String key) {
        // False both when the parse failed and when the key is absent. This lets callers tell a
        // real -1, null or false value apart from a fallback.
        return jsonObject != null && jsonObject.has(key);
    }
}
