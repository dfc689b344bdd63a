/*
 * Checks the withdrawal summary page for a bound owner and for an unbound new account. The owner's
 * expected numbers are derived from the server's apply records, because other tests add
 * applications. Back from the summary must start the main screen with clear-top. For the unbound
 * account, both the apply row and the pay-account row must start a first-time authentication with
 * empty extras.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.MainActivity;

import org.junit.Test;

import java.util.Map;

public class IncomeToCashActivityTest extends ScreenTestBase {

    /** The owner's withdrawable balance, the sum of all withdrawals and the bound Alipay id. */
    @Test
    public void showsOwnerIncomeSummary() {
        login(OWNER, PASSWORD);
        IncomeToCashActivity activity = start(IncomeToCashActivity.class);
        waitFor(() -> !text(activity, R.id.tv_account_already_income).equals("¥0.00")
                && text(activity, R.id.tv_bind_state).contains("@"));

        // 已过结算期的流水 84+66 元，减去全部提现申请（种子 50+20，其他测试可能又申请过）
        double applied = 0;
        // Sums all of uid 10001's applications, finished or pending. The balance left is 150 minus
        // that sum; the seeded 70 alone gives ¥80.00.
        for (Map<String, Object> a : server.records("apply")) {
            if (a.get("uid").equals("10001")) applied += Double.parseDouble((String) a.get("amount"));
        }
        assertEquals(String.format("¥%.2f", 150 - applied), text(activity, R.id.tv_account_left));
        assertEquals(String.format("¥%.2f", applied), text(activity, R.id.tv_account_already_income));
        assertEquals("zhangxm@example.com", text(activity, R.id.tv_bind_state));
        // The share row is hidden for this account.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_share_to_own_money_container).getVisibility());

        // 返回首页：清掉首页之上的页面
        activity.onBackPressed();
        Intent main = waitForStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** Without an auth record the page stays unbound and both rows lead to a first-time authentication. */
    @Test
    public void unboundAccountIsSentToAuthentication() {
        Accounts.registerAndLogin("");
        IncomeToCashActivity activity = start(IncomeToCashActivity.class);
        // The apply row is awaited before the loop clicks it.
        waitFor(() -> activity.findViewById(R.id.tv_apply_incash) != null);

        for (int row : new int[]{R.id.tv_apply_incash, R.id.rl_ali_pay_container}) {
            click(activity, row);
            Intent auth = waitForStarted();
            assertEquals(UserAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
            // Defaults of true mean these extras must be present and false, and no authInfo is
            // passed.
            assertFalse(auth.getBooleanExtra("bindFlag", true));
            assertFalse(auth.getBooleanExtra("isSubmittedFlag", true));
            assertNull(auth.getSerializableExtra("authInfo"));
        }
        assertEquals("未绑定", text(activity, R.id.tv_bind_state));
        // The balance stays at zero for an account with no settled flow.
        assertEquals("¥0.00", text(activity, R.id.tv_account_left));
    }
}
