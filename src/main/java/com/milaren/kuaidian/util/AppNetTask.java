/*
 * Sends one HTTP request through xUtils HttpUtils and acts as its own callback, turning the result
 * into a Response and passing it to an AppNetTaskCallback. A caller sets the URI and params, the
 * method and the display flags, then calls start or startAtTest. start uses the production base
 * address with the shared persistent cookie store. startAtTest uses the test base address with a
 * Cookie header read from preferences. Both add a platform parameter, log the full address and
 * pass this object to send, so xUtils then drives onStart, onLoading and then onSuccess or
 * onFailure, which show or dismiss a dialog and toasts according to the flags.
 */
package com.milaren.kuaidian.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通过URL访问后台服务器的request请求 TODO:网络访问的线程安全性
 * 
 * @deprecated
 */
@Deprecated
public class AppNetTask extends RequestCallBack<Object> {

	
	/**
	 * Replaced with a new instance on every start call; onSuccess reads its client to pass to the
	 * callback.
	 */
	private HttpUtils httpUtils;
	private Dialog tipDialog;
	private boolean showDialog;
	private boolean postRequest;
	/**
	 * showMessage is a master switch: a success toast needs both it and showSuccessMessage, and a
	 * failure toast needs both it and showFailMessage.
	 */
	private boolean showMessage = true;// 默认播放消息提示
	private boolean showSuccessMessage = false;// 默认不播放success消息
	private boolean showFailMessage = true;// 默认播放失败信息提示
	private String loadingMessage = "请稍等...";
	private AppNetTaskCallback callback;
	private String requestUri;
	/**
	 * Must be set through setRequestUriAndParams before either start method, because both append
	 * the URI to the base address and add the platform parameter to these params.
	 */
	private RequestParams requestParams;
	private Context context;

	public AppNetTask(Context context) {
		this.context = context;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public boolean isPostRequest() {
		return postRequest;
	}

	public void setPostRequest(boolean postRequest) {
		this.postRequest = postRequest;
	}

	public String getLoadingMessage() {
		return loadingMessage;
	}

	public void setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
	}

	public boolean isShowMessage() {
		return showMessage;
	}

	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	public boolean isShowSuccessMessage() {
		return showSuccessMessage;
	}

	public void setShowSuccessMessage(boolean showSuccessMessage) {
		this.showSuccessMessage = showSuccessMessage;
	}

	public boolean isShowFailMessage() {
		return showFailMessage;
	}

	public void setShowFailMessage(boolean showFailMessage) {
		this.showFailMessage = showFailMessage;
	}

