/*
 * Tests the goods detail screen. One test opens it from a My Store row and checks that the row's
 * intent carries the goods id, then checks the shown fields, the banner and the web content. The
 * other test starts it directly by id to check postage that is not free. Both wait for the name to
 * appear, since every field is filled from the same loaded answer.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.StoreTestBase;

import org.junit.Test;

public class GoodsDetailActivityTest extends StoreTestBase {

    /** A My Store row opens the detail: images with dots, name, prices, postage, sales, stock, content. */
    @Test
    public void showsAnOwnGoodsItemOpenedFromMyStore() {
        String phone = newOwner(null);
        // The arguments are the name, a price of 19.9, postage 0, category "0", on sale, and two
        // image URLs that become banner pages.
        String id = addGoods(phone, "枣泥酥", "19.9", 0, "0", true,
                server.url() + "/img/zao-1.png", server.url() + "/img/zao-2.png");
        MyStoreActivity store = start(MyStoreActivity.class);
        ListView list = view(store, R.id.lv_my_store_content);
        waitFor(() -> rows(list, R.id.tv_goods_name).size() == 1);
        tapRow(list, "枣泥酥");
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The row hands over only the goods id, and the detail screen loads everything else from
        // it.
        assertEquals(id, opened.getStringExtra("id"));

        GoodsDetailActivity detail = start(GoodsDetailActivity.class, opened);
        waitFor(() -> text(detail, R.id.tv_goods_name).equals("枣泥酥"));
        // The price "19.9" is shown with two decimals as 19.90. The original price has the same
        // value with a ¥ sign.
        assertEquals("19.90", text(detail, R.id.tv_goods_sale_price));
        assertEquals("¥19.90", text(detail, R.id.tv_goods_origin_price));
        // Postage 0 is shown as the word 包邮 rather than as an amount.
        assertEquals("包邮", text(detail, R.id.tv_postage));
        assertEquals("0", text(detail, R.id.tv_sale));
        assertEquals("20", text(detail, R.id.tv_collection));
        // Each image gives one banner page and one indicator dot, so two URLs give two of each.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_banner_indicator_container)).getChildCount());
        // The content is read from the last loadDataWithBaseURL call on the WebView. The message
        // includes the whole page if the check fails.
        String page = shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>枣泥酥</p>"));
    }

    /** Postage other than 0 shows as an amount with two decimals (freight is a decimal). */
    @Test
    public void showsPostageAsAnAmountWhenNotFree() {
        String phone = newOwner(null);
        // Postage 12.5 should show as ¥12.50.
        String id = addGoods(phone, "远途特产", "50", 12.5, "0", true);
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("id", id));
        waitFor(() -> text(detail, R.id.tv_goods_name).equals("远途特产"));
        assertEquals("¥12.50", text(detail, R.id.tv_postage));
    }
}
