/*
 * Tests SMS login reached from the phone login screen. Its SMS link carries the typed number as
 * "userName", the SMS screen sends a code on opening, and a correct code stores the username and
 * opens MainActivity. The second test covers the local refusals, the server's refusal of a wrong
 * code, and the resend button once its countdown ends.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SmsLoginActivityTest extends ScreenTestBase {

    /** From the phone screen, the SMS screen sends a code on opening; the code logs in and opens home. */
    @Test
    public void smsCodeLogsIn() {
        LoginEnterPhoneActivity phoneScreen = start(LoginEnterPhoneActivity.class);
        type(phoneScreen, R.id.et_user, OWNER);
        click(phoneScreen, R.id.tv_sms_login);
        // The link's intent is kept and used below to start the SMS screen.
        Intent open = shadowOf(phoneScreen).getNextStartedActivity();
        assertEquals(OWNER, open.getStringExtra("userName"));

        SmsLoginActivity activity = start(SmsLoginActivity.class, open);
        waitForToast("短信验证码发送成功！");
        assertFalse(activity.findViewById(R.id.tv_retry_code).isEnabled());
        type(activity, R.id.et_code, server.smsCode(OWNER));
        click(activity, R.id.tv_login);

        Intent next = waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OWNER, PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "username", null, "AppPref"));
    }

    /** Rules: empty phone and empty code are refused locally, a wrong code by the server; resend after the countdown. */
    @Test
    public void smsLoginErrorsAndResend() {
        LoginEnterPhoneActivity phoneScreen = start(LoginEnterPhoneActivity.class);
        click(phoneScreen, R.id.tv_sms_login);
        // An empty number is refused on the phone screen itself, so no SMS screen starts.
        waitForToast("手机号不能为空");
        assertNull(shadowOf(phoneScreen).getNextStartedActivity());

        SmsLoginActivity activity = start(SmsLoginActivity.class, intent(SmsLoginActivity.class).putExtra("userName", OWNER));
        waitForToast("短信验证码发送成功！");
        click(activity, R.id.tv_login);
        waitForToast("请输入短信验证码");
        String first = server.smsCode(OWNER);
        // Types a code sure to differ from the issued one.
        type(activity, R.id.et_code, first.equals("000000") ? "111111" : "000000");
        click(activity, R.id.tv_login);
        waitForToast("验证码错误");

        // Idling 181 seconds on the main looper outlasts the countdown, which starts in the 170s.
        // The button then shows its idle text again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("获取验证码", text(activity, R.id.tv_retry_code));
        assertTrue(activity.findViewById(R.id.tv_retry_code).isEnabled());
        click(activity, R.id.tv_retry_code);
        waitForToast("短信验证码发送成功！");
        assertTrue(text(activity, R.id.tv_retry_code).endsWith("秒后重发"));
        // No step in this test logged in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
