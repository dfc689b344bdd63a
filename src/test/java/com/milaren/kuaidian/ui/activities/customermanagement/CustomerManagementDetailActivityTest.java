/*
 * Exercises the customer detail screen: its profile header and totals, each order's status button
 * and where it leads, shipping through the shared ship dialog, and the cases of a blank customer
 * id and an order of a supplier's goods. The row, serial and shipDialog helpers come from the
 * order logistics test, so order rows and the dialog are found here the same way as there. Orders
 * are seeded on the test server with addOrder for a fresh owner. The server's stored order is then
 * read back to check what a confirmed shipment wrote.
 */
package com.milaren.kuaidian.ui.activities.customermanagement;

import static com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivityTest.row;
import static com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivityTest.serial;
import static com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivityTest.shipDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.order.OrderDetailActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The tall screen qualifier gives the order list room for the seeded rows, which the tests look up
 * by order number.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class CustomerManagementDetailActivityTest extends ScreenTestBase {

    /**
     * Puts the id under customer_id, the extra the customer list sends when a row is tapped. An
     * empty string is passed through as it is.
     */
    private static CustomerManagementDetailActivity open(String customerId) {
        return start(CustomerManagementDetailActivity.class,
                intent(CustomerManagementDetailActivity.class).putExtra("customer_id", customerId));
    }

    /** The customer's profile, order count and total, and the orders with their status buttons. */
    @Test
    public void viewCustomer() {
        login(OWNER, PASSWORD);
        CustomerManagementDetailActivity activity = open("c1");
        ListView list = activity.findViewById(R.id.lv_order_list);
        // The wait covers both orders, so the header checks below run only once the list is
        // filled.
        waitFor(() -> row(list, "KD201606010001") != null && row(list, "KD201606010003") != null);
        assertEquals("李四", text(activity, R.id.tv_customer_name));
        assertEquals("13700000001", text(activity, R.id.tv_phone));
        assertEquals("上海市徐汇区漕溪北路 100 号", text(activity, R.id.tv_address));
        assertEquals("2", text(activity, R.id.tv_order_count));
        // The header total is a plain 180.00 with no currency sign, while a row's price has the
        // sign and one decimal, as in ¥106.0 below.
        assertEquals("180.00", text(activity, R.id.tv_order_total));
        // The button text follows the order's state: a shipped order reads 已发货, one still to ship
        // reads 立即发货.
        assertEquals("已发货", textIn(row(list, "KD201606010001"), R.id.tv_send_right_now));
        assertEquals("立即发货", textIn(row(list, "KD201606010003"), R.id.tv_send_right_now));
        assertEquals("¥106.0", textIn(row(list, "KD201606010003"), R.id.tv_order_goods_price));

        // A shipped order's button opens its detail.
        row(list, "KD201606010001").findViewById(R.id.tv_send_right_now).performClick();
        // The shipped order's button starts the order detail, passing the order number under the
        // logistics screen's ORDER_NO key.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KD201606010001", next.getStringExtra(OrderLogisticsActivity.ORDER_NO));
    }

    /** Shipping from the customer screen: the ship dialog lists the couriers, and the order ships. */
    @Test
    public void shipFromCustomer() throws Exception {
        String phone = Accounts.newOwner();
        // A fresh owner gets one order that the e1 customer screen lists, and serial reads its
        // order number from what addOrder returns.
        String order = serial(server.addOrder(phone, "2", "e1", "1001"));
        login(phone, PASSWORD);
        CustomerManagementDetailActivity activity = open("e1");
        ListView list = activity.findViewById(R.id.lv_order_list);
        waitFor(() -> row(list, order) != null);
        waitForAnswers(); // the couriers come in an answer of their own

        row(list, order).findViewById(R.id.tv_send_right_now).performClick();
        Dialog dialog = shipDialog();
        assertTrue(dialog.isShowing());
        ListView couriers = dialog.findViewById(R.id.lv_express_company);
        // The courier list is filled from the server's express records, so the expected count
        // comes from the server, not a fixed number.
        waitFor(() -> couriers.getChildCount() == server.records("express").size());
        // Picks position 4, the fifth courier, passing it as both position and id; the dialog's
        // label then shows that courier's name.
        couriers.performItemClick(couriers.getChildAt(4), 4, 4);
        assertEquals("韵达快递", ((TextView) dialog.findViewById(R.id.tv_express_label)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_express_no)).setText("YD300000002");
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitForToast("发货成功");
        // The server's copy of the order is the proof of shipping: status 3, with the courier name
        // and waybill typed in the dialog.
        Map<String, Object> shipped = server.order(order);
        assertEquals("3", shipped.get("status"));
        assertEquals("韵达快递", shipped.get("express"));
        assertEquals("YD300000002", shipped.get("waybill"));

        // This screen does not reload; opened again (once the one-second GET cache has expired) it lists the order as shipped.
        letCachedAnswersExpire();
        // A new screen reads the orders again and now shows the shipped label.
        ListView again = open("e1").findViewById(R.id.lv_order_list);
        waitFor(() -> row(again, order) != null);
        assertEquals("已发货", textIn(row(again, order), R.id.tv_send_right_now));
    }

    /** Rules: no customer id sends no request; an order of a supplier's goods waits for the supplier. */
    @Test
    public void noCustomerIdAndSupplierOrder() {
        String phone = Accounts.newOwner();
        String supplied = serial(server.addOrder(phone, "2", "f1", "1003"));
        login(phone, PASSWORD);
        // The blank-id screen is opened first and left alone. Filling the second screen gives it
        // time for any answers it asked for.
        CustomerManagementDetailActivity blank = open("");
        ListView list = open("f1").findViewById(R.id.lv_order_list);
        waitFor(() -> row(list, supplied) != null);
        // By the time the second screen is filled, the first has had every answer it asked for.
        assertNull(((ListView) blank.findViewById(R.id.lv_order_list)).getAdapter());
        assertEquals("", text(blank, R.id.tv_customer_name));

        // The row label and the toast shown on tapping it are different strings, so each is
        // matched exactly.
        assertEquals("等待供货商发货", textIn(row(list, supplied), R.id.tv_send_right_now));
        row(list, supplied).findViewById(R.id.tv_send_right_now).performClick();
        assertEquals("等待供应商发货", ShadowToast.getTextOfLatestToast());
        // Tapping a supplier's order shows only the toast; no ship dialog is found.
        assertNull(shipDialog());
    }
}
