/*
 * Checks that the QR code screen encodes the shop URL, both before a logo is set and after a logo
 * has been uploaded, by decoding the shown bitmap with ZXing. It then drives the long-press popup.
 * Saving must write a non-empty qr_code.png in an external storage folder named after the package.
 * Sharing to Weibo must add exactly one entry to that platform's ShareSDK share history, and the
 * entry's image path must be the saved file. The share history is read before and after, so
 * entries from earlier tests don't matter.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.ShopTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class QrCodeActivityTest extends StoreTestBase {

    /**
     * EditStore opens the QR code of the shop URL, made once the logo has loaded (without a
     * logo it is made plain); a long press saves it or shares it.
     */
    @Test
    public void showsSavesAndSharesQrCode() throws Exception {
        newOwner("二维码店");
        // Writes a magenta PNG into the app cache, to be uploaded further down as the shop logo.
        File logo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png"), Color.MAGENTA);
        final ShopInfo shop = (ShopInfo) call(cb -> new ShopTask().getShopInfoByGet(cb));
        // This first screen gets the shop before any logo URL is set, so it covers the plain code.
        QrCodeActivity noLogo = start(QrCodeActivity.class, intent(QrCodeActivity.class).putExtra("shopInfo", shop));
        ImageView plain = (ImageView) noLogo.findViewById(R.id.iv_qr_code);
        // The drawable is set only after the code is made, so the test polls until the image view
        // holds one before decoding it.
        waitFor(() -> plain.getDrawable() != null);
        assertEquals(shop.getShopUrl(), decode(((BitmapDrawable) plain.getDrawable()).getBitmap()));

        // Uploads the logo through CommonTask, passing 3 as its first argument, and stores the
        // returned URL on the shop, so the EditStore intent built next carries a logo.
        shop.setLogoUrl((String) call(cb -> new CommonTask().uploadImageByPost(3, logo.getPath(), cb)));
        EditStoreActivity edit = start(EditStoreActivity.class, intent(EditStoreActivity.class).putExtra("shopInfo", shop));
        click(edit, R.id.rl_qr_code_container);
        // EditStore only records the QR intent under Robolectric, so the captured intent is
        // started by hand.
        Intent qrIntent = shadowOf(edit).getNextStartedActivity();
        QrCodeActivity activity = start(QrCodeActivity.class, qrIntent);
        assertEquals("二维码店", text(activity, R.id.tv_shop_name));
        ImageView qr = (ImageView) activity.findViewById(R.id.iv_qr_code);
        waitFor(() -> qr.getDrawable() != null);
        assertEquals(shop.getShopUrl(), decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        qr.performLongClick();
        clickInPopup(R.id.tv_save_qr_code);
        waitForToast("已保存到手机");
        // Expected path: the package name as a folder under external storage, holding qr_code.png.
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/qr_code.png");
        assertTrue(saved.length() > 0);

        List<Platform.ShareParams> weibo = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        // Remembers the history size so the new entry can be read at index before, whatever
        // earlier shares left behind.
        int before = weibo.size();
        qr.performLongClick();
        clickInPopup(R.id.tv_share_qr_code);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, chooser.getListView().getCount()); // QZone is hidden for a picture
        shadowOf(chooser).clickOnItem(0);
        waitForToast("分享成功");
        assertEquals(before + 1, weibo.size());
        assertEquals(saved.getAbsolutePath(), weibo.get(before).getImagePath());
        assertEquals("来自快店的分享", weibo.get(before).getText());
    }

    /**
     * Turns a QR bitmap back into its text. The ARGB pixels are copied with a stride equal to the
     * width (a 300×300 bitmap gives 90000 ints) into an RGBLuminanceSource. That source is
     * binarized with HybridBinarizer and read by QRCodeReader, which throws when it finds no code,
     * so an unreadable image fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
