package com.milaren.kuaidian;

/**
 * 融云的事件监听. Set up once the IM connection has succeeded.
 */
public class RongCloudEvent {

    private static RongCloudEvent mRongCloudInstance;

    public static RongCloudEvent getInstance() {
        if (mRongCloudInstance == null) {
            mRongCloudInstance = new RongCloudEvent();
        }
        return mRongCloudInstance;
    }

    /**
     * 连接成功后设置的监听. The IM service used here reports nothing after connecting, so there is
     * no listener to register.
     */
    public void setOtherListener() {
    }
}
