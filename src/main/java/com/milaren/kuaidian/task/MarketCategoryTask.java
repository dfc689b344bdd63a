/*
 * Loads the product category tree in two GET steps: a first-level list, then the second-level
 * children of one chosen first-level id. Both methods replace the inherited requestParams with a
 * new RequestParams before adding parameters, and send through the inherited httpUtils. Each
 * element of the reply's data array is mapped to a MarketCategoryInfo. The second-level list gets
 * an extra leading entry, named 全部, with id 0 and the parent id as pid. Start, failure and
 * server-reported errors are passed straight to the ICallback when it is not null.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.MarketCategoryInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市场获取一级二级分类
 *
 */
public class MarketCategoryTask extends BaseTask {

    /**
     * 获取一级分类
     * @param callback
     */
    public void getMarketFirstCategoryByGet(final ICallback callback) {
        // Assigning a new RequestParams drops any parameters the shared field held from an earlier
        // call on this task, so only the ones added below are sent.
        requestParams = new RequestParams();
        requestParams.addQueryStringParameter("platform", "Android");
        // include_special_category is always sent as the string 1, and callers have no way to turn
        // it off.
        requestParams.addQueryStringParameter("include_special_category", "1");

        // Because callback is checked inside each handler, the request is still sent when callback
        // is null.
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.shop-service.example/spl_product/get_first_category_list", requestParams, new RequestCallBack<String>() {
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
                                // A successful reply without a data key produces no callback after
                                // onStart.
                                if (response.hasKey("data")) {
                                    ArrayList<MarketCategoryInfo> firstMarketCategoryInfoList = new ArrayList<MarketCategoryInfo>();

                                    JSONArray jsonArray = response.getJsonArray("data");
                                    // Elements that fail to parse are skipped one by one, and the
                                    // remaining categories keep the array's order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            MarketCategoryInfo marketCategoryInfo = new MarketCategoryInfo(jsonObject);
                                            firstMarketCategoryInfoList.add(marketCategoryInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // An empty data array still produces onDataSuccess with an
                                    // empty list.
                                    callback.onDataSuccess(firstMarketCategoryInfoList);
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
     * 获取二级分类
     * @param firstClass
     * @param callback
     */
    public void getMarketSecondCategoryByGet(final String firstClass,final ICallback callback) {
        // The fields are reset for the same reason as in the first-level request; firstClass is
        // sent unchecked as the id parameter.
        requestParams = new RequestParams();
        requestParams.addQueryStringParameter("platform", "Android");
        requestParams.addQueryStringParameter("id", firstClass);

        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.shop-service.example/spl_product/get_secondary_category_list", requestParams, new RequestCallBack<String>() {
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
                                    ArrayList<MarketCategoryInfo> secondMarketCategoryInfoList = new ArrayList<MarketCategoryInfo>();
                                    JSONArray jsonArray = response.getJsonArray("data");

                                    // When getJsonArray yields null, no callback fires after
                                    // onStart, and the 全部 entry is not built.
                                    if (jsonArray != null) {
                                        // The extra entry is added before the parsed ones, so it
                                        // is always at index 0. Three children in the reply give a
                                        // list of four, and an empty array still gives a one-item
                                        // list.
                                        MarketCategoryInfo allCateInfo = new MarketCategoryInfo();
                                        // This entry is not built from JSON, so its fields are set
                                        // by hand: the requested parent id as pid and 0 as id.
                                        allCateInfo.setPid(firstClass);
                                        allCateInfo.setId("0");
                                        allCateInfo.setName("全部");
                                        secondMarketCategoryInfoList.add(allCateInfo);

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                MarketCategoryInfo marketCategoryInfo = new MarketCategoryInfo(jsonObject);
                                                secondMarketCategoryInfoList.add(marketCategoryInfo);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The list is delivered only inside the null check, and
                                        // any elements that failed to parse are missing after the
                                        // leading entry.
                                        callback.onDataSuccess(secondMarketCategoryInfoList);
                                    }
                                }
                            }
                            else {
                                callback.onDataError(response);
                            }
                        }
                    }

                    // Transport failures reach the caller with the xUtils HttpException and
                    // message unchanged.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callback != null) {
                            callback.onFailure(error, msg);
                        }
                    }
                });
    }
}
