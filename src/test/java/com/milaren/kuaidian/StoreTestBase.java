package com.milaren.kuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milaren.kuaidian.domains.FreightInfo;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.ShopTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * My Store screens on a phone of 360 × 800 dp. Each test starts from a new shop owner whose shop,
 * categories and goods are made through the app's own tasks, so no test depends on the seed shop;
 * pictures are made by the test and handed over as camera, album and crop results.
 */
@Config(qualifiers = "w360dp-h800dp")
public abstract class StoreTestBase extends ScreenTestBase {
    /** The crop request answered last by {@link #answerCrop}. */
    protected static Intent lastCrop;

    @Before
    public void mediaStore() {
        MediaStoreStandIn.install();
    }

    /**
     * Registers a new account (SMS code read from the server), names its shop if shopName is not null
     * (Alipay, WeChat and bank payment on; registering has opened the account's session), and logs in
     * as the app does.
     */
    protected static String newOwner(String shopName) {
        String phone = Accounts.register(Accounts.freshPhone(), PASSWORD, "");
        if (shopName != null) {
            ShopInfo shop = new ShopInfo();
            shop.setShopName(shopName);
            shop.setAliTag(1);
            shop.setWeixinTag(1);
            shop.setBankTag(1);
            call(callback -> new ShopTask().editShopByPost(shop, callback));
        }
        login(phone, PASSWORD);
        return phone;
    }

    /** Adds own goods (freight 0, one image) in the given category; returns the server's id. */
    protected static String addGoods(String phone, String name, String price, String categoryId, boolean onSale) {
        return addGoods(phone, name, price, 0, categoryId, onSale);
    }

    protected static String addGoods(String phone, String name, String price, double freight, String categoryId,
                                     boolean onSale, String... images) {
        ProductDetailInfo info = new ProductDetailInfo();
        info.setName(name);
        info.setMinPrice(price);
        info.setStock("20");
        FreightInfo freightInfo = new FreightInfo();
        freightInfo.setMin(freight);
        info.setFreight(freightInfo);
        info.setIsRecommend("0");
        info.setContent("<p>" + name + "</p>");
        info.setCategoryId(categoryId);
        info.setImages(new ArrayList<>(images.length > 0 ? Arrays.asList(images)
                : Arrays.asList(server.url() + "/img/" + name.hashCode() + ".png")));
        call(callback -> new StoreGoodsTask().addGoodsByPost(info, callback));
        String id = (String) server.product(phone, name).get("id");
        if (!onSale) {
            call(callback -> new StoreGoodsTask().offShelfGoodsByGet(id, callback));
        }
        return id;
    }

    /** Adds a goods category through the app's task. */
    protected static GoodsCategoryInfo addCategory(String name) {
        return (GoodsCategoryInfo) call(callback -> new GoodsCategoryTask().addCategoryByPost(name, callback));
    }

    /** Puts a market item into the logged-in owner's store, as the market's 上架 does. */
    protected static void shelveMarketGoods(String splId) {
        call(callback -> new MarketGoodsTask().onShelfMarketGoods(splId, callback));
    }

    /** The server's upload records of one account. */
    protected static List<Map<String, Object>> uploads(String phone) {
        List<Map<String, Object>> mine = new ArrayList<>();
        Object uid = server.account(phone).get("id");
        for (Map<String, Object> upload : server.records("upload")) {
            if (uid.equals(upload.get("uid"))) {
                mine.add(upload);
            }
        }
        return mine;
    }

    /** The URL the server gave the first upload of this file (by the file's name, which the server writes with "_" for a space). */
    protected static String uploaded(String fileName) {
        for (Map<String, Object> upload : server.records("upload")) {
            if (((String) upload.get("name")).endsWith("_" + fileName.replace(' ', '_'))) {
                return (String) upload.get("url");
            }
        }
        throw new AssertionError("not uploaded: " + fileName);
    }

    /** Writes a small PNG of one colour into a folder that must exist already, as a camera or cropper does. */
    protected static File png(File file, int color) {
        return png(file, color, 8);
    }

    protected static File png(File file, int color, int side) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The content of the popup window shown last (photo, copy-link, QR or category popup). */
    protected static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        return popup.getContentView();
    }

    /** Clicks a view of the latest popup window. */
    protected static void clickInPopup(int id) {
        popup().findViewById(id).performClick();
    }

    /** The SweetAlertDialog showing now (the loading dialog is a plain Dialog). */
    protected static SweetAlertDialog sweetDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof SweetAlertDialog && shown.get(i).isShowing()) {
                return (SweetAlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** Presses the confirm button of the SweetAlertDialog on screen. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Answers the camera the screen just started: a red PNG is written where the screen asked for it. */
    protected static File answerCamera(Activity activity) {
        return answerCamera(activity, 8);
    }

    protected static File answerCamera(Activity activity, int side) {
        Intent camera = startedForResult(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED, side);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Answers the album the screen just started with a blue picture the test made: a file:// Uri
     * that the media columns (path, name, date) describe. Returns the picture.
     */
    protected static File answerAlbum(Activity activity, String displayName) {
        Intent pick = startedForResult(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = png(new File(activity.getCacheDir(), displayName), Color.BLUE);
        Uri uri = Uri.fromFile(picked);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN));
        row.setResults(new Object[][]{{picked.getAbsolutePath(), displayName, 0L}});
        shadowOf(activity.getContentResolver()).setCursor(uri, row);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return picked;
    }

    /** Answers the system crop the screen just started (kept in {@link #lastCrop}): a green PNG is its output. */
    protected static File answerCrop(Activity activity) {
        Intent crop = lastCrop = startedForResult(activity);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = png(new File(((Uri) crop.getParcelableExtra("output")).getPath()), Color.GREEN);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    /** The activity this screen started for a result last, taken off the lists of started activities. */
    private static Intent startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        return started.intent;
    }

    /** The text of one view in each row of the list (rows drawn by the list's own adapter). */
    protected static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View text = row(list, i).findViewById(id);
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** Row i as the list's adapter draws it (header and footer rows included). */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The position of the row that shows this text. */
    protected static int rowWith(ListView list, String rowText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(row(list, i)).contains(rowText)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + rowText);
    }

    /** Clicks a view inside the row that shows this text. */
    protected static void clickInRow(ListView list, String rowText, int id) {
        row(list, rowWith(list, rowText)).findViewById(id).performClick();
    }

    /** Taps the row that shows this text, as the list reports an item click. */
    protected static void tapRow(ListView list, String rowText) {
        int i = rowWith(list, rowText);
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** Lets a frame pass, so lists lay out their rows, and tells how many rows are on screen. */
    protected static int laidOut(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildCount();
    }

    /** Taps the grid's cell at this position (the cell on screen, which anchors any popup). */
    protected static void tapCell(AbsListView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        if (row instanceof TextView) {
            sb.append(((TextView) row).getText());
        } else if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(rowText(group.getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }
}
