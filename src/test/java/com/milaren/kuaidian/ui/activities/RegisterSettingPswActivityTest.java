/*
 * Covers setting a password for a number registered with an empty one, the case the login screen
 * sends here. The screen sends the code on opening. Submitting the code, password and invitation
 * code stores the password and the inviter, then opens store creation.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;

import org.junit.Test;

public class RegisterSettingPswActivityTest extends ScreenTestBase {

    /** The screen sends the SMS itself; code, password and invitation code set the password and log in. */
    @Test
    public void settingPasswordRegistersAndLogsIn() {
        String phone = Accounts.register(Accounts.freshPhone(), "", "");
        RegisterSettingPswActivity activity = start(RegisterSettingPswActivity.class,
                intent(RegisterSettingPswActivity.class).putExtra("userName", phone));
        waitForToast("短信验证码发送成功！");
        assertFalse(activity.findViewById(R.id.tv_retry_code).isEnabled());
        assertTrue(text(activity, R.id.tv_retry_code).matches("1[78]\\d秒后重发"));

        // "WRONG" is cleared by the delete icon before submitting, so only KD10001 is sent.
        type(activity, R.id.et_invitation_code, "WRONG");
        click(activity, R.id.iv_invitation_code_delete);
        assertEquals("", text(activity, R.id.et_invitation_code));

        type(activity, R.id.et_code, server.smsCode(phone));
        type(activity, R.id.et_password, "pw6666");
        type(activity, R.id.et_invitation_code, "KD10001");
        click(activity, R.id.tv_register);

        Intent next = waitForStarted();
        assertEquals(CreateStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pw6666", server.account(phone).get("password"));
        // The inviter is stored as "10001", without the letters.
        assertEquals("10001", server.account(phone).get("invited_by"));
    }
}
