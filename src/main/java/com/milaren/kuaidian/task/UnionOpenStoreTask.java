/*
 * Sends supplier and distributor requests for brand info, order statistics, shared order lists,
 * invitation info and employee binding, each as an HTTP GET through the httpUtils and
 * requestParams inherited from BaseTask. Every method adds its query parameters to the instance's
 * single requestParams, always including platform=Android, and then sends. xUtils later calls the
 * anonymous RequestCallBack, which wraps the result in Response and forwards it to the caller's
 * ICallback. onStart and onFailure pass straight through. onSuccess either builds domain objects
 * from the data field and calls onDataSuccess, or calls onDataError when Response reports failure.
 * Parameters accumulate on the shared requestParams, so a second call on the same instance also
 * sends the first call's parameters.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.BrandInfo;
import com.milaren.kuaidian.domains.DistributeDetailInfo;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.domains.StaffSplInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; all request state lives in the BaseTask fields set up by its
 * constructor.
 */
public class UnionOpenStoreTask extends BaseTask{

	/**
	 * 获取品牌信息
	 * @param callback
	 */
	public void getBrandInfo(final ICallback callback) {
		requestParams.addQueryStringParameter("platform", "Android");
		// send returns at once; the callback methods below run later, when xUtils delivers the
		// start, the result or the failure.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-service.example/Supplier/get_brand_info", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// A null callback is allowed, because every forwarding step checks for it;
						// the request still goes out, but its outcome is dropped.
						if(callback != null ){
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Response wraps the raw body, and its isSuccess, hasKey and getJsonObject
						// decide the branch below.
						Response response = new Response(responseInfo);
						JSONObject jsonObject;
						if (callback != null) {
							if (response.isSuccess()) {
                                try {
                                    // If data is missing, neither onDataSuccess nor onDataError
                                    // runs, so the caller sees onStart with no closing call.
                                    if (response.hasKey("data")) {
                                        jsonObject = response.getJsonObject("data");
                                        // The BrandInfo built from the data object is handed over
                                        // as a plain Object, so callers cast it back to BrandInfo.
                                        BrandInfo brandInfo = new BrandInfo(jsonObject);
                                        callback.onDataSuccess(brandInfo);
                                    }
                                } catch (JSONException e) {
                                    // A JSONException while reading data is only printed; the
                                    // callback again gets no closing call.
                                    e.printStackTrace();
                                }
                            } else {
								// On a failed isSuccess the whole Response is passed on, so the
								// caller can inspect it.
								callback.onDataError(response);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(callback != null ){
							// Transport-level failure: the xUtils HttpException and message pass
							// through untouched, and no Response is built.
							callback.onFailure(error, msg);
						}
					}
				});
	}

