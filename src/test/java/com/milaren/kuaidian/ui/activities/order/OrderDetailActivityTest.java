/*
 * Checks the order detail screen against stub server orders. For a seeded shipped order it checks
 * status, number, type, time, its single line item, totals, buyer and courier. For orders added
 * here it checks the unpaid close countdown, a charged postage, and the shipping info with no
 * courier and with only a waybill. Each order is opened by serial number through the same ORDER_NO
 * extra the logistics list uses.
 */
package com.milaren.kuaidian.ui.activities.order;

import static com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivityTest.serial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class OrderDetailActivityTest extends ScreenTestBase {

    /**
     * Starts the screen for one serial number and waits until the status text is non-empty, which
     * shows the server answer has been applied, so callers can read every field right away.
     */
    private static OrderDetailActivity open(String orderNo) {
        OrderDetailActivity activity = start(OrderDetailActivity.class,
                intent(OrderDetailActivity.class).putExtra(OrderLogisticsActivity.ORDER_NO, orderNo));
        waitFor(() -> !text(activity, R.id.tv_order_status).isEmpty());
        return activity;
    }

    /** A shipped order shows its items, buyer, status, time and courier. */
    @Test
    public void viewAnOrder() {
        login(OWNER, PASSWORD);
        OrderDetailActivity activity = open("KD201606010001");
        assertEquals("已发货", text(activity, R.id.tv_order_status));
        assertEquals("KD201606010001", text(activity, R.id.tv_order_no));
        assertEquals("担保交易", text(activity, R.id.tv_order_type));
        // add_time is kept as a string of seconds; ×1000 gives the milliseconds Date needs, and
        // the same pattern in the default time zone is what the screen must show.
        long added = Long.parseLong((String) server.order("KD201606010001").get("add_time")) * 1000;
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(added)), text(activity, R.id.tv_order_time));
        ListView items = activity.findViewById(R.id.lv_order_list);
        assertEquals(1, items.getAdapter().getCount());
        // Builds the first row's view straight from the adapter with no recycled view, so the
        // check doesn't depend on the list having been laid out.
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("手工牛轧糖", OrderLogisticsActivityTest.textIn(item, R.id.tv_goods_name));
        assertEquals("¥28.00", OrderLogisticsActivityTest.textIn(item, R.id.tv_goods_price));
        assertEquals("X3", OrderLogisticsActivityTest.textIn(item, R.id.tv_order_goods_amount));
        // The goods total matches the line above: 28.00 × 3 = 84.00.
        assertEquals("84.00", text(activity, R.id.tv_order_goods_price));
        assertEquals("包邮", text(activity, R.id.tv_order_goods_postage));
        assertEquals("李四", text(activity, R.id.tv_buyer_name));
        assertEquals("13700000001", text(activity, R.id.tv_buyer_phone));
        assertEquals("上海市徐汇区漕溪北路 100 号", text(activity, R.id.tv_buyer_address));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_express_container).getVisibility());
        assertEquals("顺丰快递", text(activity, R.id.tv_express_company_name));
        assertEquals("SF1000000001", text(activity, R.id.tv_express_no));
        // A shipped order shows no close countdown.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_order_close).getVisibility());
    }

    /** Rules: an unpaid order counts down to closing 24 h after it was made; shipping info by what is known. */
    @Test
    public void unpaidCountdownAndShippingInfo() {
        String phone = Accounts.newOwner();
        // Status "1" is the one shown as 待付款; the two status "3" orders below differ only in the
        // courier data they carry.
        Map<String, Object> unpaid = server.addOrder(phone, "1", "d1", "1001");
        // Backdating by 5 × 3600 s leaves 24 − 5 = 19 hours until closing. Depending on the
        // seconds that pass before the screen computes it, the tip reads 19小时0分 or 18小时59分, so
        // both forms are accepted.
        unpaid.put("add_time", String.valueOf(System.currentTimeMillis() / 1000 - 5 * 3600));
        // With a freight set, the postage shows as ¥10.00 instead of 包邮.
        unpaid.put("total_freight", "10.00");
        // Neither express nor waybill is set, so the screen must show the no-express tip and hide
        // the courier block.
        Map<String, Object> noCourier = server.addOrder(phone, "3", "d2", "1004");
        Map<String, Object> waybillOnly = server.addOrder(phone, "3", "d3", "1004");
        // A waybill with no courier name still shows the courier block, labelled with the
        // unknown-company text.
        waybillOnly.put("waybill", "ZT1234");
        login(phone, PASSWORD);

        OrderDetailActivity activity = open(serial(unpaid));
        assertEquals("待付款", text(activity, R.id.tv_order_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_order_close).getVisibility());
        assertTrue(text(activity, R.id.tv_order_close_tips).matches("(18小时59|19小时0)分后自动关闭订单"));
        assertEquals("¥10.00", text(activity, R.id.tv_order_goods_postage));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_express_info).getVisibility());

        activity = open(serial(noCourier));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_express_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_express_container).getVisibility());

        activity = open(serial(waybillOnly));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_express_container).getVisibility());
        assertEquals("未知物流公司", text(activity, R.id.tv_express_company_name));
        assertEquals("ZT1234", text(activity, R.id.tv_express_no));
    }
}
