// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the query, body, file and header parameters of one request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    // 同名参数按添加顺序全部保留
    private List<NameValuePair> queryStringParams;
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final LinkedHashMap<String, Object[]> fileParams = new LinkedHashMap<String, Object[]>();
    private final List<Header> headers = new ArrayList<Header>();

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) {
            queryStringParams = new ArrayList<NameValuePair>();
        }
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        fileParams.put(key, new Object[]{file, mimeType});
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /** 没有添加过查询参数时返回 null */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * 请求体：有文件参数时为 multipart/form-data（先文本参数，再文件），
     * 否则为 UTF-8 的 x-www-form-urlencoded；都没有时为 null。
     */
    public HttpEntity getEntity() throws IOException {
        if (fileParams.isEmpty()) {
            return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, "UTF-8");
        }
        String boundary = "----xutils" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair param : bodyParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, Object[]> entry : fileParams.entrySet()) {
            File file = (File) entry.getValue()[0];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + entry.getValue()[1]
                    + "\r\n\r\n").getBytes("UTF-8"));
            // Each file is read fully into memory when the entity is built, whereas xUtils streams
            // files through a multipart entity while the request is sent.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }
}
