/*
 * Image helpers: creating a badge view on a target view, rendering a QR code bitmap with ZXing and
 * an optional logo in its center, and saving a bitmap as PNG. Saved files go in a folder named
 * after the package under external storage, with optional toasts for the result.
 * getSavedBitmapPath is the same save without toasts.
 */
package com.milaren.kuaidian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.widget.BadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：红点提示、二维码生成、图片保存
 */
public class ImageUtils {

    /**
     * 在目标视图右上角创建一个红点提示，默认隐藏
     *
     * @param context 上下文
     * @param target  目标视图，必须已有父容器
     * @return 红点视图
     */
    public static BadgeView createBadgeView(Context context, View target) {
        return new BadgeView(context, target);
    }

    /**
     * 生成二维码图片，中间画上logo
     *
     * @param content 二维码内容
     * @param width   宽度
     * @param height  高度
     * @param logo    中间的logo，可以为null
     * @return 二维码图片，生成失败返回null
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 高容错率，中间被logo遮住仍可识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Asks for a quiet zone of one module around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major pixel array at index y*width+x: set modules become opaque black, all
            // others opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // logo占二维码宽高的五分之一，居中
                int logoW = width / 5;
                int logoH = height / 5;
                int left = (width - logoW) / 2;
                int top = (height - logoH) / 2;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把图片以PNG保存到SD卡的 包名/名称.png
     *
     * @param bitmap      图片
     * @param context     上下文
     * @param name        文件名（不含扩展名）
     * @param isShowToast 是否提示保存结果
     * @return 保存的路径，失败返回null
     */
    public static String saveBitmap2SdCard(Bitmap bitmap, Context context, String name, boolean isShowToast) {
        // The target path is the external storage root, then the package name, then name.png. The
        // result of mkdirs is ignored, and an existing file with that name is overwritten.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName());
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // A failure to open or write the file returns null, with an error toast when
            // isShowToast is set.
            e.printStackTrace();
            if (isShowToast) {
                Toast.makeText(context, R.string.sd_card_error, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        if (isShowToast) {
            // The success toast is shown only after the stream has been flushed and closed.
            Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
        }
        return file.getAbsolutePath();
    }

    /**
     * 不提示地保存图片并返回路径，用于分享
     *
     * @param bitmap  图片
     * @param context 上下文
     * @param name    文件名（不含扩展名）
     * @return 保存的路径，失败返回null
     */
    public static String getSavedBitmapPath(Bitmap bitmap, Context context, String name) {
        // Writes to the same path that saveBitmap2SdCard uses for the same name, so each call
        // overwrites the earlier file.
        return saveBitmap2SdCard(bitmap, context, name, false);
    }
}
