package com.milaren.kuaidian.ui.activities.mystore;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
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

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Goods screens start from a new shop owner whose goods are made through the app's own tasks, so
 * no test depends on the seed shop or on another test.
 */
abstract class GoodsTestBase extends ScreenTestBase {
    private static int serial;

    /** Registers a new account (SMS code from the server), then logs in as the app does. */
    protected static String newOwner() {
        final String phone = String.format("166%08d", (System.currentTimeMillis() / 100 + serial++) % 100000000);
        final CommonTask task = new CommonTask();
        await(cb -> task.getSmsCodeByPost(phone, cb));
        await(cb -> task.checkSmsCodeByPost(server.smsCode(phone), cb));
        await(cb -> task.registerWithInvitationCodeByPost(phone, PASSWORD, "", cb));
        login(phone, PASSWORD);
        return phone;
    }

    /** Adds own goods (freight 0, one image) in the given category; returns the server's id. */
    protected static String addGoods(String phone, String name, String price, String categoryId, boolean onSale) {
        ProductDetailInfo info = new ProductDetailInfo();
        info.setName(name);
        info.setMinPrice(price);
        info.setStock("20");
        info.setFreight(new FreightInfo());
        info.setIsRecommend("0");
        info.setContent("<p>" + name + "</p>");
        info.setCategoryId(categoryId);
        info.setImages(new ArrayList<>(Arrays.asList(server.url() + "/img/" + name.hashCode() + ".png")));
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

    /** Clicks a view inside the row that shows this text. */
    protected static void clickInRow(ListView list, String rowText, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (rowText(row).contains(rowText)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + rowText);
    }

    /** Taps the row that shows this text, as the list reports an item click. */
    protected static void tapRow(ListView list, String rowText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (rowText(row).contains(rowText)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + rowText);
    }

    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        if (row instanceof TextView) {
            sb.append(((TextView) row).getText());
        } else if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(rowText(group.getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    /** Presses the confirm button of the SweetAlertDialog on screen. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.milaren.kuaidian.R.id.confirm_button).performClick();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
