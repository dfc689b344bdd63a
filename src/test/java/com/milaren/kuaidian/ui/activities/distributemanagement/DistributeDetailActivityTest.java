/*
 * Checks the employee's distribution order list, with each order's price, commission, time and
 * nested goods, and the tips shown for an account without orders and for an unreachable server.
 */
package com.milaren.kuaidian.ui.activities.distributemanagement;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.DistributionScreens;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.util.CommonUtils;

import org.junit.Test;

/** The employee's distribution orders (我的业绩). */
public class DistributeDetailActivityTest extends DistributionScreens {

    @Test
    public void listsEachOrderWithItsGoodsTotalTimeAndCommission() {
        login("13800000002", PASSWORD);
        DistributeDetailActivity detail = start(DistributeDetailActivity.class);
        ListView orders = view(detail, R.id.lv_distribute_detail);
        // The account's seeded distribution orders give two rows.
        waitFor(() -> rows(orders).getCount() == 2);

        assertEquals("¥155.00", rowText(orders, 0, R.id.tv_distribute_product_price));
        assertEquals("¥44.00", rowText(orders, 0, R.id.tv_distribute_product_commission));
        // The time column is expected to match CommonUtils.timeStamp2Date applied to the order's
        // add_time on the server.
        assertEquals(CommonUtils.timeStamp2Date((String) server.order("KD201606010008").get("add_time")),
                rowText(orders, 0, R.id.tv_distribute_product_time));
        // Each order row holds its own ListView of goods, read through that inner adapter.
        ListView goods = row(orders, 0).findViewById(R.id.lv_distribute_detail_items);
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals("每日坚果礼盒", rowText(goods, 0, R.id.tv_product_name));
        assertEquals("x 1", rowText(goods, 0, R.id.tv_product_num));
        assertEquals("黄油曲奇", rowText(goods, 1, R.id.tv_product_name));
        assertEquals("x 3", rowText(goods, 1, R.id.tv_product_num));

        assertEquals("¥64.00", rowText(orders, 1, R.id.tv_distribute_product_price));
        assertEquals("¥20.00", rowText(orders, 1, R.id.tv_distribute_product_commission));
        goods = row(orders, 1).findViewById(R.id.lv_distribute_detail_items);
        assertEquals(1, goods.getAdapter().getCount());
        assertEquals("x 2", rowText(goods, 0, R.id.tv_product_num));
    }

    @Test
    public void noOrdersOrNoNetworkShowTheirTips() {
        // A freshly registered account has no orders, so the list is replaced by the empty tip.
        Accounts.registerAndLogin("");
        DistributeDetailActivity empty = start(DistributeDetailActivity.class);
        waitFor(() -> empty.findViewById(R.id.message_info) != null);
        assertEquals("暂无分销订单，请继续努力！", text(empty, R.id.message_info));

        // Pointing stubs.server at port 1 on the loopback address makes the next screen's request
        // fail to connect. The finally block restores the old value so later tests reach the
        // server again.
        String server = System.getProperty("stubs.server");
        System.setProperty("stubs.server", "http://127.0.0.1:1");
        try {
            DistributeDetailActivity offline = start(DistributeDetailActivity.class);
            waitFor(() -> offline.findViewById(R.id.message_info) != null);
            assertEquals(offline.getString(R.string.network_error), text(offline, R.id.message_info));
        } finally {
            System.setProperty("stubs.server", server);
        }
    }
}
