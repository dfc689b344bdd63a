/*
 * Reads and updates the shop's settings on the mall backend. getShopInfoByGet sends a GET and, on
 * success, builds a ShopInfo from the whole Response. editShopByPost posts the fields of a
 * ShopInfo as form body parameters and hands the Response itself back to the caller. Both methods
 * forward onStart and onFailure unchanged to the caller's ICallback and notify nothing when that
 * callback is null.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import org.json.JSONException;

public class ShopTask extends BaseTask {

    /**
     * ShopInfo is built from the whole Response rather than from a data object, and no data key is
     * checked first. A JSONException from that constructor is only logged, so the caller then
     * hears nothing after onStart.
     */
    public void getShopInfoByGet(final ICallback callback) {
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/shop/get_shop_info",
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
                                try {
                                    ShopInfo shopInfo = new ShopInfo(response);
                                    callback.onDataSuccess(shopInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
     * Uses body parameters rather than query ones because the request is a POST. shopInfo must not
     * be null, since its getters are read before anything is sent.
     */
    public void editShopByPost(ShopInfo shopInfo, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("shopname", shopInfo.getShopName());
        requestParams.addBodyParameter("mall_logo",shopInfo.getLogoUrl());
        requestParams.addBodyParameter("mall_banner",shopInfo.getBannerUrl());
        // The three payment tags are turned into text with + "", so each reaches the server as its
        // string form; for example, an int tag of 1 is sent as "1".
        requestParams.addBodyParameter("is_mobilealipay_isavailable", shopInfo.getAliTag() + "");
        requestParams.addBodyParameter("is_vgwxpay_isavailable", shopInfo.getWeixinTag() + "");
        requestParams.addBodyParameter("is_baifubaopay_isavailable", shopInfo.getBankTag()+"");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.mall-backend.example/shop/edit_shop",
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
                                // On success the caller receives the Response wrapper itself, not
                                // a parsed object, and reads whatever it needs from it.
                                callback.onDataSuccess(response);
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
}
