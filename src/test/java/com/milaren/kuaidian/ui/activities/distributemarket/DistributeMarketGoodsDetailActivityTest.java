/*
 * Drives the market list and the item detail screen together. A row tap yields the intent that
 * opens the detail, the detail is started from that intent, and the test waits until the item's
 * name shows. The detail's result is then handed back to the market with receiveResult, so the
 * list row can be checked. The first test takes item 502 through three visits that share one
 * account and one market screen: unpaid (the shelve button leads to payment), paid (shelving is
 * direct), and taken off then put back. Server records are read beside the screens to check what
 * each step stored.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A market item's detail, and shelving and paying from it. */
public class DistributeMarketGoodsDetailActivityTest extends DistributionScreens {

    /** Taps a market row and opens the detail screen the market asked for. */
    private static Intent openRow(DistributeMarketActivity market, int index) {
        // performItemClick takes a ListView position, which counts header views, while index
        // counts data rows; with one header, row 1 is position 2.
        ListView list = view(market, R.id.lv_content);
        list.performItemClick(null, list.getHeaderViewsCount() + index, index);
        // The assert makes sure the tap led to the detail screen and not to some other screen.
        Intent detail = waitForStarted();
        assertEquals(DistributeMarketGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /**
     * Starts the detail from the intent and blocks until the loaded name equals name, so later
     * reads see the server's answer and not the empty layout.
     */
    private static DistributeMarketGoodsDetailActivity show(Intent intent, String name) {
        DistributeMarketGoodsDetailActivity detail = start(DistributeMarketGoodsDetailActivity.class, intent);
        waitFor(() -> name.equals(text(detail, R.id.tv_goods_name)));
        return detail;
    }

    @Test
    public void showsTheItemPaysAndShelvesAndTheListFollows() {
        // A fresh account owns no copy of item 502, which the null product check below relies on.
        String phone = Accounts.registerAndLogin("");
        DistributeMarketActivity market = start(DistributeMarketActivity.class);
        ListView list = view(market, R.id.lv_content);
        // The market must have its three rows; row 1 is the item whose spl_id is 502.
        waitFor(() -> rows(list).getCount() == 3);
        waitForAnswers(); // the banners' loading tip stands in for the list until they arrive too

        Intent request = openRow(market, 1);
        assertEquals("502", request.getStringExtra("spl_id"));
        DistributeMarketGoodsDetailActivity detail = show(request, "黄油曲奇");
        assertEquals("¥32.00", text(detail, R.id.tv_goods_sale_price));
        // Before payment, commission and original price read 未知; the paid visit below checks the
        // real values.
        assertEquals("未知", text(detail, R.id.tv_goods_commission));
        assertEquals("未知", text(detail, R.id.tv_goods_origin_price));
        assertEquals("¥8.00", text(detail, R.id.tv_postage));
        assertEquals("150", text(detail, R.id.tv_sale));
        // Derived from the server, not fixed: each product copied from 502 that is shelved
        // (is_added "1") counts, so copies made by other tests do not break the check.
        long sellers = server.records("product").stream()
                .filter(p -> "502".equals(p.get("spl_product_id")) && "1".equals(p.get("is_added"))).count();
        assertEquals(String.valueOf(sellers), text(detail, R.id.tv_collection_amount));
        assertEquals("立即上架", text(detail, R.id.tv_on_off_sale));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_on_off_sale).getVisibility());

        // unpaid: 立即上架 asks to pay; a payment made successful by the test closes the screen
        click(detail, R.id.tv_on_off_sale);
        // The shelve button opens a pay dialog instead of shelving, and no product exists for this
        // account yet.
        Dialog payDialog = dialogWith(R.id.tv_pay);
        assertNull(server.product(phone, "黄油曲奇"));
        payDialog.findViewById(R.id.tv_pay).performClick();
        Intent pay = awaitPayment();
        // A success result finishes the detail. The default true in the read means only an extra
        // that is present and false passes, since nothing was shelved.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, payResult("success"));
        assertTrue(detail.isFinishing());
        ShadowActivity shadowDetail = shadowOf(detail);
        assertEquals(Activity.RESULT_OK, shadowDetail.getResultCode());
        assertFalse(shadowDetail.getResultIntent().getBooleanExtra("isStateChanged", true));
        // Passing the result to the market refreshes row 1, which now offers 上架 and shows a
        // commission.
        shadowOf(market).receiveResult(request, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        assertEquals("上架", rowText(list, 1, R.id.tv_on_and_off_sale));
        assertEquals("佣金： ¥10.00", rowText(list, 1, R.id.tv_goods_commission));

        // paid: prices show, 立即上架 shelves directly, Back hands the change to the list
        request = openRow(market, 1);
        detail = show(request, "黄油曲奇");
        assertEquals("¥10.00", text(detail, R.id.tv_goods_commission));
        assertEquals("¥22.00", text(detail, R.id.tv_goods_origin_price));
        click(detail, R.id.tv_on_off_sale);
        // Shelving now goes straight to the server, which stores this account's product with
        // is_added "1".
        waitForToast("上架成功！");
        assertEquals("下架", text(detail, R.id.tv_on_off_sale));
        assertEquals("1", server.product(phone, "黄油曲奇").get("is_added"));
        detail.onBackPressed();
        shadowDetail = shadowOf(detail);
        // Default false means only an explicit true passes; the market then flips the row to 下架.
        assertTrue(shadowDetail.getResultIntent().getBooleanExtra("isStateChanged", false));
        shadowOf(market).receiveResult(request, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        assertEquals("下架", rowText(list, 1, R.id.tv_on_and_off_sale));

        // off, then on again: the list keeps the state the screen opened with
        letCachedAnswersExpire();
        request = openRow(market, 1);
        detail = show(request, "黄油曲奇");
        assertEquals("下架", text(detail, R.id.tv_on_off_sale));
        // Off and then on again ends in the opening state, so after the result is passed the row
        // must still read 下架.
        click(detail, R.id.tv_on_off_sale);
        waitForToast("下架成功！");
        click(detail, R.id.tv_on_off_sale);
        waitForToast("上架成功！");
        detail.onBackPressed();
        shadowDetail = shadowOf(detail);
        shadowOf(market).receiveResult(request, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        assertEquals("下架", rowText(list, 1, R.id.tv_on_and_off_sale));
    }

    @Test
    public void showsImagesContentAndFreePostageOfAnItemOnSale() {
        // The owner already has 501 shelved, so prices show and the button reads 下架.
        login(OWNER, PASSWORD);
        DistributeMarketGoodsDetailActivity detail = show(
                intent(DistributeMarketGoodsDetailActivity.class).putExtra("spl_id", "501"), "每日坚果礼盒");
        // The banner pager holds two images. The description is loaded into the WebView as HTML
        // data, so the check looks for a substring of the last loaded data.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_banner)).getAdapter().getCount());
        WebView content = detail.findViewById(R.id.wv_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("六种坚果科学配比，每日一袋。"));
        // Free postage shows 包邮 where item 502 showed ¥8.00.
        assertEquals("包邮", text(detail, R.id.tv_postage));
        assertEquals("¥14.00", text(detail, R.id.tv_goods_commission));
        assertEquals("¥45.00", text(detail, R.id.tv_goods_origin_price));
        assertEquals("下架", text(detail, R.id.tv_on_off_sale));
    }
}
