/*
 * Wraps seven account endpoints: an income summary, reading, adding and editing authentication
 * details, applying for a cash withdrawal, and two paged lists of income flow and withdrawal
 * records. Each method adds its parameters to the inherited requestParams, as query strings for
 * GET and as body fields for POST. It then sends through the inherited httpUtils with an anonymous
 * RequestCallBack. That callback forwards onStart and onFailure, wraps the reply in Response, and
 * on success parses the data key into a map, an AuthInfo or a list of domain objects before
 * calling onDataSuccess. A reply that is not successful goes to onDataError. The three POST
 * methods skip parsing and hand the Response itself to onDataSuccess.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.AuthInfo;
import com.milaren.kuaidian.domains.IncomeFlowInfo;
import com.milaren.kuaidian.domains.IncomeRecordInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入与提现
 *
 */
public class IncomeToCashTask extends BaseTask {

    /**
     * 获取收入信息
     * @param callback
     */
    public void getIncomeDataByGet(final ICallback callback) {
        // Only the platform is sent; the income summary takes no other input.
        requestParams.addQueryStringParameter("platform", "Android");

        // Every handler below checks callback for null, so the request runs and its reply is
        // discarded when no callback is given.
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/income/get_income_info", requestParams, new RequestCallBack<String>() {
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
                        // If a successful reply lacks data, or any of the four keys below is
                        // missing, no callback method fires after onStart.
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");
                                // getString throws JSONException when a key is absent, so all four
                                // fields must be present for the map to be delivered; numeric JSON
                                // values come back in their string form.
                                String totalMoney = jsonObject.getString("totalMoney");
                                String totalIncomed = jsonObject.getString("logSum");
                                String totalOnIncome = jsonObject.getString("ongoingLogSum");
                                String invitationMoney = jsonObject.getString("invitation_total_money");

                                // The map reuses the server's key names, so a caller reads, for
                                // example, the logSum entry rather than a renamed key.
                                HashMap<String, String> data = new HashMap<String, String>();

                                data.put("totalMoney", totalMoney);
                                data.put("logSum", totalIncomed);
                                data.put("ongoingLogSum", totalOnIncome);
                                data.put("invitation_total_money", invitationMoney);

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

            // Transport-level failures arrive here as an xUtils HttpException plus message,
            // separate from server-reported errors, which go to onDataError.
            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /**
     * 获取用户的支付宝认证信息
     * @param callback
     */
    public void getUserAuthInfoByGet(final ICallback callback) {
        // The lookup needs no input beyond the platform.
        requestParams.addQueryStringParameter("platform", "Android");

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/auth/get_auth_info", requestParams, new RequestCallBack<String>() {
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
                        // As with the income summary, a successful reply without data produces no
                        // callback after onStart.
                        if (response.hasKey("data")) {
                            try {
                                JSONObject jsonObject = response.getJsonObject("data");

                                // AuthInfo is built directly from the data object; a JSONException
                                // raised inside this try is printed, and the caller then gets no
                                // result.
                                AuthInfo authInfo = new AuthInfo(jsonObject);

                                callback.onDataSuccess(authInfo);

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
     * 申请提现
     * @param amount
     * @param cardId
     * @param cellphone
     * @param callback
     */
    public void applyForCashByPost(String amount, String cardId, String cellphone, final ICallback callback) {
        // These are body fields because the request is a POST. Amount, card id and phone number
        // are passed through exactly as given, with no checks in this method.
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("amount", amount);
        requestParams.addBodyParameter("card_id", cardId);
        requestParams.addBodyParameter("cellphone", cellphone);

        // This reply has no parsing step, so the only outcomes after onStart are onDataSuccess,
        // onDataError or onFailure.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop-service.example/balance/apply_balance", requestParams, new RequestCallBack<String>() {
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
                        // The success path does not read data; the whole Response is handed over
                        // so the caller can read whatever field it needs.
                        callback.onDataSuccess(response);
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
     * 获取收入流水
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getIncomeFlowListByGet(final int page, final int pageSize, final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        // The ints are turned into strings by concatenation, so page 2 with pageSize 20 goes out
        // as the strings 2 and 20.
        requestParams.addQueryStringParameter("page", "" + page);
        requestParams.addQueryStringParameter("page_size", "" + pageSize);

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/balance/get_user_balance_list", requestParams, new RequestCallBack<String>() {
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
                            JSONArray jsonArray = response.getJsonArray("data");
                            ArrayList<IncomeFlowInfo> incomeFlowList = new ArrayList<IncomeFlowInfo>();
                            // A JSONException for one element is caught inside the loop, so that
                            // element is skipped and the rest are still parsed; an empty data
                            // array yields an empty list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    IncomeFlowInfo incomeFlowInfo = new IncomeFlowInfo(jsonObject);
                                    incomeFlowList.add(incomeFlowInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The list keeps the array's order and can be shorter than the array
                            // when some elements failed to parse.
                            callback.onDataSuccess(incomeFlowList);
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
     *
     * @param recordType 0 整个提现过程未结束，1整个提现过程结束
     * @param page
     * @param pageSize
     * @param callback
     */
    public void getIncomeToCashRecordListByGet(final int recordType, final int page, final int pageSize, final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        // recordType is sent under the name is_finished without any range check, so any int the
        // caller passes reaches the server.
        requestParams.addQueryStringParameter("is_finished", "" + recordType);
        requestParams.addQueryStringParameter("page", "" + page);
        requestParams.addQueryStringParameter("page_size", "" + pageSize);

        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-service.example/balance/get_apply_list", requestParams, new RequestCallBack<String>() {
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
                            JSONArray jsonArray = response.getJsonArray("data");
                            ArrayList<IncomeRecordInfo> incomeRecordInfoList = new ArrayList<IncomeRecordInfo>();
                            // Parsing is per element as in the income flow list: a bad element is
                            // dropped and the others are kept in order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    IncomeRecordInfo incomeRecordInfo = new IncomeRecordInfo(jsonObject);
                                    incomeRecordInfoList.add(incomeRecordInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            callback.onDataSuccess(incomeRecordInfoList);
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
     * 添加一条认证信息
     * @param authInfo
     * @param callback
     */
    public void addAuthInfoByPost(AuthInfo authInfo, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        // Every field is read through AuthInfo getters, so authInfo must not be null. The two
        // image fields are sent as the plain strings their getters return, not as file uploads.
        requestParams.addBodyParameter("name", authInfo.getName());
        requestParams.addBodyParameter("mobile", authInfo.getMobile());
        requestParams.addBodyParameter("idnumber", authInfo.getIdNumber());
        requestParams.addBodyParameter("alipayid", authInfo.getAliPayId());
        requestParams.addBodyParameter("idscanitem", authInfo.getIdCardImgUrl());
        requestParams.addBodyParameter("license", authInfo.getLicenseImgUrl());

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop-service.example/auth/add_auth_info", requestParams, new RequestCallBack<String>() {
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
                        // As with the withdrawal request, success passes the raw Response through
                        // unparsed.
                        callback.onDataSuccess(response);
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
     * 修改认证信息
     * @param authInfo
     * @param callback
     */
    public void updateAuthInfoByPost(AuthInfo authInfo, final ICallback callback) {
        // The same seven body fields are built as in addAuthInfoByPost, and only the endpoint path
        // differs, so the field names must be kept in step between the two methods.
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("name", authInfo.getName());
        requestParams.addBodyParameter("mobile", authInfo.getMobile());
        requestParams.addBodyParameter("idnumber", authInfo.getIdNumber());
        requestParams.addBodyParameter("alipayid", authInfo.getAliPayId());
        requestParams.addBodyParameter("idscanitem", authInfo.getIdCardImgUrl());
        requestParams.addBodyParameter("license", authInfo.getLicenseImgUrl());

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop-service.example/auth/edit_auth_info", requestParams, new RequestCallBack<String>() {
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
                        // The edit result is delivered as the whole Response, just as for adding.
                        callback.onDataSuccess(response);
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
}
