package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.FreightInfo;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Goods screens on a phone of 360 × 800 dp. Each test starts from a new shop owner whose goods are
 * made through the app's own tasks, so no test depends on the seed shop or on another test.
 */
@Config(qualifiers = "w360dp-h800dp")
abstract class GoodsTestBase extends ScreenTestBase {
    private static int serial;

    /**
     * The device's media store, as far as a camera intent needs it: on SDK 30+ the platform has a
     * file:// EXTRA_OUTPUT of an old (targetSdk 22) app scanned by the media store, which answers
     * with the Uri the camera writes to; here that is the same file.
     */
    @Before
    public void mediaStore() {
        ContentProvider media = new ContentProvider() {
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
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Registers a new account (SMS code from the server), then logs in as the app does. */
    protected static String newOwner() {
        final String phone = String.format("166%08d", (System.currentTimeMillis() / 100 + serial++) % 100000000);
        final CommonTask task = new CommonTask();
        await(cb -> task.getSmsCodeByPost(phone, cb));
        await(cb -> task.checkSmsCodeByPost(server.smsCode(phone), cb));
        await(cb -> task.registerWithInvitationCodeByPost(phone, PASSWORD, "", cb));
        login(phone, PASSWORD);
        // The app's HTTP layer keeps a GET body for 1 s by URL alone: the same list URLs read just
        // before for another account must expire first.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
        await(cb -> new StoreGoodsTask().addGoodsByPost(info, cb));
        String id = (String) server.product(phone, name).get("id");
        if (!onSale) {
            await(cb -> new StoreGoodsTask().offShelfGoodsByGet(id, cb));
        }
        return id;
    }

    protected static GoodsCategoryInfo addCategory(String name) {
        return (GoodsCategoryInfo) await(cb -> new GoodsCategoryTask().addCategoryByPost(name, cb));
    }

    /** Puts a market item into the logged-in owner's store, as the market's 上架 does. */
    protected static void shelveMarketGoods(String splId) {
        await(cb -> new MarketGoodsTask().onShelfMarketGoods(splId, cb));
    }

    /** Runs one task call and waits for its success. */
    protected static Object await(Consumer<ICallback> call) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        call.accept(new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                result[0] = object;
                done[0] = true;
            }

            @Override
            public void onDataError(Response response) {
                throw new AssertionError("request failed: " + response.getMessage());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError("request failed: " + msg);
            }
        });
        waitFor(() -> done[0]);
        return result[0];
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

    /** Presses the confirm button of the SweetAlertDialog on screen. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Taps the grid's cell at this position (the cell on screen, which anchors any popup). */
    protected static void tapCell(AbsListView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    /** The content of the popup window shown last (photo or category chooser). */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Answers the camera the screen just started: a small PNG is written where the screen asked the
     * photo to go, and the camera returns OK. Returns that file's path.
     */
    protected static String answerCamera(Activity activity) {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(out.getPath()), Color.RED);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return out.getPath();
    }

    /**
     * Answers the album the screen just started with a picture the test made: a file:// Uri that the
     * media columns (path, name, date) describe.
     */
    protected static void answerAlbum(Activity activity, String name) {
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picture = new File(activity.getCacheDir(), name);
        writePng(picture, Color.BLUE);
        Uri uri = Uri.fromFile(picture);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN));
        cursor.setResults(new Object[][]{{picture.getPath(), name, 0L}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Answers the system crop the screen just started: the cropped PNG is written to its output. */
    protected static void answerCrop(Activity activity) {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra("output");
        writePng(new File(out.getPath()), Color.GREEN);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The URL the server gave the first upload of this file (by the file's name). */
    protected static String uploaded(String fileName) {
        for (Map<String, Object> upload : server.records("upload")) {
            if (((String) upload.get("name")).endsWith("_" + fileName)) {
                return (String) upload.get("url");
            }
        }
        throw new AssertionError("not uploaded: " + fileName);
    }

    private static void writePng(File file, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
