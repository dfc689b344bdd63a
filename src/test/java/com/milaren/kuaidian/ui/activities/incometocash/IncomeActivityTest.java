/*
 * Tests the withdrawal form together with the summary that opens it and the done screen after it.
 * The first test reads the owner's balance and withdrawn total from the summary, then goes from
 * summary to form to detail and back to the summary. Along the way it checks the form's amount
 * checks, the stored pending record and both totals moving by 10. The second test starts the form
 * directly with extras for a fresh account and checks that a refused request stores nothing and
 * starts no screen.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class IncomeActivityTest extends ScreenTestBase {

    /** The bound owner asks for 10 yuan; a pending withdrawal is stored and the summary moves by 10. */
    @Test
    public void appliesForWithdrawal() {
        login(OWNER, PASSWORD);
        IncomeToCashActivity summary = start(IncomeToCashActivity.class);
        // Both a bound account (an id containing @) and a non-zero withdrawn total must have
        // arrived before the two numbers are read.
        waitFor(() -> text(summary, R.id.tv_bind_state).contains("@")
                && !text(summary, R.id.tv_account_already_income).equals("¥0.00"));
        // substring(1) drops the leading ¥, leaving a plain number such as 80.00 to compute with.
        String left = text(summary, R.id.tv_account_left).substring(1);
        String withdrawn = text(summary, R.id.tv_account_already_income).substring(1);

        click(summary, R.id.tv_apply_incash);
        Intent apply = waitForStarted();
        assertEquals(IncomeActivity.class.getName(), apply.getComponent().getClassName());
        IncomeActivity activity = start(IncomeActivity.class, apply);
        assertEquals("zhangxm@example.com", text(activity, R.id.tv_alipay_id));
        // The hint repeats the balance read on the summary, showing that the form received it
        // through the intent.
        assertEquals("可提现金额¥" + left + "元",
                ((EditText) activity.findViewById(R.id.et_income_amount)).getHint().toString());

        // 金额由页面自己检查
        click(activity, R.id.tv_apply_incash);
        // An empty amount is refused before any request is made.
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_income_amount, "0.5");
        click(activity, R.id.tv_apply_incash);
        assertEquals("提现金额不得小于一元", ShadowToast.getTextOfLatestToast());
        // Clearing the last toast makes the next identical message come from the "." input and not
        // linger from 0.5.
        ShadowToast.reset();
        type(activity, R.id.et_income_amount, ".");
        click(activity, R.id.tv_apply_incash);
        assertEquals("提现金额不得小于一元", ShadowToast.getTextOfLatestToast());
        // The balance plus 1, for example 80.0 + 1 = 81.0, must be refused as more than is
        // available.
        type(activity, R.id.et_income_amount, String.valueOf(Double.parseDouble(left) + 1));
        click(activity, R.id.tv_apply_incash);
        assertEquals("账户可提现余额不足", ShadowToast.getTextOfLatestToast());

        // Counting before the request keeps pending applications from other tests out of the
        // check.
        int before = pending().size();
        type(activity, R.id.et_income_amount, "10");
        click(activity, R.id.tv_apply_incash);
        Intent detail = waitForStarted();
        assertEquals(IncomeDetailActivity.class.getName(), detail.getComponent().getClassName());
        List<Map<String, Object>> pending = pending();
        // The last pending record is the one just made; its amount is stored with two decimals
        // although "10" was typed.
        assertEquals(before + 1, pending.size());
        Map<String, Object> record = pending.get(pending.size() - 1);
        assertEquals("10.00", record.get("amount"));
        assertEquals("zhangxm@example.com", record.get("card_id"));
        assertEquals("13800000000", record.get("cellphone"));

        IncomeDetailActivity done = start(IncomeDetailActivity.class, detail);
        assertEquals("10", text(done, R.id.tv_income_amount));
        assertEquals("zhangxm@example.com", text(done, R.id.tv_alipay_id));
        click(done, R.id.tv_apply_finish);
        Intent back = waitForStarted();
        assertEquals(IncomeToCashActivity.class.getName(), back.getComponent().getClassName());
        // Finishing goes back to the summary with a cleared task, so Back cannot return to the
        // done screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(done.isFinishing());

        // Cached answers expire so the new summary fetches again; the wait expects left minus 10
        // to two decimals, for example 80.00 becomes ¥70.00.
        letCachedAnswersExpire();
        IncomeToCashActivity again = start(IncomeToCashActivity.class, back);
        String leftNow = String.format("¥%.2f", Double.parseDouble(left) - 10);
        waitFor(() -> text(again, R.id.tv_account_left).equals(leftNow));
        assertEquals(String.format("¥%.2f", Double.parseDouble(withdrawn) + 10),
                text(again, R.id.tv_account_already_income));
    }

    /**
     * The Alipay id shows whenever one is passed, even without a phone; the server refuses an
     * account that is not authenticated, and the screen then stays as it is.
     */
    @Test
    public void showsCardIdAndStaysOnRefusal() {
        Accounts.registerAndLogin("");
        // The form takes the id and the total from extras alone.
        Intent intent = intent(IncomeActivity.class).putExtra("cardId", "li@example.com").putExtra("totalMoney", "100");
        IncomeActivity activity = start(IncomeActivity.class, intent);
        assertEquals("li@example.com", text(activity, R.id.tv_alipay_id));

        int before = server.records("apply").size();
        type(activity, R.id.et_income_amount, "20");
        click(activity, R.id.tv_apply_incash);
        // Waits until a loading dialog has come and gone; after that the apply count must be
        // unchanged and no activity started.
        waitFor(IncomeActivityTest::loadingDone);
        assertEquals(before, server.records("apply").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("li@example.com", text(activity, R.id.tv_alipay_id));
    }

    /** The loading dialog has been shown for the request and closed by its answer. */
    private static boolean loadingDone() {
        // Null before any dialog has been shown, so the wait cannot pass before the request
        // begins.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !dialog.isShowing();
    }

    /**
     * Keeps only user 10001's unfinished applications (is_finished "0") by removing the rest from
     * the list that records returns.
     */
    private static List<Map<String, Object>> pending() {
        List<Map<String, Object>> list = server.records("apply");
        list.removeIf(a -> !a.get("uid").equals("10001") || !a.get("is_finished").equals("0"));
        return list;
    }
}
