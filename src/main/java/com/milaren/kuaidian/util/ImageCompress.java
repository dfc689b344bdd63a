/*
 * Decodes drawable resources at a reduced size to save memory. The work takes two passes: a
 * bounds-only decode reads the image size, calculateInSampleSize picks a power-of-two sample
 * factor, and a second decode loads the pixels. The single instance is created on the first
 * getInstance call and holds no state.
 */
package com.milaren.kuaidian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片压缩：按需要的宽高计算采样率解码资源图片，避免大图占用过多内存
 */
public class ImageCompress {

    private static ImageCompress instance;

    private ImageCompress() {
    }

    public static ImageCompress getInstance() {
        if (instance == null) {
            instance = new ImageCompress();
        }
        return instance;
    }

    /**
     * 按需要的宽高压缩解码资源图片
     *
     * @param context     上下文
     * @param drawableRes 图片资源ID
     * @param reqWidth    需要的宽度
     * @param reqHeight   需要的高度
     * @return 压缩后的图片
     */
    public Drawable getCompressFromId(Context context, int drawableRes, int reqWidth, int reqHeight) {
        // 先只读取图片的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Cleared so that the second decode actually loads the pixels.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 计算采样率：取2的幂，使解码后的宽高都不小于需要的宽高
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For example, a 2000x1000 image with a request of 400x200 has halves of 1000x500. Factor
        // 1 gives 1000 and 500, so it doubles to 2; factor 2 gives 500 and 250, so it doubles to
        // 4; factor 4 gives 250 < 400 and the loop stops. The result is 4, which decodes to
        // 500x250.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
