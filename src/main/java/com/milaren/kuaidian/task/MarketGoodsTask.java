/*
 * Wraps the store's product-recommendation endpoints: banners, a paged product list filtered by
 * two category ids, one product's detail, shelving and unshelving one product, the secondary
 * category list, and shelving every product under a set of categories. Each method first adds
 * platform=Android and its own query parameters to the inherited requestParams. It then passes
 * them to the inherited httpUtils with a RequestCallBack that forwards onStart and onFailure
 * unchanged to the caller's ICallback. In onSuccess the reply is wrapped in a Response: successful
 * replies carrying data go to onDataSuccess as a parsed payload, and failed ones go to onDataError
 * as the Response. The payload type differs per method, so the receiver must know which call it
 * made before reading it.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.BannerInfo;
import com.milaren.kuaidian.domains.MarketProductDetailInfo;
import com.milaren.kuaidian.domains.MarketProductInfo;
import com.milaren.kuaidian.domains.RecommendCategoryInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日推荐相关api
 */
public class MarketGoodsTask extends BaseTask {

    /**
     * 获取每日推荐banner列表
     */
    public void getMarketBannerListByGet(final ICallback callback){
        // Only the platform flag is sent, because the banner list takes no paging or filter
        // values.
        requestParams.addQueryStringParameter("platform","Android");
        // The result is not returned from this method; it arrives later through the anonymous
        // callback, which turns the HTTP outcome into ICallback events.
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/get_distribution_markets_banner_list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Every forwarding step checks for a null callback, so passing null still sends
                // the request but discards every result.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response(responseInfo);
                if (callback != null) {
                    // Only a reply that Response judges successful is parsed; what counts as
                    // success is decided inside Response, not here.
                    if (response.isSuccess()) {
                        // A successful reply with no data key fires no further callback, so the
                        // caller sees onStart and then nothing.
                        if (response.hasKey("data")) {
                            ArrayList<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
                            JSONArray jsonArray = response.getJsonArray("data");
                            // An empty data array still reaches onDataSuccess, as an empty list.
                            for (int i=0;i<jsonArray.length();i++){
                                // The try sits inside the loop, so one malformed entry is logged
                                // and skipped while the rest are kept; with three entries where
                                // the second fails, the caller receives a two-element list.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    BannerInfo bannerInfo = new BannerInfo(jsonObject);
                                    bannerInfoList.add(bannerInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Delivers ArrayList<BannerInfo> in the order the entries appear in
                            // the data array.
                            callback.onDataSuccess(bannerInfoList);
                        }
                    } else {
                        // The Response itself is passed so the caller can inspect the failed
                        // reply.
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
     * 获取每日推荐商品列表
     */
    public void getMarketGoodsListByGet(String firstClassId,String secondClassId, int page, int pageSize, final ICallback callback){
        // Builds a paged, category-filtered query; both category ids are added exactly as given,
        // with no check for null or empty values here.
        requestParams.addQueryStringParameter("platform","Android");
        requestParams.addQueryStringParameter("first_category_id", firstClassId);
        requestParams.addQueryStringParameter("secondary_category_id", secondClassId);
        // The ints become decimal strings by concatenation: page 2 with pageSize 20 sends page=2
        // and page_size=20.
        requestParams.addQueryStringParameter("page",page+"");
        requestParams.addQueryStringParameter("page_size",pageSize+"");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/get_spl_product_list", requestParams, new RequestCallBack<String>() {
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
                            ArrayList<MarketProductInfo> marketProductInfoArrayList =
                                    new ArrayList<MarketProductInfo>();
                            JSONArray jsonArray = response.getJsonArray("data");
                            // This loop uses the same per-entry try as the banner list, so
                            // malformed products are dropped and the page can come back shorter
                            // than the array the server returned.
                            for (int i=0;i<jsonArray.length();i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    MarketProductInfo  marketProductInfo = new MarketProductInfo(jsonObject);
                                    marketProductInfoArrayList.add(marketProductInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Delivers ArrayList<MarketProductInfo>; an empty page reaches the
                            // caller as an empty list.
                            callback.onDataSuccess(marketProductInfoArrayList);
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
     * 获取每日推荐商品信息
     * @param goodsSplId 商品splId
     */
    public void getMarketGoodsInfoByGet(String goodsSplId, final ICallback callback){
        requestParams.addQueryStringParameter("platform","Android");
        // The product is identified only by the id parameter, filled from goodsSplId.
        requestParams.addQueryStringParameter("id",goodsSplId);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/get_spl_product_info", requestParams, new RequestCallBack<String>() {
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
                            // A parse failure is logged and reported through onDataError.
                            try {
                                // getJsonObject is called inside the try because it can throw
                                // JSONException, unlike getJsonArray, which the list methods call
                                // outside any try.
                                jsonObject = response.getJsonObject("data");
                                MarketProductDetailInfo marketProductDetailInfo = new MarketProductDetailInfo(jsonObject);
                                // Delivers a single MarketProductDetailInfo rather than a list.
                                callback.onDataSuccess(marketProductDetailInfo);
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
     * 上架
     * param goodsSplId 商品splId
     */
    public void onShelfMarketGoods(String goodsSplId,final ICallback callback){
        // Shelving sends the same id parameter as the detail call, also as a GET.
        requestParams.addQueryStringParameter("platform","Android");
        requestParams.addQueryStringParameter("id",goodsSplId);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/shelve_spl_product", requestParams, new RequestCallBack<String>() {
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
                    // Shelve replies are not parsed: the whole Response goes to onDataSuccess, so
                    // success carries no typed payload.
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

    /**
     * 下架
     * param goodsSplId 商品splId
     */
    public void offShelfMarketGoods(String goodsSplId,final ICallback callback){
        requestParams.addQueryStringParameter("platform","Android");
        requestParams.addQueryStringParameter("id",goodsSplId);
        // Mirrors onShelfMarketGoods with only the endpoint changed; the product still travels in
        // the id parameter.
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/unshelve_spl_product", requestParams, new RequestCallBack<String>() {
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
                        // As with shelving, success hands back the raw Response.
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

    /**
     * 获取所有二级分类
     */
    public void getAllSecondCategory(final ICallback callback){
        // No filter or paging parameter is sent for the category list.
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/get_secondary_category_list_for_shelve_spl_product", requestParams, new RequestCallBack<String>() {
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
                        // A successful reply with no data key ends after onStart with no further
                        // callback.
                        if (response.hasKey("data")) {
                            ArrayList<RecommendCategoryInfo> categoryInfoArrayList =new ArrayList<RecommendCategoryInfo>();
                            JSONArray jsonArray = response.getJsonArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Categories are built field by field instead of through a
                                    // JSON constructor, and each one starts with selected set to
                                    // false.
                                    RecommendCategoryInfo recommendCategoryInfo = new RecommendCategoryInfo();
                                    // getString throws when id or name is absent, and the
                                    // per-entry catch then skips just that category.
                                    recommendCategoryInfo.setId(jsonObject.getString("id"));
                                    recommendCategoryInfo.setName(jsonObject.getString("name"));
                                    recommendCategoryInfo.setSelected(false);
                                    categoryInfoArrayList.add(recommendCategoryInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Delivers ArrayList<RecommendCategoryInfo>, possibly empty.
                            callback.onDataSuccess(categoryInfoArrayList);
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
     * 上架全部选中二级分类的下级商品
     */
    public void shelfAllSelectedSecondCategoryGoods(String classIds, final ICallback callback){
        requestParams.addQueryStringParameter("platform", "Android");
        // classIds is sent as one category_ids value exactly as the caller built it; this method
        // neither splits nor joins ids.
        requestParams.addQueryStringParameter("category_ids", classIds);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/spl_product/shelve_spl_product_by_category_ids", requestParams, new RequestCallBack<String>() {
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
                    // Like single-product shelving, success delivers the Response rather than
                    // parsed data.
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
