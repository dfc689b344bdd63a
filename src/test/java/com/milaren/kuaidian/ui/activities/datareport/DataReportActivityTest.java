/*
 * Checks the data report screen: its seven-day totals, its daily lists for visits, orders and
 * amounts, the long press that copies the back-office link, and the failure path without a login.
 * Expected visitor numbers are recomputed from the server's visit records, while order and amount
 * figures are fixed by the seeded orders. The list and row helpers read the report's list adapter
 * directly, building each row through getView to read its date and value.
 */
package com.milaren.kuaidian.ui.activities.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.LoginEnterPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class DataReportActivityTest extends ScreenTestBase {

    /**
     * Formats days as yyyy-MM-dd in the default time zone, so string comparison orders days the
     * same way as dates.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** The owner's report sums the last seven days: visits, paid orders and their amount. */
    @Test
    public void showsTotalsAndSwitchesDailyLists() {
        login(OWNER, PASSWORD);
        DataReportActivity activity = start(DataReportActivity.class);
        // Both counters show 0 until their answers arrive, so the wait is on both becoming
        // non-zero.
        waitFor(() -> !text(activity, R.id.tv_order_amount).equals("0")
                && !text(activity, R.id.tv_visitor_amount).equals("0"));

        // 访客：种子里最近 7 天的访问记录（其他测试打开店铺页也会加访问，所以按服务器记录数）
        String today = DAY.format(new Date());
        // Six days of 86,400,000 ms back from now, plus today, give the seven-day window.
        String weekStart = DAY.format(new Date(System.currentTimeMillis() - 6 * 86400000L));
        int visits = 0, visitsToday = 0;
        for (Map<String, Object> v : server.records("visit")) {
            // Visit times are stored as seconds in a string, hence the multiplication by 1000
            // before formatting.
            String day = DAY.format(new Date(Long.parseLong((String) v.get("time")) * 1000));
            // Only records with uid 10001 dated on or after the window start are counted.
            if (v.get("uid").equals("10001") && day.compareTo(weekStart) >= 0) {
                visits++;
                visitsToday += day.equals(today) ? 1 : 0;
            }
        }
        assertEquals(String.valueOf(visits), text(activity, R.id.tv_visitor_amount));
        // 已付款订单：昨天 28+68，前天 2×59
        assertEquals("2", text(activity, R.id.tv_order_amount));
        // The amount is 96.00 (28 plus 68) and 118.00 (2 × 59), giving 214.00 with two decimals.
        assertEquals("214.00", text(activity, R.id.tv_price_amount));

        // 访客页签在访客数据到达时被选中：7 天，旧的在前
        assertEquals("访客(人)", text(activity, R.id.tv_value_label));
        // Row 0 is the oldest day, with no visits; row 6 is today, with the count computed above.
        assertEquals(weekStart + " 0", row(activity, 0));
        assertEquals(today + " " + visitsToday, row(activity, 6));

        click(activity, R.id.rl_order_container);
        assertEquals("订单(笔)", text(activity, R.id.tv_value_label));
        assertEquals(7, list(activity).getCount());
        // Row 5 is yesterday, which holds one paid order.
        assertEquals(DAY.format(new Date(System.currentTimeMillis() - 86400000L)) + " 1", row(activity, 5));

        click(activity, R.id.rl_price_container);
        assertEquals("金额(元)", text(activity, R.id.tv_value_label));
        // Row 4 is two days back, the day worth 118.00.
        assertEquals(DAY.format(new Date(System.currentTimeMillis() - 2 * 86400000L)) + " 118.00", row(activity, 4));
        // The selected tab's total turns orange, while the visitor total goes back to the black
        // text colour.
        assertEquals(activity.getResources().getColor(R.color.orange),
                ((TextView) activity.findViewById(R.id.tv_price_amount)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text_black),
                ((TextView) activity.findViewById(R.id.tv_visitor_amount)).getCurrentTextColor());
    }

    /** A long press on the tip copies the back-office link. */
    @Test
    public void longPressCopiesVendorLink() {
        login(OWNER, PASSWORD);
        DataReportActivity activity = start(DataReportActivity.class);
        activity.findViewById(R.id.ll_visit_tip_container).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press puts the link on the system clipboard, read back through the plain-text
        // getText.
        assertEquals("http://login.vendor-site.example", clipboard.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    /** Without a login the report fails: the list area offers a retry and the login screen opens. */
    @Test
    public void dataErrorShowsRetryTip() {
        DataReportActivity activity = start(DataReportActivity.class);
        // Without a login the list area gets the retry tip, the login screen is started, the
        // visitor total stays 0 and the screen finishes.
        waitFor(() -> activity.findViewById(R.id.message_info) != null);
        assertEquals("获取相关数据失败，点击重试", text(activity, R.id.message_info));
        assertEquals(LoginEnterPhoneActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("0", text(activity, R.id.tv_visitor_amount));
        assertTrue(activity.isFinishing());
    }

    private static ListAdapter list(DataReportActivity activity) {
        return ((ListView) view(activity, R.id.lv_content)).getAdapter();
    }

    private static String row(DataReportActivity activity, int position) {
        ListView listView = (ListView) view(activity, R.id.lv_content);
        // getView with a null convert view inflates a fresh row for any position, so rows off
        // screen can be read as well.
        View view = listView.getAdapter().getView(position, null, listView);
        return ((TextView) view.findViewById(R.id.tv_date)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_value)).getText();
    }
}
