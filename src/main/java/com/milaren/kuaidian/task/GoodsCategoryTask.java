/*
 * Sends the shop's goods-category requests through the inherited httpUtils and reports each
 * outcome to an ICallback. Every method rebuilds the inherited requestParams field, adds
 * platform=Android plus its own values, and sends to HOST joined with an endpoint path from
 * ConstantUtils. onStart and transport failures pass straight through. A reply not marked
 * successful by Response goes to onDataError. A successful one goes to onDataSuccess: category
 * models for list, add and single fetch, but the raw ResponseInfo for edit and delete. A null
 * callback is allowed; the request is still sent and its results are dropped.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.ConstantUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺商品分类：获取、添加、编辑、删除
 */
public class GoodsCategoryTask extends BaseTask {

    /**
     * Prefixed to every endpoint path, so changing it moves all five requests together.
     */
    private static final String HOST = "https://api.mall-backend.example";

    /**
     * 获取全部分类
     * @param callback
     */
    public void getCategoryListByGet(final ICallback callback) {
        // requestParams is a field of the task, so each call replaces it with a new instance
        // before sending; reusing the old one would carry parameters from an earlier call into
        // this request.
        requestParams = new RequestParams();
        // platform goes in the query string because this request is a GET.
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                HOST + ConstantUtils.GetAllCategoryInfo,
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
                        // Without a callback the reply is still wrapped in Response, but nothing
                        // is reported.
                        if (callback != null) {
                            if (response.isSuccess()) {
                                // A success without a data key calls neither onDataSuccess nor
                                // onDataError, so the caller hears nothing after onStart.
                                if (response.hasKey("data")) {
                                    ArrayList<GoodsCategoryInfo> goodsCategoryInfoList =
                                            new ArrayList<GoodsCategoryInfo>();
                                    JSONArray data = response.getJsonArray("data");
                                    // A malformed element is logged and skipped, so the list can
                                    // be shorter than the array. For example, three elements with
                                    // the second unreadable give a list of two.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            JSONObject item = data.getJSONObject(i);
                                            GoodsCategoryInfo goodsCategoryInfo = new GoodsCategoryInfo(item);
                                            goodsCategoryInfoList.add(goodsCategoryInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The list is passed even when empty, as happens for an empty
                                    // data array.
                                    callback.onDataSuccess(goodsCategoryInfoList);
                                }
                            } else {
                                // Gets the whole Response rather than a message string.
                                callback.onDataError(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callback != null) {
                            // Failures reported by httpUtils skip Response parsing and reach the
                            // callback unchanged.
                            callback.onFailure(error, msg);
                        }
                    }
                });
    }

    /**
     * 添加分类，成功后返回新分类
     * @param name
     * @param callback
     */
    public void addCategoryByPost(String name, final ICallback callback) {
        requestParams = new RequestParams();
        // This request is a POST, so platform and name go in the body rather than the query
        // string.
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("name", name);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HOST + ConstantUtils.AddCategoryInfo,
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
                                // data is parsed with the same GoodsCategoryInfo model as each
                                // list entry and handed over as a single object.
                                if (response.hasKey("data")) {
                                    try {
                                        JSONObject data = response.getJsonObject("data");
                                        GoodsCategoryInfo goodsCategoryInfo = new GoodsCategoryInfo(data);
                                        callback.onDataSuccess(goodsCategoryInfo);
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

    /**
     * 获取单个分类的信息
     * @param categoryId
     * @param callback
     */
    public void getCategoryInfoByGet(String categoryId, final ICallback callback) {
        requestParams = new RequestParams();
        // The category is chosen by its id in the query string.
        requestParams.addQueryStringParameter("id", categoryId);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                HOST + ConstantUtils.GetSingleCategoryInfo,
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
                                    try {
                                        JSONObject data = response.getJsonObject("data");
                                        // Handed over as one GoodsCategoryInfo, not as a list.
                                        GoodsCategoryInfo goodsCategoryInfo = new GoodsCategoryInfo(data);
                                        callback.onDataSuccess(goodsCategoryInfo);
                                    } catch (JSONException e) {
                                        // As in addCategoryByPost, a parse failure ends with only
                                        // a log line.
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

    /**
     * 修改分类名字
     * @param newName
     * @param categoryId
     * @param callback
     */
    public void editCategoryByGet(String newName, String categoryId, final ICallback callback) {
        // Both the id and the new name go in the query string of this GET.
        requestParams = new RequestParams();
        requestParams.addQueryStringParameter("id", categoryId);
        requestParams.addQueryStringParameter("name", newName);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                HOST + ConstantUtils.EditCategoryInfo,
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
                                // The reply is not parsed into a model; the raw ResponseInfo is
                                // passed, so the caller reads any result from it directly.
                                callback.onDataSuccess(responseInfo);
                            } else {
                                callback.onDataError(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (callback != null) {
                            callback.onFailure(e, s);
                        }
                    }
                });
    }

    /**
     * 删除分类
     * @param categoryId
     * @param callback
     */
    public void deleteCategoryByGet(String categoryId, final ICallback callback) {
        // Same flow as editCategoryByGet, with only the id selecting the category to remove.
        requestParams = new RequestParams();
        requestParams.addQueryStringParameter("id", categoryId);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                HOST + ConstantUtils.DeleteCategoryInfo,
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
                                // As with editing, success passes the raw ResponseInfo and no
                                // category object is returned.
                                callback.onDataSuccess(responseInfo);
                            } else {
                                // A reply that Response does not mark as successful goes to
                                // onDataError.
                                callback.onDataError(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (callback != null) {
                            // Failures reported by httpUtils reach the callback unchanged.
                            callback.onFailure(e, s);
                        }
                    }
                });
    }
}
