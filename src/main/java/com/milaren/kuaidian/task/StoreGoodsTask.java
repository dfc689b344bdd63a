/*
 * Manages the store's goods through the mall backend: paged product lists, product detail,
 * shelving, unshelving, deletion, category change, adding, editing, a product's article list, and
 * custom pricing. Every public method fills the inherited requestParams and sends through the
 * inherited httpUtils, with an anonymous RequestCallBack that forwards onStart and onFailure to
 * the caller's ICallback. onSuccess wraps the reply in Response. It then parses the data into
 * domain objects or lists, or passes back the raw ResponseInfo or the Response. The add and edit
 * calls share generateAllImageUrlStr to flatten image URLs into one field.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.ArticleInfo;
import com.milaren.kuaidian.domains.ModifyPriceInfo;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.domains.ProductInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreGoodsTask extends BaseTask {

    /**
     * Delivers an ArrayList of ProductInfo. All three ints are sent as text; page 1, item_size 10
     * and added 1 give page=1, page_size=10 and added=1, plus platform=Android.
     */
    public void getGoodsListByGet(int page, int item_size, int added, final ICallback callback) {
        requestParams.addQueryStringParameter("page", page + "");
        requestParams.addQueryStringParameter("page_size", item_size + "");
        requestParams.addQueryStringParameter("added", added + "");
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/get_product_list",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // onStart is forwarded before any reply arrives, so callers can show
                        // progress; a null callback simply skips it.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Response response = new Response(responseInfo);
                        if (callback != null) {
                            if (response.isSuccess()) {
                                // A successful reply with no data key produces no callback at all.
                                // getGoodsArticleListByGet handles the same case by routing it to
                                // onDataError.
                                if (response.hasKey("data")) {
                                    ArrayList<ProductInfo> productInfoArrayList =
                                            new ArrayList<ProductInfo>();
                                    JSONArray data = response.getJsonArray("data");
                                    // Each element is parsed on its own, so a malformed item is
                                    // logged and dropped while the others are still returned in
                                    // server order.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            JSONObject item = data.getJSONObject(i);
                                            ProductInfo productInfo = new ProductInfo(item);
                                            productInfoArrayList.add(productInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // An empty data array still reaches onDataSuccess, as an empty
                                    // list.
                                    callback.onDataSuccess(productInfoArrayList);
                                }
                            } else {
                                callback.onDataError(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network and HTTP failures bypass Response entirely; the HttpException
                        // and message pass to the caller unchanged.
                        if (callback != null) {
                            callback.onFailure(error, msg);
                        }
                    }
                });
    }

    /**
     * Same flow and result type as getGoodsListByGet, but it uses a different endpoint, filters by
     * categoryId and sends no added parameter.
     */
    public void getCategoryGoodsListByGet(int page, int item_size, String categoryId, final ICallback callback) {
        requestParams.addQueryStringParameter("page", page + "");
        requestParams.addQueryStringParameter("page_size", item_size + "");
        requestParams.addQueryStringParameter("category_id", categoryId);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/get_type_product_list",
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
                                    ArrayList<ProductInfo> productInfoArrayList =
                                            new ArrayList<ProductInfo>();
                                    JSONArray data = response.getJsonArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            JSONObject item = data.getJSONObject(i);
                                            ProductInfo productInfo = new ProductInfo(item);
                                            productInfoArrayList.add(productInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    callback.onDataSuccess(productInfoArrayList);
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
     * Delivers a ProductDetailInfo parsed from the data object; editGoodsByPost and addGoodsByPost
     * read their fields from this same type.
     */
    public void getProductDetailByGet(String id, final ICallback callback) {
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/get_product_info",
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
                                        // getJsonObject throws no checked exception, since it is
                                        // called outside a try in getBasicInvitationDataByGet's
                                        // sibling task; the JSONException caught below comes from
                                        // the ProductDetailInfo constructor.
                                        JSONObject data = response.getJsonObject("data");
                                        ProductDetailInfo productDetailInfo =
                                                new ProductDetailInfo(data);
                                        callback.onDataSuccess(productDetailInfo);
                                    } catch (JSONException e) {
                                        // A parse failure is only logged, so after onStart the
                                        // caller receives neither a data nor an error callback.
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
     * Shelving, unshelving, deletion, category edit, add and edit all hand the raw ResponseInfo to
     * onDataSuccess instead of the Response wrapper, so callers read the result from
     * responseInfo.result themselves.
     */
    public void onShelfGoodsByGet(String id, final ICallback callback) {
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/shelve_product",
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
                        // Response is built even though it is not what success delivers, because
                        // its isSuccess decides between onDataSuccess and onDataError.
                        Response response = new Response(responseInfo);
                        if (callback != null) {
                            if (response.isSuccess()) {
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
     * Identical to onShelfGoodsByGet apart from the endpoint, including sending the id in the
     * query string of a GET.
     */
    public void offShelfGoodsByGet(String id, final ICallback callback) {
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/unshelve_product",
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
     * Deletion also goes out as a GET with the id in the query string; on success the caller gets
     * only the raw ResponseInfo.
     */
    public void deleteGoodsByGet(String id, final ICallback callback) {
        requestParams.addQueryStringParameter("id", id);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/delete_product",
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
     * goodId is sent as id and cateId as category_id, the same key getCategoryGoodsListByGet
     * filters on.
     */
    public void editGoodsCategoryByGet(String goodId, String cateId, final ICallback callback) {
        requestParams.addQueryStringParameter("id", goodId);
        requestParams.addQueryStringParameter("category_id", cateId);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/edit_product_category",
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
     * Every field is read from productDetailInfo before sending, so it, its freight and its image
     * list must be non-null. content and the joined images are HTML-escaped with commons-lang
     * escapeHtml, so a<b becomes a&lt;b and & becomes &amp;.
     */
    public void editGoodsByPost(ProductDetailInfo productDetailInfo, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        // The id field sets this request apart from addGoodsByPost, which posts the same fields
        // without it.
        requestParams.addBodyParameter("id", productDetailInfo.getId());
        requestParams.addBodyParameter("name", productDetailInfo.getName());
        // Only the minimum price is sent, under the key price.
        requestParams.addBodyParameter("price", productDetailInfo.getMinPrice());
        requestParams.addBodyParameter("stock", productDetailInfo.getStock());
        // Freight is sent as its minimum value, turned into text with + "".
        requestParams.addBodyParameter("freight", productDetailInfo.getFreight().getMin() + "");
        requestParams.addBodyParameter("is_recommend", productDetailInfo.getIsRecommend());
        requestParams.addBodyParameter("content",
                StringEscapeUtils.escapeHtml(productDetailInfo.getContent()));
        requestParams.addBodyParameter("category_id", productDetailInfo.getCategoryId());
        // For images [u1, u2] the field becomes u1|u2 before escaping. An empty list gives null,
        // and escapeHtml returns null for null input.
        String allUrlStr = generateAllImageUrlStr(productDetailInfo.getImages());
        requestParams.addBodyParameter("images", StringEscapeUtils.escapeHtml(allUrlStr));

        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.mall-backend.example/product/edit_product",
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
                                // As with the shelving calls, success returns the raw
                                // ResponseInfo.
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
     * Posts the same body fields as editGoodsByPost except id, to the add_product endpoint; here
     * is_recommend is forced to text with + "".
     */
    public void addGoodsByPost(ProductDetailInfo productDetailInfo, final ICallback callback) {
        requestParams.addBodyParameter("platform", "Android");
        requestParams.addBodyParameter("name", productDetailInfo.getName());
        requestParams.addBodyParameter("price", productDetailInfo.getMinPrice());
        requestParams.addBodyParameter("stock", productDetailInfo.getStock());
        requestParams.addBodyParameter("freight", productDetailInfo.getFreight().getMin() + "");
        requestParams.addBodyParameter("is_recommend", productDetailInfo.getIsRecommend() + "");
        requestParams.addBodyParameter("content",
                StringEscapeUtils.escapeHtml(productDetailInfo.getContent()));
        requestParams.addBodyParameter("category_id", productDetailInfo.getCategoryId());
        String allUrlStr = generateAllImageUrlStr(productDetailInfo.getImages());
        requestParams.addBodyParameter("images", StringEscapeUtils.escapeHtml(allUrlStr));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.mall-backend.example/product/add_product",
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
                                // Success again yields the raw ResponseInfo rather than a parsed
                                // product.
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

    // Joins the image URLs with "|"; an empty list gives null.
    private String generateAllImageUrlStr(ArrayList<String> imageUrlList) {
        String allUrlStr = null;
        // imageUrlList must not be null, because size() is called on it directly.
        if (imageUrlList.size() > 0) {
            StringBuilder imageUrlStrBuilder = new StringBuilder();
            for (String url : imageUrlList) {
                imageUrlStrBuilder.append(url).append("|");
            }
            // Every URL is followed by a separator, so the last one is removed: [a, b] first
            // builds a|b| and then becomes a|b. The size check above keeps this off an empty
            // builder, where deleteCharAt(-1) would throw.
            imageUrlStrBuilder.deleteCharAt(imageUrlStrBuilder.length() - 1);
            allUrlStr = imageUrlStrBuilder.toString();
        }
        return allUrlStr;
    }

    /**
     * Delivers an ArrayList of ArticleInfo for the product whose id is goodsId.
     */
    public void getGoodsArticleListByGet(String goodsId, final ICallback callback){
        requestParams.addQueryStringParameter("id", goodsId);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/product/get_product_article_list",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        if(callback != null){
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Response response = new Response(responseInfo);
                        if(callback != null) {
                            // Both checks share one condition, so a successful reply lacking data
                            // goes to onDataError here, unlike the other list calls, which stay
                            // silent in that case.
                            if(response.isSuccess() && response.hasKey("data")){
                                ArrayList<ArticleInfo> articleInfoList = new ArrayList<ArticleInfo>();
                                JSONArray data = response.getJsonArray("data");
                                // Bad entries are logged and skipped one by one; an empty array
                                // yields an empty list passed to onDataSuccess.
                                for(int i = 0;i<data.length();i++){
                                    try {
                                        JSONObject item = data.getJSONObject(i);
                                        ArticleInfo articleInfo = new ArticleInfo(item);
                                        articleInfoList.add(articleInfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                callback.onDataSuccess(articleInfoList);
                            }else{
                                callback.onDataError(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if(callback != null){
                            callback.onFailure(e,s);
                        }
                    }
                });
    }

    /**
     * Sends the id under product_id rather than id, and delivers a ModifyPriceInfo parsed from the
     * data object.
     */
    public void getSplProductInfo(String id, final ICallback callback) {
        requestParams.addQueryStringParameter("product_id", id);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.mall-backend.example/spl_product/get_spl_product_info_for_customize_price",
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
                                        ModifyPriceInfo modifyPriceInfo =
                                                new ModifyPriceInfo(data);
                                        callback.onDataSuccess(modifyPriceInfo);
                                    } catch (JSONException e) {
                                        // A parse failure is only logged, and no callback follows
                                        // onStart.
                                        e.printStackTrace();
                                    }
                                }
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
     * price_json is posted as price_list exactly as given, with no escaping or checking here,
     * alongside both ids as body fields.
     */
    public void editSplProductInfo(String product_id, String spl_product_id, String price_json, final ICallback callback) {
        requestParams.addBodyParameter("product_id", product_id);
        requestParams.addBodyParameter("spl_product_id", spl_product_id);
        requestParams.addBodyParameter("price_list", price_json);
        requestParams.addBodyParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.mall-backend.example/spl_product/customize_spl_product_price",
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
                                // Success returns the Response wrapper, as editShopByPost does,
                                // not the raw ResponseInfo that the product edits return.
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
