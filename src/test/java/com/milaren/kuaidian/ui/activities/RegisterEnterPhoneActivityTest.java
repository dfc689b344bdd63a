/*
 * Tests the first registration screen. It checks its number rules in order (empty, length,
 * format), the server's refusal of a number that is already registered, the delete icon, and the
 * agreement link. A number that passes opens the code screen, with isNeedCode "0", before any
 * account exists.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

public class RegisterEnterPhoneActivityTest extends ScreenTestBase {

    /** A new number is accepted and the code screen opens with the number and isNeedCode. */
    @Test
    public void newPhoneOpensCodeScreen() {
        String phone = Accounts.freshPhone();
        RegisterEnterPhoneActivity activity = start(RegisterEnterPhoneActivity.class);
        type(activity, R.id.et_user, phone);
        click(activity, R.id.tv_next_step);

        Intent next = waitForStarted();
        assertEquals(RegisterEnterCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("userName"));
        assertEquals("0", next.getStringExtra("isNeedCode"));
        // Only the number is checked here. No account is created until the code screen registers
        // it.
        assertNull(server.account(phone));
    }

    /** Checks in order (empty, length, format), the server's refusal of a registered number, the delete icon. */
    @Test
    public void phoneChecksAndRefusal() {
        // A "userName" extra prefills the field and shows the delete icon.
        RegisterEnterPhoneActivity activity = start(RegisterEnterPhoneActivity.class, intent(RegisterEnterPhoneActivity.class).putExtra("userName", OWNER));
        assertEquals(OWNER, text(activity, R.id.et_user));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_user_delete).getVisibility());
        click(activity, R.id.iv_user_delete);
        assertEquals("", text(activity, R.id.et_user));

        click(activity, R.id.tv_next_step);
        waitForToast(activity.getString(R.string.user_empty));
        // Ten digits, so the length check refuses it. The next number has eleven digits and is
        // refused by the format check instead.
        type(activity, R.id.et_user, "1380000000");
        click(activity, R.id.tv_next_step);
        waitForToast("您输入的手机号有误哦");
        type(activity, R.id.et_user, "12345678901");
        click(activity, R.id.tv_next_step);
        waitForToast("您输入的手机号格式有误哦");

        type(activity, R.id.et_user, OWNER);
        click(activity, R.id.tv_next_step);
        waitForToast("该手机号已注册，请直接登录");
        // A refused number opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The agreement link opens the agreement screen, which shows the agreement text. */
    @Test
    public void agreementLinkOpensProtocol() {
        RegisterEnterPhoneActivity activity = start(RegisterEnterPhoneActivity.class);
        click(activity, R.id.tv_agree);
        Intent next = waitForStarted();
        assertEquals(RegisterProtocolActivity.class.getName(), next.getComponent().getClassName());

        // The agreement screen is started from the intent the link produced.
        RegisterProtocolActivity protocol = start(RegisterProtocolActivity.class, next);
        assertEquals(protocol.getString(R.string.register_use_protocol), text(protocol, R.id.tv_title_center));
        click(protocol, R.id.rl_title_left_container);
        assertEquals(true, protocol.isFinishing());
    }
}
