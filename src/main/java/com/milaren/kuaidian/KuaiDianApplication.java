/*
 * Holds process-wide state. On start it stores itself in a static field, creates the shared
 * PersistentCookieStore and initializes the ImageLoader singleton. Screens register and unregister
 * themselves through addActivity and removeActivity, and clearAllActivity or exit finishes every
 * registered Activity in one call. The static getters work only after onCreate has run.
 */
package com.milaren.kuaidian;

import android.app.Activity;
import android.app.Application;

import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存打开的 Activity、全局 Cookie 存储，并初始化图片加载
 */
public class KuaiDianApplication extends Application {

    /**
     * Null until the platform runs onCreate, so getInstance and getPersistentCookieStore must not
     * be called before then.
     */
    private static KuaiDianApplication instance;

    /**
     * 全局共享的 Cookie 存储，所有网络请求都使用它
     */
    public static PersistentCookieStore persistentCookieStore;

    /**
     * Keeps screens in the order they were added and allows duplicates; removeActivity drops only
     * the first matching entry.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        persistentCookieStore = new PersistentCookieStore(getApplicationContext());
        initImageLoader();
    }

    public static KuaiDianApplication getInstance() {
        return instance;
    }

    public static PersistentCookieStore getPersistentCookieStore() {
        // Rebuilds the store if the field was cleared; this reads instance, so onCreate must
        // already have run.
        if (persistentCookieStore == null) {
            persistentCookieStore = new PersistentCookieStore(instance.getApplicationContext());
        }
        return persistentCookieStore;
    }

    private void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 单例可能已用旧的 Context 初始化过（如应用被重新创建），先销毁再用当前配置初始化
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的 Activity
     */
    public void clearAllActivity() {
        // finish() 会回调 removeActivity，所以遍历副本
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 退出应用：关闭所有 Activity
     */
    public void exit() {
        clearAllActivity();
    }
}
