package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

import java.time.Duration;

public class FindPswVerifyCodeActivityTest extends ScreenTestBase {

    /** Reaches the verify screen the way a user does: the find-password screen sends the code first. */
    private static FindPswVerifyCodeActivity openFor(String phone) {
        FindPswActivity find = start(FindPswActivity.class);
        type(find, R.id.et_user, phone);
        click(find, R.id.tv_next_step);
        return start(FindPswVerifyCodeActivity.class, waitForStarted());
    }

    /** The typed code is checked, and the set-password screen opens with the phone and that code. */
    @Test
    public void rightCodeOpensSetPassword() {
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        FindPswVerifyCodeActivity activity = openFor(phone);
        assertEquals("+86 " + phone, text(activity, R.id.tv_phone));
        assertFalse(activity.findViewById(R.id.tv_retry_code).isEnabled());

        type(activity, R.id.et_code, server.smsCode(phone));
        click(activity, R.id.tv_next_step);
        Intent next = waitForStarted();
        assertEquals(FindPswSettingPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(server.smsCode(phone), next.getStringExtra("smscode"));
    }

    /** Rules: a wrong code shows the server message; after the countdown a resend sends a new code. */
    @Test
    public void wrongCodeAndResend() {
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        FindPswVerifyCodeActivity activity = openFor(phone);
        click(activity, R.id.tv_next_step);
        waitForToast("验证码错误");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("获取验证码", text(activity, R.id.tv_retry_code));
        click(activity, R.id.tv_retry_code);
        waitForToast("验证码发送成功");
        type(activity, R.id.et_code, server.smsCode(phone));
        click(activity, R.id.tv_next_step);
        assertEquals(FindPswSettingPswActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }
}
