/*
 * Tests the income flow list and its detail screen against seeded orders. Rows are read through
 * the list's adapter, where the first and last positions are the header and footer. row joins four
 * text views into one string so that a whole row is compared at once. openDetail finds an order's
 * first row by scanning the adapter's items for its serial number, taps it and starts the detail
 * from the intent that was started.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.domains.IncomeFlowInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class IncomeFlowActivityTest extends ScreenTestBase {

    /** The owner's flow lists every paid order line, newest first; a settled line opens its detail. */
    @Test
    public void listsFlowAndOpensEntry() {
        login(OWNER, PASSWORD);
        IncomeFlowActivity activity = start(IncomeFlowActivity.class);
        // Waits for more than just the header and footer, then expects exactly five data rows.
        waitFor(() -> list(activity).getAdapter().getCount() > 2);
        // 5 行 + 头部与底部
        assertEquals(7, list(activity).getAdapter().getCount());

        // 昨天的订单：结算期 7 天未到
        Map<String, Object> order3 = server.order("KD201606010003");
        // The settle time is add_time in seconds plus 7 days of 86400 s each. Multiplying by 1000
        // gives the milliseconds Date needs, which are then formatted the way the row shows them.
        long end = Long.parseLong((String) order3.get("add_time")) + 7 * 86400L;
        assertEquals("货款 +28.00 不可提现 可提现时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(end * 1000)),
                row(activity, 1));
        // Position 2 is not checked, and positions 3 to 5 are compared by prefix only, because
        // their times vary.
        assertTrue(row(activity, 3).startsWith("佣金 +28.00 不可提现 可提现时间："));
        assertTrue(row(activity, 4).startsWith("货款 +56.00 可提现 "));
        assertTrue(row(activity, 5).startsWith("货款 +84.00 可提现 "));

        ListView listView = list(activity);
        // getView builds the row passed to the click; position 4 is the 56.00 line of order
        // KD201606010002, whose detail follows.
        listView.performItemClick(listView.getAdapter().getView(4, null, listView), 4, 4);
        Intent intent = waitForStarted();
        assertEquals(IncomeFlowDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The row that can be withdrawn passes drawFlag true, read with a false default so a
        // missing extra fails.
        assertTrue(intent.getBooleanExtra("drawFlag", false));

        IncomeFlowDetailActivity detail = start(IncomeFlowDetailActivity.class, intent);
        assertEquals("KD201606010002", text(detail, R.id.tv_order_no));
        assertEquals("货款：", text(detail, R.id.tv_balance_label));
        assertEquals("¥56.00", text(detail, R.id.tv_balance));
        assertEquals("¥10.00", text(detail, R.id.tv_freight));
        // Actual pay is the balance plus freight: 56 + 10 = 66.
        assertEquals("¥66.00", text(detail, R.id.tv_actual_pay));
        assertEquals("可提现", text(detail, R.id.tv_status));
        assertEquals("手工牛轧糖 ¥28.00 x2", text(detail, R.id.tv_goods_name) + " "
                + text(detail, R.id.tv_goods_price) + " " + text(detail, R.id.tv_order_goods_amount));
    }

    /** Commission hides the freight and pays the balance; a supplier's supply payment adds the freight. */
    @Test
    public void detailFollowsIncomeType() {
        login(OWNER, PASSWORD);
        // For commission the paid amount equals the commission and the freight row is hidden. The
        // status ends with 可提现 but is not exactly that, as with 不可提现.
        IncomeFlowDetailActivity commission = openDetail("KD201606010004");
        assertEquals("佣金：", text(commission, R.id.tv_balance_label));
        assertEquals("¥28.00", text(commission, R.id.tv_actual_pay));
        assertEquals(View.GONE, commission.findViewById(R.id.ll_freight_container).getVisibility());
        assertTrue(text(commission, R.id.tv_status).endsWith("可提现"));
        assertFalse(text(commission, R.id.tv_status).equals("可提现"));

        // 供应商 13800000001：阿米店里卖出的坚果礼盒 2×45，小王店里的曲奇 2×22 + 运费 8
        login(EMPLOYER, PASSWORD);
        // Cached answers expire so the new login's flow is fetched rather than the owner's.
        letCachedAnswersExpire();
        IncomeFlowDetailActivity supply = openDetail("KD201606010007");
        assertEquals("KD201606010007", text(supply, R.id.tv_order_no));
        assertEquals("供货款：", text(supply, R.id.tv_balance_label));
        assertEquals("¥22.00", text(supply, R.id.tv_balance));
        // ¥52.00 matches 2 × 22 + 8 in the seed note above.
        assertEquals("¥52.00", text(supply, R.id.tv_actual_pay));
        assertEquals("可提现", text(supply, R.id.tv_status));
    }

    /** Paging (a short screen): a later page that fails is asked for again at the next scroll to the list's end. */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void aFailedLaterPageIsAskedForAgain() {
        loginWithOrders("3", 11);
        IncomeFlowActivity activity = start(IncomeFlowActivity.class);
        // The shared base helper drives the scrolling and the failed-page checks on this list.
        failedNextPageIsAskedForAgain(list(activity));
    }

    /** An account without paid orders sees the empty tip. */
    @Test
    public void emptyFlowShowsTip() {
        Accounts.registerAndLogin("");
        IncomeFlowActivity activity = start(IncomeFlowActivity.class);
        // Waiting for message_info to appear waits for the empty answer to be shown.
        waitFor(() -> activity.findViewById(R.id.message_info) != null);
        assertEquals("暂无收入流水记录", text(activity, R.id.message_info));
    }

    /** Taps the first flow row of this order (rows are listed newest order first) and opens its detail. */
    private static IncomeFlowDetailActivity openDetail(String serialNumber) {
        IncomeFlowActivity activity = start(IncomeFlowActivity.class);
        // The list loads asynchronously, so the order's row is awaited before its position is
        // read.
        waitFor(() -> position(list(activity), serialNumber) >= 0);
        ListView listView = list(activity);
        int position = position(listView, serialNumber);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return start(IncomeFlowDetailActivity.class, waitForStarted());
    }

    /** The list position of the first row of this order, or -1. */
    private static int position(ListView listView, String serialNumber) {
        // Header and footer items are not IncomeFlowInfo, so instanceof skips them; the first
        // match is returned, which is the newest line for that order.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof IncomeFlowInfo && serialNumber.equals(((IncomeFlowInfo) item).getSerialnumber())) {
                return i;
            }
        }
        return -1;
    }

    private static ListView list(IncomeFlowActivity activity) {
        return view(activity, R.id.lv_income_flow_list);
    }

    private static String row(IncomeFlowActivity activity, int position) {
        View view = list(activity).getAdapter().getView(position, null, list(activity));
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_balance_type, R.id.tv_balance, R.id.tv_income_state_label, R.id.tv_settle_time}) {
            // The separator goes only between fields, giving strings such as "货款 +28.00 不可提现
            // 可提现时间：…" as asserted above.
            sb.append(sb.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
