// Stand-in for the RongCloud IM client library (io.rong.imlib), which no registry serves: the callback types of RongIM.connect.
package io.rong.imlib;

public class RongIMClient {

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static enum ErrorCode {
        UNKNOWN
    }
}
