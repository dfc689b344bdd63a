/*
 * Exercises the distribution market screen: banners, the two category levels and the goods list,
 * shelving goods behind the one-off distribution payment, and the dialog that shelves whole
 * categories for a store without goods. openMarket waits until both the goods list and the banners
 * have answered, so each test starts from the same filled state. A payment is awaited with
 * awaitPayment, and its result is either answered by a helper or injected with receiveResult. The
 * outcome is then checked both in the fx_payed preference and in the server account.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MarketCategoryInfo;
import com.milaren.kuaidian.ui.adapter.BannerViewPagerAdapter;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Browsing the market, its banners, shelving behind the paywall and paying, and the import dialog. */
public class DistributeMarketActivityTest extends DistributionScreens {

    private static DistributeMarketActivity openMarket() {
        DistributeMarketActivity market = start(DistributeMarketActivity.class);
        ListView list = view(market, R.id.lv_content);
        // Three rows, the default category's goods count, is the sign that the first list answer
        // has arrived.
        waitFor(() -> rows(list).getCount() == 3); // 食品 / 全部
        waitForAnswers(); // the banners' loading tip stands in for the list until they arrive too
        return market;
    }

    @Test
    public void browsesBannersCategoriesAndGoods() {
        login(OWNER, PASSWORD);
        DistributeMarketActivity market = openMarket();
        ListView list = view(market, R.id.lv_content);
        AdapterView<?> first = market.findViewById(R.id.lv_first_category_container);
        LinearLayout second = market.findViewById(R.id.ll_second_category_container);
        ViewPager banners = market.findViewById(R.id.vp_banner);
        // The banner adapter is set only once the banner answer arrives.
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(3, first.getAdapter().getCount());
        // The first level has three categories, the third being the hot-sales entry; the second
        // level shows 全部 plus the default category's two subcategories.
        assertEquals("今日热卖", ((MarketCategoryInfo) first.getAdapter().getItem(2)).getName());
        assertEquals(3, second.getChildCount()); // 全部 坚果炒货 饼干糕点
        // the owner has paid, and has the nuts gift box in the store
        assertEquals("每日坚果礼盒", rowText(list, 0, R.id.tv_goods_name));
        assertEquals("售价： ¥59.00", rowText(list, 0, R.id.tv_goods_price));
        assertEquals("佣金： ¥14.00", rowText(list, 0, R.id.tv_goods_commission));
        // The shelving button reads 下架 for goods already in the store and 上架 for goods not yet
        // added.
        assertEquals("下架", rowText(list, 0, R.id.tv_on_and_off_sale));
        assertEquals("上架", rowText(list, 1, R.id.tv_on_and_off_sale));

        // Picking a subcategory reloads the list with only its goods.
        second.getChildAt(2).performClick(); // 饼干糕点
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("黄油曲奇", rowText(list, 0, R.id.tv_goods_name));

        // The second first-level category reloads both the subcategory bar, now four chips, and
        // the goods list.
        first.performItemClick(null, 1, 1); // 美妆个护
        waitFor(() -> rows(list).getCount() == 2 && second.getChildCount() == 4);
        assertEquals("蚕丝补水面膜 10 片", rowText(list, 0, R.id.tv_goods_name));
        assertEquals("佣金： ¥40.00", rowText(list, 1, R.id.tv_goods_commission));

        second.getChildAt(3).performClick(); // 香水: no goods yet
        // A category without goods swaps the list for the market's empty tip.
        waitFor(() -> market.findViewById(R.id.message_info) != null);
        assertEquals(market.getString(R.string.distribute_market_empty_tips), text(market, R.id.message_info));
    }

    @Test
    public void bannersTurnAndATapOpensTheirPageUnlessThereIsNone() {
        login(OWNER, PASSWORD);
        DistributeMarketActivity market = openMarket();
        ViewPager banners = market.findViewById(R.id.vp_banner);
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, ((ViewGroup) market.findViewById(R.id.ll_banner_indicator_container)).getChildCount());
        // The banners advance every four seconds on the main looper and wrap from the last back to
        // the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, banners.getCurrentItem());

