/*
 * Sets up the HTTP plumbing every task inherits: an xUtils HttpUtils, its underlying client, a
 * cookie store and one RequestParams that subclasses fill before sending.
 */
package com.milaren.kuaidian.task.base;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;

import org.apache.http.impl.client.DefaultHttpClient;

public class BaseTask {
    protected HttpUtils httpUtils;
    protected DefaultHttpClient httpClient;
    protected RequestParams requestParams;
	protected PersistentCookieStore persistentCookieStore;

	public BaseTask() {
		httpUtils = new HttpUtils();
		httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
		// Reuses the application-wide cookie store when one is set, and otherwise falls back to a
		// new one built from the application context.
		persistentCookieStore = KuaiDianApplication.persistentCookieStore;
		if (persistentCookieStore == null) {
			persistentCookieStore = new PersistentCookieStore(KuaiDianApplication.getInstance().getApplicationContext());
		}
		if (persistentCookieStore != null) {
			httpUtils.configCookieStore(persistentCookieStore);
		}
		//http缓存有效期设为1秒，避免请求直接读到旧的缓存结果
		httpUtils.configCurrentHttpCacheExpiry(1000);
		requestParams = new RequestParams();
	}
	
}
