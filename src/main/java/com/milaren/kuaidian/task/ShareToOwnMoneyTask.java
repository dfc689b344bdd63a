/*
 * Fetches invitation data from the mall backend: share info, a paged invitation list, and basic
 * totals for a user. Each public method adds query parameters to the inherited requestParams and
 * sends a GET through the inherited httpUtils. An anonymous RequestCallBack relays the outcome to
 * the caller's ICallback: onStart and onFailure go straight through, while onSuccess wraps the
 * reply in Response, checks isSuccess and the data key, and passes a parsed object to
 * onDataSuccess. The type of that object differs per method, so the caller must know which call
 * produced it.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.InvitationInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToOwnMoneyTask extends BaseTask {

    /**
     * Delivers an InvitationShareInfo built from the data object. A successful reply without a
     * data key reaches neither onDataSuccess nor onDataError, so the caller hears only onStart.
     */
    public void getShareInfoByGet(final ICallback callback) {
        // Every request in this class is tagged platform=Android, and all parameters are added
        // before send is called.
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/invitation/get_invitation_share_info",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // A null callback is accepted: every handler checks for it, so the request
                        // still runs but its outcome is dropped.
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
                                        JSONObject data = response.getJsonObject("data");
                                        InvitationShareInfo invitationShareInfo =
                                                new InvitationShareInfo(data);
                                        callback.onDataSuccess(invitationShareInfo);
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
                        // Transport errors never reach Response parsing; the HttpException and its
                        // message go to the caller unchanged.
                        if (callback != null) {
                            callback.onFailure(error, msg);
                        }
                    }
                });
    }

    /**
     * domain is sent as uid, and page and pageSize are made into text with + "", so page 2 with
     * pageSize 20 gives page=2 and page_size=20.
     */
    public void getInvitationListByGet(String domain, int page, int pageSize, final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        requestParams.addQueryStringParameter("uid", domain);
        requestParams.addQueryStringParameter("page", page + "");
        requestParams.addQueryStringParameter("page_size", pageSize + "");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/invitation/get_invitation_list",
                requestParams,
                new RequestCallBack<String>() {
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
                                    ArrayList<InvitationInfo> invitationInfoList =
                                            new ArrayList<InvitationInfo>();
                                    JSONArray data = response.getJsonArray("data");
                                    // Items are parsed one at a time, so one malformed entry is
                                    // logged and skipped while the rest are kept in server order.
                                    // A three-item array with one bad entry yields a two-item
                                    // list, and an empty array yields an empty list that still
                                    // goes to onDataSuccess.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            JSONObject item = data.getJSONObject(i);
                                            InvitationInfo invitationInfo = new InvitationInfo(item);
                                            invitationInfoList.add(invitationInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    callback.onDataSuccess(invitationInfoList);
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
     * Delivers a HashMap whose keys are exactly total_number, money_sum and invitation_code, each
     * value read from data as a string.
     */
    public void getBasicInvitationDataByGet(String domain, final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        requestParams.addQueryStringParameter("uid", domain);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/invitation/get_invitation_basic_info",
                requestParams,
                new RequestCallBack<String>() {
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
                                    JSONObject data = response.getJsonObject("data");
                                    HashMap<String, String> basicData = new HashMap<>();
                                    try {
                                        // getString throws if any of the three keys is missing,
                                        // and the catch only logs. A partial reply therefore calls
                                        // neither onDataSuccess nor onDataError, and no
                                        // half-filled map is ever delivered, because the puts run
                                        // only after all three reads succeed.
                                        String total_number = data.getString("total_number");
                                        String money_sum = data.getString("money_sum");
                                        String invitation_code = data.getString("invitation_code");
                                        basicData.put("total_number", total_number);
                                        basicData.put("money_sum", money_sum);
                                        basicData.put("invitation_code", invitation_code);
                                        callback.onDataSuccess(basicData);
                                    } catch (JSONException e) {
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
                            callback.onFailure(error, msg);
                        }
                    }
                });
    }
}
