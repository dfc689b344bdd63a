// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the handle HttpUtils.send returns (no caller uses it).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
