// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class ResponseInfo<T> {
    /**
     * Only headers are exposed; xUtils's ResponseInfo also carries the status code, reason phrase
     * and content details.
     */
    private final HttpResponse response;
    /** 响应体文本（UTF-8），不为 null */
    public T result;
    /** 结果来自 GET 缓存时为 true（此时没有响应头） */
    public final boolean resultFormCache;

    public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
        this.response = response;
        this.result = result;
        this.resultFormCache = resultFormCache;
    }

    public Header[] getAllHeaders() {
        return response == null ? null : response.getAllHeaders();
    }

    public Header[] getHeaders(String name) {
        return response == null ? null : response.getHeaders(name);
    }

    public Header getFirstHeader(String name) {
        return response == null ? null : response.getFirstHeader(name);
    }

    public Header getLastHeader(String name) {
        return response == null ? null : response.getLastHeader(name);
    }
}
