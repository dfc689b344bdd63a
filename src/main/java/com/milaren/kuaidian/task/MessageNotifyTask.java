/*
 * Fetches a paged message list and records that a message has been read. Both methods add their
 * parameters to the inherited requestParams, send them through httpUtils, and pass the reply to
 * onSuccess, which wraps it in a Response before calling the caller's ICallback. The list call
 * sends query-string parameters over GET, while the read record sends body parameters over POST. A
 * null callback still lets the request go out but drops every event.
 */
package com.milaren.kuaidian.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.milaren.kuaidian.domains.MessageInfo;
import com.milaren.kuaidian.task.base.BaseTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知api任务类
 */
public class MessageNotifyTask extends BaseTask {

    /**
     * 获取消息列表
     */
    public void getMessageListByGet(int page,int pageSize,final ICallback callback){
        requestParams.addQueryStringParameter("platform","Android");
        // The ints are converted by string concatenation, so page 1 and pageSize 10 send page=1
        // and page_size=10.
        requestParams.addQueryStringParameter("page",""+page);
        requestParams.addQueryStringParameter("page_size",""+pageSize);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.store.example/bulletin/get_bulletin_list", requestParams, new RequestCallBack<String>() {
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
                        // A successful reply without a data key triggers nothing further on the
                        // callback.
                        if (response.hasKey("data")) {
                            ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
                            JSONArray jsonArray = response.getJsonArray("data");
                            // Each message is parsed in its own try, so a malformed one is logged
                            // and left out while the others are delivered as
                            // ArrayList<MessageInfo>.
                            for (int i=0;i<jsonArray.length();i++){
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    MessageInfo messageInfo = new MessageInfo(jsonObject);
                                    list.add(messageInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onDataSuccess(list);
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
     * 添加已读记录
     */
    public void addMessageReadTimeByPost(String messageId,final ICallback callback){
        // These parameters go in the request body to match the POST below, unlike the query string
        // used by the list call.
        requestParams.addBodyParameter("platform","Android");
        // The message is identified only by its id; no time value is sent from the client.
        requestParams.addBodyParameter("id",messageId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.store.example/bulletin/add_bulletin_log", requestParams, new RequestCallBack<String>() {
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
                    // Success delivers the Response itself, because there is no data to parse.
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