	/**
	 * 新增或者更新品牌资料信息
	 * @param brandInfo
	 * @param callback
	 */
	public void addOrUpdateBrandInfo(BrandInfo brandInfo ,final ICallback callback){
		// brandInfo must be non-null, since calling a getter on null throws before any request is
		// sent; each getter's value becomes a query parameter.
		requestParams.addQueryStringParameter("name", brandInfo.getName());
		requestParams.addQueryStringParameter("pic", brandInfo.getPic());
		requestParams.addQueryStringParameter("summary", brandInfo.getSummary());
		requestParams.addQueryStringParameter("propaganda", brandInfo.getPropaganda());
		requestParams.addQueryStringParameter("tel", brandInfo.getTel());
		requestParams.addQueryStringParameter("platform", "Android");
		// The brand fields travel as query-string parameters of a GET, not in a request body.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-service.example/Supplier/add_or_update_brand_info", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if(callback != null ){
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Response response = new Response(responseInfo);
						if (callback != null) {
							if (response.isSuccess()) {
								// Unlike getBrandInfo, success carries the Response itself,
								// because nothing is parsed from it here.
								callback.onDataSuccess(response);
							} else {
								callback.onDataError(response);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(callback != null ){
							callback.onFailure(error, msg);
						}
					}
		});
	}

	/**
	 * 获取供应商统计界面列表展示
	 * @param page
	 * @param pageSize
	 * @param callback
	 */
	public void getStaffSplList(int page , int pageSize,final ICallback callback){
		requestParams.addQueryStringParameter("platform", "Android");
		// Paging values become strings by concatenation, with no range check; e.g. page 2 and
		// pageSize 20 go out as page=2 and page_size=20.
		requestParams.addQueryStringParameter("page","" + page);
		requestParams.addQueryStringParameter("page_size","" + pageSize);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-service.example/Supplier/get_spl_order_stat_list", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if(callback != null ){
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Response response = new Response(responseInfo);
						JSONObject jsonObject;
						if (callback != null) {
							if (response.isSuccess()) {
                                try {
                                    if (response.hasKey("data")) {
                                        // The list is created only once data exists, so an empty
                                        // data array still reaches onDataSuccess as an empty list.
                                        ArrayList<StaffSplInfo> staffSplInfoList = new ArrayList<StaffSplInfo>();
                                        JSONArray jsonArray = response.getJsonArray("data");
                                        // Each array element becomes one StaffSplInfo, kept in the
                                        // same order; e.g. a data array of three objects yields a
                                        // list of size 3.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // getJSONObject throws if an element is not an object;
                                            // the catch below then abandons the whole list.
                                            jsonObject = jsonArray.getJSONObject(i);
                                            StaffSplInfo staffSplInfo = new StaffSplInfo(jsonObject);
                                            staffSplInfoList.add(staffSplInfo);
                                        }
                                        // The ArrayList<StaffSplInfo> arrives as Object, so
                                        // callers cast it back.
                                        callback.onDataSuccess(staffSplInfoList);
                                    }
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
	 * 获取供应商共享单列表
	 * @param page
	 * @param pageSize
	 * @param callback
	 */
	public void getSplOrderList(int page , int pageSize,final ICallback callback){
		requestParams.addQueryStringParameter("platform", "Android");
		requestParams.addQueryStringParameter("page","" + page);
		requestParams.addQueryStringParameter("page_size","" + pageSize);
		// Uses the same paging scheme as getStaffSplList, but against the Distributor path, and
		// each element becomes a DistributeDetailInfo.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-service.example/Distributor/get_spl_order_list", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if(callback != null ){
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Response response = new Response(responseInfo);
						JSONObject jsonObject;
						if (callback != null) {
							if (response.isSuccess()) {
                                try {
                                    if (response.hasKey("data")) {
                                        ArrayList<DistributeDetailInfo> distributeDetailInfoList = new ArrayList<DistributeDetailInfo>();
                                        JSONArray jsonArray = response.getJsonArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // A non-object element throws here; the partial list
                                            // is discarded and no callback is called.
                                            jsonObject = jsonArray.getJSONObject(i);
                                            DistributeDetailInfo distributeDetailInfo = new DistributeDetailInfo(jsonObject);
                                            distributeDetailInfoList.add(distributeDetailInfo);
                                        }
                                        callback.onDataSuccess(distributeDetailInfoList);
                                    }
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
	 * 获取供应商员工邀请信息
	 * @param callback
	 */
	public void getInvitationStaffInfo( final ICallback callback){
		requestParams.addQueryStringParameter("platform", "Android");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-service.example/Supplier/get_supplier_share_info", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if(callback != null ){
							callback.onStart();
						}
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Response response = new Response(responseInfo);
						JSONObject jsonObject;
						if (callback != null) {
							if (response.isSuccess()) {
                                // hasKey is checked outside the try here, but the effect matches
                                // getBrandInfo: missing data or a JSONException both end without
                                // onDataSuccess or onDataError.
                                if (response.hasKey("data")) {
                                    try {
                                        jsonObject = response.getJsonObject("data");
                                        // The parsed InvitationShareInfo is the Object passed to
                                        // onDataSuccess.
                                        InvitationShareInfo invitationInfo = new InvitationShareInfo(jsonObject);
                                        callback.onDataSuccess(invitationInfo);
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
     * Sends username unchanged to set_employee_for_supplier. On success, onDataSuccess receives
     * the raw ResponseInfo, not the wrapped Response.
     */
    public void setAsCompanyEmployee( String username, final ICallback callback) {
        requestParams.addQueryStringParameter("username", username);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.shop-service.example/Supplier/set_employee_for_supplier",
				requestParams, new RequestCallBack<String>() {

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
                                // Callers get a ResponseInfo<String> here, so casting it to
                                // Response, as after addOrUpdateBrandInfo, would fail.
                                callback.onDataSuccess(responseInfo);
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
     * Mirrors setAsCompanyEmployee against cancel_employee_for_supplier, with the same parameters
     * and the same callback shapes.
     */
    public void unsetFromCompanyEmployee( String username, final ICallback callback) {
        requestParams.addQueryStringParameter("username", username);
        requestParams.addQueryStringParameter("platform", "Android");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "https://api.shop-service.example/Supplier/cancel_employee_for_supplier",
                requestParams, new RequestCallBack<String>() {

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
                                // Success again passes the raw ResponseInfo, while errors still
                                // get the wrapped Response.
                                callback.onDataSuccess(responseInfo);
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
