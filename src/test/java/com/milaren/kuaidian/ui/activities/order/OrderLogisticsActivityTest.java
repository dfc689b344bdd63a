package com.milaren.kuaidian.ui.activities.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * A tall screen, so every order row of a page is laid out. The order list is taken once the screen
 * shows it: a loading tip stands in for it while the first page loads.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class OrderLogisticsActivityTest extends ScreenTestBase {

    /** The tabs count the owner's orders by status; each tab lists its orders with the row button. */
    @Test
    public void browseOrdersByStatus() {
        login(OWNER, PASSWORD);
        OrderLogisticsActivity activity = start(OrderLogisticsActivity.class);
        ListView list = view(activity, R.id.lv_content);
        waitFor(() -> row(list, "KD201606010004") != null && text(activity, R.id.tv_closed).contains("("));
        assertEquals("待发货(" + count("2") + ")", text(activity, R.id.tv_to_shipped));
        assertEquals("待支付(" + count("1") + ")", text(activity, R.id.tv_pending));
        assertEquals("已发货(" + count("3") + ")", text(activity, R.id.tv_shipped));
        assertEquals("已取消(" + count("4") + ")", text(activity, R.id.tv_closed));

        View own = row(list, "KD201606010003");
        ListView items = own.findViewById(R.id.lv_order_items);
        assertEquals(2, items.getChildCount());
        assertEquals("手工牛轧糖", textIn(items.getChildAt(0), R.id.tv_goods_name));
        assertEquals("现磨咖啡豆", textIn(items.getChildAt(1), R.id.tv_goods_name));
        assertEquals("¥96.0", textIn(own, R.id.tv_order_goods_price));
        assertEquals("¥10.00", textIn(own, R.id.tv_order_goods_postage));
        assertEquals("立即发货", textIn(own, R.id.tv_send_right_now));
        // An order of a supplier's goods waits for the supplier: its button only tells so.
        View supplied = row(list, "KD201606010004");
        assertEquals("包邮", textIn(supplied, R.id.tv_order_goods_postage));
        assertEquals("等待供货商发货", textIn(supplied, R.id.tv_send_right_now));
        supplied.findViewById(R.id.tv_send_right_now).performClick();
        assertEquals("等待供应商发货", ShadowToast.getTextOfLatestToast());
        assertNull(shipDialog());

        click(activity, R.id.tv_shipped);
        waitFor(() -> row(list, "KD201606010001") != null && row(list, "KD201606010003") == null);
        View shipped = row(list, "KD201606010002");
        assertEquals("查看详情", textIn(shipped, R.id.tv_send_right_now));
        click(activity, R.id.tv_pending);
        waitFor(() -> row(list, "KD201606010005") != null);
        assertEquals("待支付", textIn(row(list, "KD201606010005"), R.id.tv_send_right_now));

        // A row tap opens the order's detail.
        View unpaid = row(list, "KD201606010005");
        list.performItemClick(unpaid, list.getPositionForView(unpaid), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KD201606010005", next.getStringExtra(OrderLogisticsActivity.ORDER_NO));
    }

    /** 立即发货 → 需要物流, a courier from the server's list and a waybill; the order ships. */
    @Test
    public void shipAnOrder() {
        String phone = Accounts.newOwner();
        String first = serial(server.addOrder(phone, "2", "a1", "1001"));
        String second = serial(server.addOrder(phone, "2", "a2", "1001", "1004"));
        login(phone, PASSWORD);
        OrderLogisticsActivity activity = start(OrderLogisticsActivity.class);
        ListView list = view(activity, R.id.lv_content);
        waitFor(() -> row(list, first) != null && row(list, second) != null);
        waitForAnswers(); // the couriers come in an answer of their own

        row(list, first).findViewById(R.id.tv_send_right_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView couriers = dialog.findViewById(R.id.lv_express_company);
        waitFor(() -> couriers.getChildCount() == server.records("express").size());
        assertEquals("顺丰快递", textIn(couriers.getChildAt(0), R.id.tv_express_company_name));
        couriers.performItemClick(couriers.getChildAt(1), 1, 1);
        assertEquals("圆通快递", ((TextView) dialog.findViewById(R.id.tv_express_label)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_express_no)).setText("YT900000001");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());

        waitForToast("发货成功");
        Map<String, Object> order = server.order(first);
        assertEquals("3", order.get("status"));
        assertEquals("圆通快递", order.get("express"));
        assertEquals("YT900000001", order.get("waybill"));
        // The counts and the tab reload: the shipped order leaves 待发货.
        waitFor(() -> row(list, first) == null && text(activity, R.id.tv_shipped).equals("已发货(1)"));
        assertEquals("待发货(1)", text(activity, R.id.tv_to_shipped));
        assertTrue(row(list, second) != null);
    }

    /** Branches: 无需物流 sends empty courier and waybill; an order no longer shippable → 发货失败. */
    @Test
    public void shipWithoutCourierAndFailure() {
        String phone = Accounts.newOwner();
        String first = serial(server.addOrder(phone, "2", "b1", "1001"));
        Map<String, Object> second = server.addOrder(phone, "2", "b2", "1004");
        login(phone, PASSWORD);
        OrderLogisticsActivity activity = start(OrderLogisticsActivity.class);
        ListView list = view(activity, R.id.lv_content);
        waitFor(() -> row(list, first) != null && row(list, serial(second)) != null);

        row(list, first).findViewById(R.id.tv_send_right_now).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_no_need_logistics).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.lv_express_company).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_no_need_express_container).getVisibility());
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitForToast("发货成功");
        assertEquals("3", server.order(first).get("status"));
        assertEquals("", server.order(first).get("express"));
        assertEquals("", server.order(first).get("waybill"));

        // The buyer's order is cancelled while the dialog is open: the server refuses it.
        waitFor(() -> row(list, first) == null);
        row(list, serial(second)).findViewById(R.id.tv_send_right_now).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        second.put("status", "4");
        again.findViewById(R.id.tv_confirm).performClick();
        waitForToast("发货失败");
        assertEquals("4", server.order(serial(second)).get("status"));
    }

    /** Rules: a page of 10 is followed by the next page at the list's end; an empty tab shows the tip. */
    @Test
    public void pagingAndEmptyTab() {
        loginWithOrders("2", 11);
        OrderLogisticsActivity activity = start(OrderLogisticsActivity.class);
        ListView list = view(activity, R.id.lv_content);
        OrderLogisticsActivity.OrderAdapter adapter = (OrderLogisticsActivity.OrderAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() >= 10);
        // page 2 fails; the retry starts again from page 1 on an empty list
        String address = System.getProperty("stubs.server");
        System.setProperty("stubs.server", "http://127.0.0.1:1");
        try {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> activity.findViewById(R.id.message_info) != null);
        } finally {
            System.setProperty("stubs.server", address);
        }
        // (kept at the end, the list may ask for page 2 itself; page 1 appended again would make 20)
        ((View) activity.findViewById(R.id.message_info).getParent()).performClick();
        waitForAnswers();
        list.setSelection(list.getCount() - 1);
        waitFor(() -> adapter.getCount() == 11);

        click(activity, R.id.tv_closed);
        waitFor(() -> activity.findViewById(R.id.message_info) != null);
        assertEquals("主人，没有相关订单哦！", text(activity, R.id.message_info));
        assertEquals(0, adapter.getCount());
    }

    /** 分享店铺 shares the loaded shop (Weibo gets the URL after the text); 学习交流 opens the forum. */
    @Test
    public void shareStoreAndOpenCommunity() {
        login(OWNER, PASSWORD);
        OrderLogisticsActivity activity = start(OrderLogisticsActivity.class);
        String shopName = (String) server.account(OWNER).get("shopname");
        List<Platform.ShareParams> shared = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        // Shared again until the shop info has arrived (before that an empty shop is shared).
        waitFor(() -> {
            click(activity, R.id.tv_share_store);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(chooser).clickOnItem(0);
            return shopName.equals(shared.get(shared.size() - 1).getTitle());
        });
        Platform.ShareParams params = shared.get(shared.size() - 1);
        assertTrue(params.getUrl().startsWith("http"));
        assertEquals(shopName + params.getUrl(), params.getText());
        assertEquals(server.account(OWNER).get("mall_logo"), params.getImageUrl());

        click(activity, R.id.tv_learn_communicate);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("http://bbs.shopforum.example/"), browse.getData());
    }

    /** The owner's orders with this status, as the server counts them. */
    private static int count(String status) {
        int n = 0;
        for (Map<String, Object> o : server.records("order")) {
            boolean mine = "10001".equals(o.get("uid")) || "10001".equals(o.get("spl_uid"));
            n += mine && status.equals(o.get("status")) ? 1 : 0;
        }
        return n;
    }

    /** The ship dialog that has been shown, or null. */
    public static Dialog shipDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.lv_express_company) != null) {
                return dialog;
            }
        }
        return null;
    }

    public static String serial(Map<String, Object> order) {
        return (String) order.get("serial_number");
    }

    /** The laid-out order row with this serial number, or null. */
    public static View row(ListView list, String serial) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.tv_order_no);
            if (no != null && no.getText().toString().equals("订单编号：" + serial)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