        BannerViewPagerAdapter adapter = (BannerViewPagerAdapter) banners.getAdapter();
        // getView builds a banner page on demand. Tapping its image starts the web screen with
        // that banner's title and link.
        adapter.getView(0, null, banners).findViewById(R.id.iv_banner).performClick();
        Intent web = waitForStarted();
        assertEquals(CommonWebViewJavaScriptInteractActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("坚果节", web.getStringExtra("title"));
        assertEquals(server.url() + "/page/bulletin/1", web.getStringExtra("link"));
        // 美妆上新 has no page
        adapter.getView(1, null, banners).findViewById(R.id.iv_banner).performClick();
        // A banner without a page starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidShelvingAsksToPayAndPaidShelvingIsDirect() {
        // A fresh account has not paid, so commissions read 未知.
        String phone = Accounts.registerAndLogin("");
        DistributeMarketActivity market = openMarket();
        ListView list = view(market, R.id.lv_content);
        assertEquals("佣金： 未知", rowText(list, 0, R.id.tv_goods_commission));

        // Shelving while unpaid opens the pay dialog, and nothing is added to the store.
        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        Dialog payDialog = dialogWith(R.id.tv_pay);
        assertTrue(payDialog.isShowing());
        assertNull(server.product(phone, "每日坚果礼盒"));

        // 微信支付: the server makes a charge; the billing stand-in answers unpaid
        int charges = server.records("charge").size();
        payDialog.findViewById(R.id.tv_pay).performClick();
        payWithStandIn(market, awaitPayment());
        assertEquals(charges + 1, server.records("charge").size());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pref("fx_payed"));
        assertEquals("0", server.account(phone).get("fx_payed"));

        // a payment the test turns into success: commissions show and shelving is direct
        payDialog.findViewById(R.id.tv_pay).performClick();
        // An OK result with a success payResult is fed to the screen as the payment answer. It
        // closes the dialog and sets fx_payed to 1.
        shadowOf(market).receiveResult(awaitPayment(), Activity.RESULT_OK, payResult("success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(payDialog.isShowing());
        assertEquals("1", pref("fx_payed"));
        assertEquals("佣金： ¥14.00", rowText(list, 0, R.id.tv_goods_commission));

        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        // Once paid, the same tap shelves directly: the store's product points to supplier product
        // 501 with is_added 1.
        waitForToast("上架成功！");
        assertEquals("下架", rowText(list, 0, R.id.tv_on_and_off_sale));
        Map<String, Object> shelved = server.product(phone, "每日坚果礼盒");
        assertEquals("501", shelved.get("spl_product_id"));
        assertEquals("1", shelved.get("is_added"));

        row(list, 0).findViewById(R.id.ll_on_off_container).performClick();
        waitForToast("下架成功！");
        assertEquals("上架", rowText(list, 0, R.id.tv_on_and_off_sale));
        // Unshelving sets is_added to 0 on the product record read above.
        assertEquals("0", shelved.get("is_added"));
    }

    @Test
    public void importDialogShelvesTheSelectedCategories() {
        String phone = Accounts.registerAndLogin("");
        // MyStore sets this when the store has no goods
        PreferenceUtils.setBoolean(RuntimeEnvironment.getApplication(), "isGoodsEmpty", true, "AppPref");
        openMarket();
        Dialog dialog = dialogWith(R.id.gv_recommend_category);
        GridView chips = dialog.findViewById(R.id.gv_recommend_category);
        // The import dialog opens because isGoodsEmpty is true, and its five category chips fill
        // in from an answer.
        waitFor(() -> chips.getAdapter().getCount() == 5);

        dialog.findViewById(R.id.tv_select_done).performClick();
        // Done with no chip selected only shows a toast and keeps the dialog open.
        assertEquals("您尚未选择分类哦", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        chips.performItemClick(null, 0, 0); // 坚果炒货
        chips.performItemClick(null, 2, 2); // 面膜
        // A second click on the same chip unselects it, so 彩妆 ends unselected.
        chips.performItemClick(null, 3, 3); // 彩妆, unselected again
        chips.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.tv_select_done).performClick();
        assertFalse(dialog.isShowing());
        waitForToast("上架成功");
        // Shelving clears isGoodsEmpty. It is read with a default of true, so a removed key would
        // fail this check too.
        assertFalse(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "isGoodsEmpty", true, "AppPref"));
        // The goods of the two chosen categories are shelved, while goods of the unselected 彩妆 and
        // of the untouched 饼干糕点 are not in the store.
        assertEquals("1", server.product(phone, "每日坚果礼盒").get("is_added"));
        assertEquals("1", server.product(phone, "奶油碧根果").get("is_added"));
        assertEquals("1", server.product(phone, "蚕丝补水面膜 10 片").get("is_added"));
        assertNull(server.product(phone, "丝绒哑光口红"));
        assertNull(server.product(phone, "黄油曲奇"));
    }
}
