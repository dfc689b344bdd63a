package com.milaren.kuaidian.ui.activities.distributemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * J43 browse the market, J44 banner tap, J46/J47 shelving behind the paywall and the payment, J48 the
 * one-click import of recommended categories.
 */
public class DistributeMarketActivityTest extends ScreenTestBase {
    private static final AtomicInteger NEXT_PHONE = new AtomicInteger(new Random().nextInt(90000000));

    /** Registers a fresh (unpaid) account through the app's own requests and logs it in. */
    public static String registerAndLogin() {
        return registerAndLogin("");
    }

    public static String registerAndLogin(String invitationCode) {
        final String phone = String.format("136%08d", NEXT_PHONE.incrementAndGet());
        call(cb -> new CommonTask().getSmsCodeByPost(phone, cb));
        call(cb -> new CommonTask().checkSmsCodeByPost(server.smsCode(phone), cb));
        call(cb -> new CommonTask().registerWithInvitationCodeByPost(phone, PASSWORD, invitationCode, cb));
        loginAs(phone);
        return phone;
    }

    /**
     * Logs in, then lets GET answers that the app cached (1 s, by URL alone) for an earlier account
     * expire, so the screens read this account's data.
     */
    public static void loginAs(String phone) {
        login(phone, PASSWORD);
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs one of the app's requests and waits for its data. */
    public static Object call(Consumer<ICallback> request) {
        final Object[] result = new Object[1];
        request.accept(new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                result[0] = object;
            }

            @Override
            public void onDataError(Response response) {
                throw new AssertionError(response.getMessage());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The data rows of a list (header and footer rows left out). */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static String rowText(ListView list, int index, int id) {
        return ((TextView) row(list, index).findViewById(id)).getText().toString();
    }

    public static View row(ListView list, int index) {
        return rows(list).getView(index, null, list);
    }

    /** The payment screen the app started, once the server has answered the charge. */
    public static Intent awaitPayment() {
        Intent pay = waitForStarted();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity",
                pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"wx\""));
        return pay;
    }

    /** Hands the payment intent to the billing stand-in and its answer back to the screen that asked. */
    public static void payWithStandIn(Activity screen, Intent pay) {
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
        shadowOf(screen).receiveResult(pay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
    }

    public static Intent payResult(String result) {
        return new Intent().putExtra("pay_result", result).putExtra("error_msg", "").putExtra("extra_msg", "");
    }

    /** The latest shown dialog that holds a view with this id (the loading dialog comes and goes). */
    public static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** Waits until the screen's loading dialog has come and gone again. */
    public static void waitForLoaded() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    public static String pref(String key) {
        return PreferenceUtils.getString(RuntimeEnvironment.getApplication(), key, null, "AppPref");
    }

    private static DistributeMarketActivity openMarket(int goods) {
        DistributeMarketActivity market = start(DistributeMarketActivity.class);
        ListView list = market.findViewById(R.id.lv_content);
        waitFor(() -> rows(list).getCount() == goods);
        return market;
    }

    @Test
    public void browsesBannersCategoriesAndGoods() {
        loginAs(OWNER);
        DistributeMarketActivity market = openMarket(3);
        ListView list = market.findViewById(R.id.lv_content);
        AdapterView<?> first = market.findViewById(R.id.lv_first_category_container);
        LinearLayout second = market.findViewById(R.id.ll_second_category_container);
        ViewPager banners = market.findViewById(R.id.vp_banner);

        waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(3, first.getAdapter().getCount());
        assertEquals("今日热卖", ((com.milaren.kuaidian.domains.MarketCategoryInfo) first.getAdapter().getItem(2)).getName());
        assertEquals(3, second.getChildCount());
        // 食品 / 全部: the owner (paid) sees commissions; the nuts gift box is in the owner's store
        assertEquals("每日坚果礼盒", rowText(list, 0, R.id.tv_goods_name));
        assertEquals("售价： ¥59.00", rowText(list, 0, R.id.tv_goods_price));
        assertEquals("佣金： ¥14.00", rowText(list, 0, R.id.tv_goods_commission));
        assertEquals("下架", rowText(list, 0, R.id.tv_on_and_off_sale));
        assertEquals("黄油曲奇", rowText(list, 1, R.id.tv_goods_name));
        assertEquals("上架", rowText(list, 1, R.id.tv_on_and_off_sale));

        second.getChildAt(2).performClick(); // 饼干糕点
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("黄油曲奇", rowText(list, 0, R.id.tv_goods_name));

        first.performItemClick(null, 1, 1); // 美妆个护
        waitFor(() -> rows(list).getCount() == 2 && second.getChildCount() == 4);
        assertEquals("蚕丝补水面膜 10 片", rowText(list, 0, R.id.tv_goods_name));
        assertEquals("佣金： ¥40.00", rowText(list, 1, R.id.tv_goods_commission));

        second.getChildAt(3).performClick(); // 香水: no goods yet
        waitFor(() -> market.findViewById(R.id.message_info) != null);
        assertEquals(market.getString(R.string.distribute_market_empty_tips), text(market, R.id.message_info));
    }

    @Test
    public void bannerTapOpensItsPageUnlessItHasNoLink() {
        loginAs(OWNER);
        DistributeMarketActivity market = openMarket(3);
        ViewPager banners = market.findViewById(R.id.vp_banner);
        waitFor(() -> banners.getAdapter() != null);
        com.milaren.kuaidian.ui.adapter.BannerViewPagerAdapter adapter =
                (com.milaren.kuaidian.ui.adapter.BannerViewPagerAdapter) banners.getAdapter();
        assertEquals(2, ((ViewGroup) market.findViewById(R.id.ll_banner_indicator_container)).getChildCount());
        // the banners turn every 4 s, back to the first after the last
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(1, banners.getCurrentItem());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(0, banners.getCurrentItem());

        adapter.getView(0, null, banners).findViewById(R.id.iv_banner).performClick();
        Intent web = waitForStarted();
        assertEquals(CommonWebViewJavaScriptInteractActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("坚果节", web.getStringExtra("title"));
        assertEquals(server.url() + "/page/bulletin/1", web.getStringExtra("link"));

        // 美妆上新 has no detail URL: the tap is ignored
        adapter.getView(1, null, banners).findViewById(R.id.iv_banner).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidShelvingAsksToPayAndPaidShelvingIsDirect() {
        String phone = registerAndLogin();
        DistributeMarketActivity market = openMarket(3);
        ListView list = market.findViewById(R.id.lv_content);
        assertEquals("佣金： 未知", rowText(list, 0, R.id.tv_goods_commission));

        // 上架 while unpaid: the pay dialog, nothing shelved
        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        Dialog payDialog = dialogWith(R.id.tv_pay);
        assertTrue(payDialog.isShowing());
        assertNull(server.product(phone, "每日坚果礼盒"));

        // 微信支付: the server makes a charge, the billing stand-in answers unpaid
        int charges = server.records("charge").size();
        payDialog.findViewById(R.id.tv_pay).performClick();
        Intent pay = awaitPayment();
        assertEquals(charges + 1, server.records("charge").size());
        payWithStandIn(market, pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pref("fx_payed"));
        assertEquals("0", server.account(phone).get("fx_payed"));
        assertTrue(payDialog.isShowing());

        // a payment turned into success by the test: commissions show and shelving is direct
        payDialog.findViewById(R.id.tv_pay).performClick();
        pay = awaitPayment();
        shadowOf(market).receiveResult(pay, Activity.RESULT_OK, payResult("success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(payDialog.isShowing());
        assertEquals("1", pref("fx_payed"));
        assertEquals("佣金： ¥14.00", rowText(list, 0, R.id.tv_goods_commission));

        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        waitForToast("上架成功！");
        assertEquals("下架", rowText(list, 0, R.id.tv_on_and_off_sale));
        Map<String, Object> shelved = server.product(phone, "每日坚果礼盒");
        assertEquals("501", shelved.get("spl_product_id"));
        assertEquals("1", shelved.get("is_added"));

        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        waitForToast("下架成功！");
        assertEquals("上架", rowText(list, 0, R.id.tv_on_and_off_sale));
        assertEquals("0", shelved.get("is_added"));
    }

    @Test
    public void importDialogShelvesTheSelectedCategories() {
        String phone = registerAndLogin();
        // MyStore sets this when the store has no goods
        PreferenceUtils.setBoolean(RuntimeEnvironment.getApplication(), "isGoodsEmpty", true, "AppPref");
        DistributeMarketActivity market = openMarket(3);
        Dialog dialog = dialogWith(R.id.gv_recommend_category);
        assertTrue(dialog.isShowing());
        GridView chips = dialog.findViewById(R.id.gv_recommend_category);
        waitFor(() -> chips.getAdapter().getCount() == 5);

        // nothing selected: a hint, and the dialog stays
        dialog.findViewById(R.id.tv_select_done).performClick();
        assertEquals("您尚未选择分类哦", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        chips.performItemClick(null, 0, 0); // 坚果炒货
        chips.performItemClick(null, 2, 2); // 面膜
        chips.performItemClick(null, 3, 3); // 彩妆, then unselected again
        chips.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.tv_select_done).performClick();
        assertFalse(dialog.isShowing());
        waitForToast("上架成功");
        assertFalse(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "isGoodsEmpty", true, "AppPref"));
        assertEquals("1", server.product(phone, "每日坚果礼盒").get("is_added"));
        assertEquals("1", server.product(phone, "奶油碧根果").get("is_added"));
        assertEquals("1", server.product(phone, "蚕丝补水面膜 10 片").get("is_added"));
        assertNull(server.product(phone, "丝绒哑光口红"));
        assertNull(server.product(phone, "黄油曲奇"));
    }
}
