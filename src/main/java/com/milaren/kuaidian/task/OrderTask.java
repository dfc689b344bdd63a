/*
 * Calls the order endpoints: a paged order list filtered by status, counts per status, one order's
 * detail, a list of express strings, and a delivery request that carries a waybill and an express
 * value. Every method adds platform=Android and its own values to the inherited requestParams,
 * sends them through httpUtils, and forwards onStart and onFailure unchanged to the caller's
 * ICallback. Parse failures are handled differently per method. The order list reports them
 * through onDataError, the counts and the detail only log them, and the express list skips single
 * bad entries. Each method delivers its own payload type to onDataSuccess.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.OrderDetailInfo;
import com.milaren.kuaidian.domains.OrderListInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关api类[获取订单列表,订单详情，物流信息]
 */
public class OrderTask extends BaseTask {

    /**
     * 获取订单列表
     * param status 订单状态
     * param page   列表页数
     * param pageSize  每页个数
     */
    public void getOrderListByGet(int status,int page,int pageSize,final ICallback callback){
        requestParams.addQueryStringParameter("platform","Android");
        // status is sent in decimal form; this class attaches no meaning of its own to the values.
        requestParams.addQueryStringParameter("status",""+status);
        requestParams.addQueryStringParameter("page",""+page);
        // For example, status 1, page 3 and pageSize 20 send status=1, page=3 and page_size=20.
        requestParams.addQueryStringParameter("page_size",""+pageSize);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/order/get_order_list", requestParams, new RequestCallBack<String>() {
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
                            // This try wraps the whole loop, unlike the other list calls. A single
                            // malformed order throws out of the loop, the partial list is
                            // discarded, and onDataError reports the reply.
                            try {
                                ArrayList<OrderListInfo> list = new ArrayList<OrderListInfo>();
                                JSONArray jsonArray = response.getJsonArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    OrderListInfo orderListInfo = new OrderListInfo(object);
                                    list.add(orderListInfo);
                                }
                                // Delivers ArrayList<OrderListInfo>; an empty data array yields an
                                // empty list here rather than an error.
                                callback.onDataSuccess(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onDataError(response);
                            }
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error,msg);
                }
            }
        });
    }

    /**
     * 获取各状态订单总数
     */
    public void getOrderQuantity(final ICallback callback){
        // Only the platform flag is needed, since one reply carries the counts for every status.
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/order/get_order_quantity", requestParams, new RequestCallBack<String>() {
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
                            try {
                                // getJsonObject and all five getString calls share one try, so a
                                // single missing field abandons the whole map.
                                JSONObject jsonObject = response.getJsonObject("data");
                                String noPay = jsonObject.getString("no_pay");
                                String paid = jsonObject.getString("paid");
                                String delivered = jsonObject.getString("delivered");
                                String closed = jsonObject.getString("closed");
                                String total = jsonObject.getString("total");
                                // Counts stay as the strings the server sent, keyed by the same
                                // names as the JSON fields, so a caller reads data.get("paid") and
                                // parses it if it needs a number.
                                HashMap<String,String> data = new HashMap<String, String>();
                                data.put("no_pay",noPay);
                                data.put("paid",paid);
                                data.put("delivered",delivered);
                                data.put("closed",closed);
                                data.put("total",total);
                                callback.onDataSuccess(data);
                            } catch(JSONException e) {
                                // The exception is only logged: neither onDataSuccess nor
                                // onDataError fires, so the caller is left after onStart with no
                                // result.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error,msg);
                }
            }
        });
    }

    /**
     * 获取订单详情
     * @param orderNo 订单流水号
     */
    public void getOrderDetailByGet(String orderNo,final ICallback callback){
        requestParams.addQueryStringParameter("platform","Android");
        // The order is looked up by serial_number, filled from orderNo.
        requestParams.addQueryStringParameter("serial_number",orderNo);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/order/get_order_info", requestParams, new RequestCallBack<String>() {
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
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = response.getJsonObject("data");
                                OrderDetailInfo orderDetailInfo = new OrderDetailInfo(jsonObject);
                                callback.onDataSuccess(orderDetailInfo);
                            } catch (JSONException e) {
                                // As with the counts, a parse failure is only logged and the
                                // callback gets no final event, unlike the product detail call,
                                // which reports onDataError.
                                e.printStackTrace();
                            }

                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error,msg);
                }
            }
        });
    }

    /**
     * 获取物流信息
     */
    public void getExpressListByGet(final ICallback callback){
        // No parameter beyond the platform flag is sent.
        requestParams.addQueryStringParameter("platform","Android");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/order/get_express_info", requestParams, new RequestCallBack<String>() {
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
                            ArrayList<String> expressList = new ArrayList<String>();
                            JSONArray jsonArray = response.getJsonArray("data");
                            // Each element is read as a string in its own try, so a bad element is
                            // skipped and the rest are delivered as ArrayList<String>.
                            for (int i=0;i<jsonArray.length();i++){
                                try {
                                    expressList.add(jsonArray.getString(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            callback.onDataSuccess(expressList);
                        }
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error,msg);
                }
            }
        });

    }

    /**
     * 发货
     */
    public void sendGoodsByPost(String orderNo,String waybill,String express,final ICallback callback){
        // All four values go in the POST body exactly as given, without any checks in this method.
        requestParams.addBodyParameter("platform","Android");
        requestParams.addBodyParameter("serial_number",orderNo);
        requestParams.addBodyParameter("waybill",waybill);
        requestParams.addBodyParameter("express",express);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.store.example/order/delivery", requestParams, new RequestCallBack<String>() {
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
                    // Success delivers the Response, so the caller gets no parsed order back and
                    // must fetch the detail again if it needs the updated state.
                    if (response.isSuccess()) {
                        callback.onDataSuccess(response);
                    } else {
                        callback.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error,msg);
                }
            }
        });
    }
}
