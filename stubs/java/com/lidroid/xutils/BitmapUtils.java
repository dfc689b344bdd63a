// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: hands image loading on to
// universal-image-loader, with the same "stubs.server" address rewrite as HttpUtils.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public BitmapUtils configDefaultLoadingImage(int drawableResId) {
        loadingImage = drawableResId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int drawableResId) {
        loadFailedImage = drawableResId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        // The container is cast to ImageView, so any other view throws ClassCastException; xUtils
        // also accepts other views and shows the image as their background.
        ImageLoader.getInstance().displayImage(toLoaderUri(uri), (ImageView) container, options());
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
            return;
        }
        ImageLoader.getInstance().loadImage(toLoaderUri(uri), options(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The source is always reported as URI, even when universal-image-loader served
                // the image from its cache; xUtils reports MEMORY_CACHE or DISK_CACHE then.
                callBack.onLoadCompleted(container, uri, loadedImage, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri, loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
            }
        });
    }

    private DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageForEmptyUri(loadFailedImage)
                .showImageOnFail(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    // 本地绝对路径交给 UIL 时需要 file:// 前缀
    private static String toLoaderUri(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : HttpUtils.rewriteUrl(uri);
    }
}
