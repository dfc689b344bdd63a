// Stand-in for the RongCloud IM kit (io.rong.imkit), which no registry serves: a connection that needs no init
// and no network.
package io.rong.imkit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

public class RongIM {
    private static final RongIM instance = new RongIM();

    /**
     * 在主线程回调：token 为空时 onTokenIncorrect()，否则 onSuccess(用户 id)。
     * 用户 id 取 token 中第一个 ':' 之前的部分（没有 ':' 时为整个 token）。
     */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    int end = token.indexOf(':');
                    callback.onSuccess(end < 0 ? token : token.substring(0, end));
                }
            }
        });
        return instance;
    }
}
