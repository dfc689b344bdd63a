package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.FreightInfo;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.Response;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Store screens: a fresh shop owner per test (registered through the app's own tasks), pictures
 * made by the test and handed over as camera, album and crop results.
 */
public abstract class StoreTestBase extends ScreenTestBase {
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** The crop request answered last by {@link #answerAlbumAndCrop}. */
    protected static Intent lastCrop;

    @Before
    public void mountStorage() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the camera intent's file Uri is handed to the media scanner on its way out (targetSdk 22)
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        // GET answers are kept for 1 s (real time) by URL; let those of an earlier test expire
        Thread.sleep(1100);
    }

    /** Answers the media scanner's call with the Uri of the file it was given. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A phone number no other test uses. */
    protected static String freshPhone() {
        return String.format("159%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
    }

    /** Registers a new account (SMS code read from the server) and logs in as the app does. */
    protected static String newOwner(String shopName) {
        final String phone = freshPhone();
        final CommonTask task = new CommonTask();
        await(cb -> task.getSmsCodeByPost(phone, cb));
        await(cb -> task.checkSmsCodeByPost(server.smsCode(phone), cb));
        await(cb -> task.registerWithInvitationCodeByPost(phone, PASSWORD, "", cb));
        if (shopName != null) {
            ShopInfo shop = new ShopInfo();
            shop.setShopName(shopName);
            shop.setAliTag(1);
            shop.setWeixinTag(1);
            shop.setBankTag(1);
            await(cb -> new ShopTask().editShopByPost(shop, cb));
        }
        login(phone, PASSWORD);
        return phone;
    }

    /** Adds an own goods item (on sale) through the app's task; categoryId may be null. */
    protected static void addGoods(String name, String categoryId) {
        ProductDetailInfo goods = new ProductDetailInfo();
        goods.setName(name);
        goods.setMinPrice("9.90");
        goods.setStock("5");
        goods.setFreight(new FreightInfo());
        goods.setIsRecommend("0");
        goods.setContent("<p>" + name + "</p>");
        goods.setCategoryId(categoryId);
        goods.setImages(new ArrayList<>(Arrays.asList(server.url() + "/img/" + name.hashCode() + ".png")));
        await(cb -> new StoreGoodsTask().addGoodsByPost(goods, cb));
    }

    /** Adds a goods category through the app's task; returns its id. */
    protected static String addCategory(String name) {
        return ((GoodsCategoryInfo) await(cb -> new GoodsCategoryTask().addCategoryByPost(name, cb))).getId();
    }

    interface Call {
        void send(ICallback callback);
    }

    /** Sends one request through an app task and waits for its data. */
    protected static Object await(Call call) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        call.send(new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onDataSuccess(Object obj) {
                result[0] = obj;
                done[0] = true;
            }

            @Override
            public void onDataError(Response response) {
                throw new AssertionError(response.getMessage());
            }
        });
        waitFor(() -> done[0]);
        return result[0];
    }

    /** The server's upload records of one account. */
    protected static List<Map<String, Object>> uploads(String phone) {
        List<Map<String, Object>> mine = new ArrayList<>();
        Object uid = server.account(phone).get("id");
        for (Map<String, Object> u : server.records("upload")) {
            if (uid.equals(u.get("uid"))) mine.add(u);
        }
        return mine;
    }

    /** Writes a small PNG of one colour. */
    protected static File png(File file, int color) throws Exception {
        return png(file, color, 8);
    }

    protected static File png(File file, int color, int side) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks a view of the latest popup window (photo, copy-link or QR popup). */
    protected static void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        View view = popup.getContentView().findViewById(id);
        view.performClick();
    }

    /** The SweetAlertDialog showing now (the loading dialog is a plain Dialog). */
    protected static SweetAlertDialog sweetDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof SweetAlertDialog && shown.get(i).isShowing()) return (SweetAlertDialog) shown.get(i);
        }
        throw new AssertionError("no dialog showing");
    }

    /** Answers the pending camera intent: writes a picture where the screen asked for it. */
    protected static File answerCamera(Activity activity) throws Exception {
        return answerCamera(activity, 8);
    }

    protected static File answerCamera(Activity activity, int side) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED, side);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Answers the pending album pick with a picture the test made (the media store row the screen
     * looks up), then the crop the screen starts next; returns the cropped file.
     */
    protected static File answerAlbumAndCrop(Activity activity, String displayName) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), displayName), Color.BLUE);
        Uri uri = Uri.fromFile(picked);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN));
        row.setResults(new Object[][]{{picked.getAbsolutePath(), displayName, 0L}});
        shadowOf(activity.getContentResolver()).setCursor(uri, row);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent crop = lastCrop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = png(new File(((Uri) crop.getParcelableExtra("output")).getPath()), Color.GREEN);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    private static void assertEquals(Object expected, Object actual) {
        org.junit.Assert.assertEquals(expected, actual);
    }
}
