/*
 * Checks the withdrawal record screen, opened from the summary with its totals as extras, and its
 * two tabs for finished and pending withdrawals. The first test adds a 5-yuan application through
 * IncomeToCashTask before opening the summary. The pending tab must therefore list that
 * application first, stamped within the minute around the call. Rows are read from the adapter
 * wrapped inside the list's header adapter, so positions count data rows only.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.task.IncomeToCashTask;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeToCashRecordActivityTest extends ScreenTestBase {

    /** The owner's finished and pending withdrawals, each tab with its total; a new one is listed first. */
    @Test
    public void listsWithdrawalsByTab() {
        login(OWNER, PASSWORD);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The minute strings taken before and after the call bound the new record's time; both are
        // kept in case the minute changes during the call.
        String before = minute.format(new Date());
        call(callback -> new IncomeToCashTask().applyForCashByPost("5", "zhangxm@example.com", OWNER, callback));
        String after = minute.format(new Date());
        IncomeToCashActivity summary = start(IncomeToCashActivity.class);
        waitFor(() -> !text(summary, R.id.tv_account_already_income).equals("¥0.00"));
        click(summary, R.id.rl_account_already_income_container);
        Intent intent = waitForStarted();
        // The finished total stays 50.00 because the new 5 is still pending.
        assertEquals("50.00", intent.getStringExtra("already_total"));
        String incoming = intent.getStringExtra("incoming_total");

        IncomeToCashRecordActivity activity = start(IncomeToCashRecordActivity.class, intent);
        waitFor(() -> rows(activity).getCount() > 0);
        assertEquals("¥50.00", text(activity, R.id.tv_total));
        assertEquals(1, rows(activity).getCount());
        assertEquals("¥50.00 已到账", row(activity, 0));

        click(activity, R.id.tv_incoming);
        waitFor(() -> rows(activity).getCount() >= 2);
        // The pending total comes from the extra, formatted to two decimals; for example 25
        // becomes ¥25.00.
        assertEquals(String.format("¥%.2f", Double.parseDouble(incoming)), text(activity, R.id.tv_total));
        assertEquals("¥5.00 提现中", row(activity, 0));
        // Newest first: the new ¥5.00 at the top and the seeded ¥20.00 at the bottom.
        assertEquals("¥20.00 提现中", row(activity, rows(activity).getCount() - 1));
        assertTrue(time(activity, 0).equals(before) || time(activity, 0).equals(after));
    }

    /** An account without withdrawals shows ¥0.00 and each tab's empty tip. */
    @Test
    public void emptyTabsShowTips() {
        Accounts.registerAndLogin("");
        IncomeToCashRecordActivity activity = start(IncomeToCashRecordActivity.class);
        // The finished tab opens first, so its empty tip shows.
        waitFor(() -> activity.findViewById(R.id.message_info) != null);
        assertEquals("暂无已提现记录", text(activity, R.id.message_info));
        assertEquals("¥0.00", text(activity, R.id.tv_total));

        click(activity, R.id.tv_incoming);
        waitFor(() -> text(activity, R.id.message_info).equals("暂无提现中记录"));
        assertEquals("¥0.00", text(activity, R.id.tv_total));
    }

    private static ListAdapter rows(IncomeToCashRecordActivity activity) {
        // Unwrapping the HeaderViewListAdapter leaves out the header and footer, so the count and
        // positions cover records only.
        return ((HeaderViewListAdapter) ((ListView) ScreenTestBase.view(activity, R.id.lv_content)).getAdapter())
                .getWrappedAdapter();
    }

    /**
     * This helper has the same name as the base view helper, so the base one is called through
     * ScreenTestBase here and in rows.
     */
    private static View view(IncomeToCashRecordActivity activity, int position) {
        return rows(activity).getView(position, null, (ListView) ScreenTestBase.view(activity, R.id.lv_content));
    }

    private static String row(IncomeToCashRecordActivity activity, int position) {
        View view = view(activity, position);
        // Joins the amount and the status with a space, for example "¥50.00 已到账".
        return ((TextView) view.findViewById(R.id.tv_amount)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_status)).getText();
    }

    private static String time(IncomeToCashRecordActivity activity, int position) {
        return ((TextView) view(activity, position).findViewById(R.id.tv_time)).getText().toString();
    }
}
