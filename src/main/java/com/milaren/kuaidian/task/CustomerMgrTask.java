/*
 * Fetches customer data from the remote API for the signed-in account and relays it to an
 * ICallback. Both methods put query fields into the inherited requestParams, send a GET with the
 * inherited httpUtils, and report onStart, onDataSuccess, onDataError or onFailure, each call
 * guarded against a null callback. Neither method creates a new RequestParams, so fields already
 * present in the shared instance are sent too. Successful replies are parsed from the "data" key,
 * into a list of CustomerInfo for the list call and a single CustomerDetailInfo for the detail
 * call.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.CustomerDetailInfo;
import com.milaren.kuaidian.domains.CustomerInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMgrTask extends BaseTask {
    private static CustomerMgrTask instance;

    /**
     * Pagination values are passed through without range checks. Whether pages count from 0 or 1
     * is decided by the server.
     */
    public void getCustomerListByGet(int page , int page_size , final ICallback callback){

        requestParams.addQueryStringParameter("platform", "Android");
        // Both ints are converted by concatenation, so page 2 with page_size 20 is sent as
        // "page=2&page_size=20".
        requestParams.addQueryStringParameter("page", page +"");
        requestParams.addQueryStringParameter("page_size", page_size + "");

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/customer/get_customer_list", requestParams, new RequestCallBack<String>() {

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
                        if (response.hasKey("data")){
                            ArrayList<CustomerInfo> customerInfoList = new ArrayList<CustomerInfo>();

                            JSONArray jsonArray = response.getJsonArray("data");
                            // Each element has its own try, so an entry that fails to parse is
                            // printed and skipped while the loop goes on with the rest.
                            for (int counter = 0 ; counter < jsonArray.length() ; counter ++){
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(counter);
                                    CustomerInfo customerInfo = new CustomerInfo(jsonObject);
                                    customerInfoList.add(customerInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The list is delivered even when empty or when some entries were
                            // skipped, so its size can be smaller than the server's array. A
                            // success without "data" calls nothing.
                            callback.onDataSuccess(customerInfoList);
                        }
                    } else {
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
     * Requests one customer by id as a query parameter. The "data" object is parsed into a
     * CustomerDetailInfo.
     */
    public void getCustomerInfoByGet(String customerId , final ICallback callBack){
        requestParams.addQueryStringParameter("platform", "Android");
        requestParams.addQueryStringParameter("customer_id", customerId);

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/customer/get_customer_info", requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callBack != null) {
                    if (response.isSuccess()) {
                        if (response.hasKey("data")){
                            // Only the CustomerDetailInfo constructor is inside the try. A
                            // JSONException from it is printed and no callback fires.
                            JSONObject jsonObject = response.getJsonObject("data");
                            try {
                                CustomerDetailInfo customerDetailInfo = new CustomerDetailInfo(jsonObject);
                                callBack.onDataSuccess(customerDetailInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        callBack.onDataError(response);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }


}
