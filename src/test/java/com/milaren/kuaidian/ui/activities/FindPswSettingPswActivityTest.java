/*
 * Tests the set-new-password screen. openFor first asks the server for a forgot-password code
 * through CommonTask, so that a code exists, and then opens the screen with the phone and that
 * code as extras. On success the server account takes the new password, the app logs in, and it
 * opens store creation because the account has no shop yet. Mismatched or empty passwords come
 * back as server messages and leave the old password as it was.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FindPswSettingPswActivityTest extends ScreenTestBase {

    private static FindPswSettingPswActivity openFor(String phone) {
        // The server must have issued a code before the screen opens, because the screen's request
        // is checked against that code.
        call(cb -> new CommonTask().getForgotPswSmsCodeByPost(phone, cb));
        return start(FindPswSettingPswActivity.class, intent(FindPswSettingPswActivity.class)
                .putExtra("phone", phone).putExtra("smscode", server.smsCode(phone)));
    }

    /** The new password is set on the server and the app logs in with it (no shop yet: store creation). */
    @Test
    public void newPasswordLogsIn() {
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        FindPswSettingPswActivity activity = openFor(phone);
        type(activity, R.id.et_input_psw, "new222");
        type(activity, R.id.et_confirm_psw, "new222");
        click(activity, R.id.tv_finish_setting);

        Intent next = waitForStarted();
        assertEquals(CreateStoreActivity.class.getName(), next.getComponent().getClassName());
        // The server record now holds exactly the typed value, and the old password is gone.
        assertEquals("new222", server.account(phone).get("password"));
        // The saved username shows that the app logged in after setting the password.
        assertEquals(phone, PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "username", null, "AppPref"));
    }

    /** The rules are the server's: a mismatch and an empty password are refused; the delete icons clear. */
    @Test
    public void mismatchAndEmptyRefused() {
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        FindPswSettingPswActivity activity = openFor(phone);
        type(activity, R.id.et_input_psw, "new222");
        // The two fields differ, so the server refuses the request.
        type(activity, R.id.et_confirm_psw, "new333");
        click(activity, R.id.tv_finish_setting);
        waitForToast("两次输入的密码不一致");

        click(activity, R.id.iv_input_delete);
        click(activity, R.id.iv_confirm_delete);
        // Joining the two texts gives an empty string only when both delete icons have cleared
        // their fields.
        assertEquals("", text(activity, R.id.et_input_psw) + text(activity, R.id.et_confirm_psw));
        click(activity, R.id.tv_finish_setting);
        waitForToast("新密码不能为空");
        // Both refusals leave the password registered at the start unchanged.
        assertEquals("old111", server.account(phone).get("password"));
    }
}
