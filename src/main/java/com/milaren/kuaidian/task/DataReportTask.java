/*
 * Fetches two statistics reports over HTTP GET, order figures and page-view figures, and turns
 * each report's key-to-value JSON objects into sorted lists of DataReportInfo. Both request
 * methods add a platform query parameter to the inherited requestParams and send it through the
 * inherited httpUtils. Start, transport failure and server-reported errors are relayed to the
 * ICallback. On a successful reply each section of the data object goes through jsonStringToList,
 * which flattens the object text into key/value pairs and sorts them with a DataReportInfo used as
 * the comparator. The order report delivers a map keyed by section name; the page-view report
 * delivers a single list.
 */
package com.milaren.kuaidian.task;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.DataReportInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计
 *
 */
public class DataReportTask extends BaseTask {

    /**
     * 订单量统计
     * @param callback
     */
    public void getDataReportByGet(final ICallback callback) {
        // The parameter goes into the requestParams field inherited from BaseTask, and that same
        // object is passed to the send call below.
        requestParams.addQueryStringParameter("platform", "Android");

        // The request is sent even when callback is null; each handler checks for null, so with a
        // null callback the reply is simply dropped.
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/report/get_order_report", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        // When the server reports success but the body has no data key, no
                        // callback method fires after onStart.
                        if (response.hasKey("data")) {
                            JSONObject jsonObject = response.getJsonObject("data");

                            try {
                                // A missing section is left out of the map rather than mapped to
                                // an empty list, so a reply with neither key still yields
                                // onDataSuccess with an empty map.
                                HashMap<String, List<DataReportInfo>> data = new HashMap<String, List<DataReportInfo>>();

                                if (jsonObject.has("order_num")) {
                                    // getJSONObject throws JSONException if the section is not a
                                    // JSON object; the catch below only prints the trace, so
                                    // onDataSuccess is not reached for this reply.
                                    String orderNoStr = jsonObject.getJSONObject("order_num").toString();
                                    ArrayList<DataReportInfo> orderList = jsonStringToList(orderNoStr);
                                    data.put("order_num", orderList);
                                }

                                if (jsonObject.has("order_balance")) {
                                    String orderBalanceStr = jsonObject.getJSONObject("order_balance").toString();
                                    ArrayList<DataReportInfo> priceList = jsonStringToList(orderBalanceStr);
                                    data.put("order_balance", priceList);
                                }

                                callback.onDataSuccess(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * 流量统计
     * @param callback
     */
    public void getPvReportByGet(final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/report/get_pv_report", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")) {
                            JSONObject jsonObject = response.getJsonObject("data");

                            // Unlike the order report, a missing pv key yields no callback at all,
                            // and the caller receives the bare list rather than a map.
                            if (jsonObject.has("pv")) {
                                try {
                                    String visitorStr = jsonObject.getJSONObject("pv").toString();
                                    ArrayList<DataReportInfo> visitorList = jsonStringToList(visitorStr);

                                    callback.onDataSuccess(visitorList);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * 统计图 返回字符串转为列表 排序
     * @param jsonStr
     * @return
     */
    private ArrayList<DataReportInfo> jsonStringToList(String jsonStr) {
        ArrayList<DataReportInfo> list = new ArrayList<DataReportInfo>();
        // The raw section text and the stripped text below are logged under the same tag, so the
        // two can be compared in logcat.
        Log.i("jsonStr=", jsonStr);
        // For {"a":"3","b":"5"} the three replace calls leave a:3,b:5. The comma split then gives
        // a:3 and b:5, and each becomes one DataReportInfo with date a and value 3, then date b
        // and value 5.
        String temp = jsonStr.replace("{", "");
        temp = temp.replace("\"", "");
        temp = temp.replace("}", "");
        Log.i("jsonStr=", temp);
        // an empty section ("{}") gives no points
        String[] array = temp.length() == 0 ? new String[0] : temp.split(",");

        for (String item : array) {
            DataReportInfo dataBean = new DataReportInfo();
            // Each item must contain a colon because index 1 of the split is read; without one the
            // lookup throws ArrayIndexOutOfBoundsException.
            dataBean.setDate(item.split(":")[0]);
            dataBean.setValue(item.split(":")[1]);

            list.add(dataBean);
        }

        // A fresh DataReportInfo serves as the Comparator, so the returned order is whatever its
        // compare defines, not the order of keys in the JSON text.
        Collections.sort(list, new DataReportInfo());
        return list;
    }

}
