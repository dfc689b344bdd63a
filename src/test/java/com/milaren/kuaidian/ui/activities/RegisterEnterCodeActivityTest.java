/*
 * Exercises the SMS-code registration screen. It is opened with "userName" and an "isNeedCode"
 * string, where "0" hides the shop-code row and "1" makes a shop code required. The tests read the
 * code the server issued through server.smsCode, and inspect the created account through
 * server.account: its password, the inviter recorded from the shop code, and whether a login
 * followed.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterEnterCodeActivityTest extends ScreenTestBase {

    /**
     * Passes the two extras the screen reads. isNeedCode is sent as a string, "0" or "1", not as a
     * boolean.
     */
    private static RegisterEnterCodeActivity open(String phone, String isNeedCode) {
        return start(RegisterEnterCodeActivity.class, intent(RegisterEnterCodeActivity.class)
                .putExtra("userName", phone).putExtra("isNeedCode", isNeedCode));
    }

    /** Get the SMS, register with code and password; the new account logs in and opens store creation. */
    @Test
    public void registerLogsInAndOpensCreateStore() {
        String phone = Accounts.freshPhone();
        RegisterEnterCodeActivity activity = open(phone, "0");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_invitation_code_container).getVisibility());

        click(activity, R.id.tv_retry_code);
        waitForToast("短信验证码发送成功！");
        assertFalse(activity.findViewById(R.id.tv_retry_code).isEnabled());
        // After a send the button counts down. The pattern accepts 170 to 189, so the check holds
        // even if a few seconds pass before the text is read.
        assertTrue(text(activity, R.id.tv_retry_code).matches("1[78]\\d秒后重发"));

        type(activity, R.id.et_code, server.smsCode(phone));
        type(activity, R.id.et_password, "abc123");
        click(activity, R.id.tv_register);

        Intent next = waitForStarted();
        assertEquals(CreateStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", server.account(phone).get("password"));
        // The new account is logged in: its number is now the stored username.
        assertEquals(phone, PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "username", null, "AppPref"));
    }

    /** Rules: a required shop code, its delete icon and hint, a wrong SMS code, an unknown shop code,
     *  and an inviter's code that is recorded; with no password nothing logs in. */
    @Test
    public void shopCodeAndCodeErrors() {
        String phone = Accounts.freshPhone();
        RegisterEnterCodeActivity activity = open(phone, "1");
        click(activity, R.id.tv_register);
        // With isNeedCode "1", an empty shop code is refused before anything else is checked.
        waitForToast("请向已注册快店的好友索要邀请码");

        type(activity, R.id.et_shop_code, "KD10001");
        click(activity, R.id.iv_invitation_code_delete);
        assertEquals("", text(activity, R.id.et_shop_code));
        click(activity, R.id.iv_shop_code_remind);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_shop_code_text).getVisibility());
        click(activity, R.id.iv_shop_code_remind);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_shop_code_text).getVisibility());

        click(activity, R.id.tv_retry_code);
        waitForToast("短信验证码发送成功！");
        type(activity, R.id.et_shop_code, "NOPE");
        // Picks a code sure to differ from the issued one: if the server's code is 000000, 111111
        // is typed instead.
        type(activity, R.id.et_code, "000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        click(activity, R.id.tv_register);
        waitForToast("验证码错误");

        type(activity, R.id.et_code, server.smsCode(phone));
        click(activity, R.id.tv_register);
        // With the right SMS code, the unknown shop code "NOPE" is refused next, and no account is
        // created.
        waitForToast("邀请码不存在");
        assertNull(server.account(phone));

        type(activity, R.id.et_shop_code, "KD10001");
        click(activity, R.id.tv_register);
        waitFor(() -> server.account(phone) != null);
        // Shop code KD10001 is recorded as inviter "10001", without the letters.
        assertEquals("10001", server.account(phone).get("invited_by"));
        assertEquals("", server.account(phone).get("password"));
        // No password was typed. After the pending answers land, no screen has opened and the
        // login count is still "0".
        waitForAnswers();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", server.account(phone).get("login_ct"));
    }
}
