// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends each request with an Apache
// DefaultHttpClient on a background thread and calls back on the main thread.
// When the system property "stubs.server" is set (e.g. http://127.0.0.1:8080), every request's scheme, host
// and port are replaced by it; path and query stay.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    // 进程内共用的 GET 文本缓存：完整 URL -> {响应体, 过期时刻}
    private static final Map<String, Object[]> sHttpCache = new HashMap<String, Object[]>();

    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final HttpContext httpContext = new BasicHttpContext();
    private long currentRequestExpiry = 60 * 1000;

    public HttpUtils() {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15 * 1000);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentRequestExpiry = currRequestExpiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        // 请求在调用时组装，之后再添加到 params 的参数不影响它
        if (params.getQueryStringParams() != null) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
        }
        final HttpRequest request = new HttpRequest(method, rewriteUrl(url));
        for (Header header : params.getHeaders()) {
            request.addHeader(header);
        }
        Exception entityError = null;
        try {
            request.setEntity(params.getEntity());
        } catch (Exception e) {
            entityError = e;
        }
        final Exception error = entityError;
        final boolean cacheable = method == HttpRequest.HttpMethod.GET;
        final long expiry = currentRequestExpiry;
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own daemon thread, while xUtils runs requests on a shared thread
        // pool and lets its HttpHandler cancel them; the handle returned here is empty, so a
        // started request cannot be stopped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    if (error != null) {
                        throw error;
                    }
                    String key = request.getURI().toString();
                    if (cacheable) {
                        String cached = getCache(key);
                        if (cached != null) {
                            postSuccess(handler, callBack, new ResponseInfo<T>(null, (T) cached, true));
                            return;
                        }
                    }
                    final HttpResponse response;
                    final String body;
                    // The shared DefaultHttpClient is locked for the whole exchange, so requests
                    // from one HttpUtils run one after another; xUtils builds its client on a
                    // thread-safe connection manager, so its requests can overlap.
                    synchronized (httpClient) {
                        response = httpClient.execute(request, httpContext);
                        HttpEntity entity = response.getEntity();
                        body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                    }
                    final int status = response.getStatusLine().getStatusCode();
                    if (status >= 300) {
                        final String reason = response.getStatusLine().getReasonPhrase();
                        postFailure(handler, callBack, new HttpException(status, reason), reason);
                        return;
                    }
                    if (cacheable) {
                        synchronized (sHttpCache) {
                            sHttpCache.put(key, new Object[]{body, System.currentTimeMillis() + expiry});
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported once, after the whole body has arrived, with
                            // total and current both equal to its character count and isUploading
                            // false; xUtils reports progress while uploading and downloading.
                            callBack.onLoading(body.length(), body.length(), false);
                        }
                    });
                    postSuccess(handler, callBack, new ResponseInfo<T>(response, (T) body, false));
                } catch (Throwable e) {
                    postFailure(handler, callBack, new HttpException(e), e.getMessage());
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return new HttpHandler<T>();
    }

    private static String getCache(String key) {
        synchronized (sHttpCache) {
            Object[] item = sHttpCache.get(key);
            if (item == null || (Long) item[1] < System.currentTimeMillis()) {
                sHttpCache.remove(key);
                return null;
            }
            return (String) item[0];
        }
    }

    private static <T> void postSuccess(Handler handler, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException error,
                                    final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** 设置了 stubs.server 时，把 http(s) 地址的协议、主机和端口换成它 */
    static String rewriteUrl(String url) {
        String server = System.getProperty("stubs.server");
        if (server == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