	/**
	 * @param requestUri
	 *            :the uri of task
	 * @param requestParams
	 *            :the params of task
	 */
	public void setRequestUriAndParams(String requestUri,
			RequestParams requestParams) {
		this.requestUri = requestUri;
		this.requestParams = requestParams;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public void setHttpUtils(HttpUtils httpUtils) {
		this.httpUtils = httpUtils;
	}

	public void setAppNetTaskCallback(AppNetTaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * 网络访问处理接口
	 */
	public static interface AppNetTaskCallback {
		/**
		 * Receives the parsed Response, or null when no ResponseInfo arrived, plus the client used
		 * for the call.
		 */
		public void onTaskFinish(Response response, DefaultHttpClient client);
	}

	/**
	 * 使用测试服务器地址访问网络
	 */
	public void startAtTest() {
		// With no network, only a long toast appears: no request is sent, and neither the dialog
		// nor the callback is touched.
		if (NetworkUtils.isNetworkAvailable(context)) {
			httpUtils = new HttpUtils();
			if (requestParams != null) {
				requestParams.addHeader("Cookie", PreferenceUtils
						.getString(context, "Cookie", null, ConstantUtils.APP_PREF));
			}
			String requestAddress = "https://api.shop-test.example"
					+ requestUri;
			if (isPostRequest()) {
				requestParams.addBodyParameter("platform", "Android");
				Log.i("post request:", requestAddress);
				httpUtils.send(HttpRequest.HttpMethod.POST, requestAddress, requestParams,
						this);
			} else {
				requestParams.addQueryStringParameter("platform", "Android");
				// GET responses may be served from the HttpUtils cache for 1000 ms here, against
				// 5000 ms in start.
				httpUtils.configCurrentHttpCacheExpiry(1000 * 1);
				Log.i("get request:", requestAddress + generateGetParamsString(requestParams));
				httpUtils.send(HttpRequest.HttpMethod.GET, requestAddress, requestParams,
						this);
			}
		} else {
			Toast.makeText(context, "网络不可用，请设置网络",
					Toast.LENGTH_LONG).show();
		}
	}

	public String generatePostParamsString(List<NameValuePair> paramsList) {
		StringBuilder stringBuilder = new StringBuilder();
		return stringBuilder.toString();
	}

	/**
	 * Rebuilds the query string for logging only. With pairs a=1 and b=2 the builder holds
	 * "?a=1&b=2&", and the trailing character is cut to give "?a=1&b=2"; null params give an empty
	 * string.
	 */
	public String generateGetParamsString(RequestParams requestParams) {
		StringBuilder stringBuilder = new StringBuilder();
		String result = "";
		if (requestParams != null) {
			List<NameValuePair> paramsList = requestParams
					.getQueryStringParams();
			stringBuilder.append("?");
			if (paramsList != null) {
				for (NameValuePair nameValuePair : paramsList) {
					stringBuilder.append(nameValuePair.getName()).append("=")
							.append(nameValuePair.getValue()).append("&");
				}
			}
			// With no pairs, the deleted character is the '?' itself, so the result is empty
			// rather than a lone '?'.
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			result = stringBuilder.toString();
		}
		return result;
	}

	/**
	 * 开始访问网络
	 */
	public void start() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			httpUtils = new HttpUtils();
			// Prefers the application-wide store so cookies are shared across tasks; when that
			// static field is null, a new store is built on the application context.
			PersistentCookieStore cookieStore = KuaiDianApplication.persistentCookieStore;
			if (cookieStore == null) {
				cookieStore = new PersistentCookieStore(KuaiDianApplication
						.getInstance().getApplicationContext());
			}
			if (cookieStore != null) {
				httpUtils.configCookieStore(cookieStore);
			}
			String requestAddress = "https://api.shop.example"
					+ requestUri;
			if (isPostRequest()) {
				Log.i("post request:", requestAddress);
				requestParams.addBodyParameter("platform", "Android");
				httpUtils.send(HttpRequest.HttpMethod.POST, requestAddress, requestParams,
						this);
			} else {
				requestParams.addQueryStringParameter("platform", "Android");
				httpUtils.configCurrentHttpCacheExpiry(1000 * 5);
				Log.i("get request:", requestAddress + generateGetParamsString(requestParams));
				httpUtils.send(HttpRequest.HttpMethod.GET, requestAddress, requestParams,
						this);
			}
		} else {
			Toast.makeText(context, "网络不可用，请设置网络",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStart() {
		// Created per request and kept in tipDialog so onSuccess or onFailure can dismiss it.
		if (isShowDialog()) {
			// 5: progress style
			tipDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE, "");
			tipDialog.show();
		}

		super.onStart();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Re-shows the dialog on each progress update, relying on onStart having set tipDialog.
		if (isShowDialog()) {
			tipDialog.show();
		}
		super.onLoading(total, current, isUploading);

	}

	@Override
	public void onSuccess(ResponseInfo<Object> responseInfo) {
		// Dismisses only when the dialog exists and is still on screen, then drops the reference
		// so it is not dismissed twice.
		if (tipDialog != null && isShowDialog() && tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		if (responseInfo != null) {
			Log.i("result=",responseInfo.result.toString());
			Response response = new Response(responseInfo);
			String messageInfo = response.getMessage();
			// Both outcomes reach the callback with the response and the underlying client; they
			// differ only in which flag allows the toast.
			if (response.isSuccess()) {
				if (isShowMessage() && isShowSuccessMessage()
						&& messageInfo != null) {
					Toast.makeText(context, messageInfo, Toast.LENGTH_LONG)
							.show();
				}
				if (callback != null) {
					callback.onTaskFinish(response, (DefaultHttpClient) httpUtils
							.getHttpClient());
				}
			} else {
				if (isShowMessage() && isShowFailMessage()
						&& messageInfo != null) {
					Toast.makeText(context, messageInfo, Toast.LENGTH_LONG)
							.show();
				}
				if (callback != null) {
					callback.onTaskFinish(response, (DefaultHttpClient) httpUtils
							.getHttpClient());
				}
			}
		} else {
			// Without a ResponseInfo the callback still runs, with both arguments null, so
			// callbacks must handle nulls.
			if (callback != null) {
				callback.onTaskFinish(null, null);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// A transport failure closes the dialog and shows its message like a server failure; the
		// callback is not called.
		if (tipDialog != null && isShowDialog() && tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		if (isShowMessage() && isShowFailMessage() && msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

}
