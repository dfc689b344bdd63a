/*
 * Drives the phone-number login screen through each branch of its next-step button, and through
 * the session-expiry path, using helpers inherited from ScreenTestBase to start screens, type,
 * click and wait. A registered number with a password is handed on as the "userName" extra.
 * Unknown numbers and numbers without a password raise a confirm dialog whose button opens
 * registration or password setting. The expiry test reads the shared "AppPref" preferences: the
 * stored username is cleared and "has_relogin" is set, and a later login resets that flag.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.personalcenter.ResetPswActivity;
import com.milaren.kuaidian.ui.activities.personalcenter.SettingActivity;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginEnterPhoneActivityTest extends ScreenTestBase {

    /** A number with a password goes on to the password screen, and this screen closes. */
    @Test
    public void registeredPhoneOpensPasswordScreen() {
        LoginEnterPhoneActivity activity = start(LoginEnterPhoneActivity.class);
        type(activity, R.id.et_user, OWNER);
        click(activity, R.id.tv_next_step);

        Intent next = waitForStarted();
        assertEquals(LoginEnterPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OWNER, next.getStringExtra("userName"));
        assertTrue(activity.isFinishing());
    }

    /** Branches: empty number; not registered → register dialog; registered without password → set-password dialog. */
    @Test
    public void phoneTypeBranches() {
        LoginEnterPhoneActivity activity = start(LoginEnterPhoneActivity.class);
        click(activity, R.id.tv_next_step);
        // The same activity is used again for the unknown number below, so an empty number must be
        // refused without finishing it.
        waitForToast("您输入的手机号为空");

        String unknown = Accounts.freshPhone();
        // freshPhone gives a number the server should report as unregistered, which leads to the
        // registration dialog.
        assertEquals(RegisterEnterPhoneActivity.class.getName(), confirmDialog(activity, unknown, "你的手机号尚未注册"));

        // The account is created with an empty password. A new activity is started because
        // confirmDialog has already left the previous one finishing.
        String noPassword = Accounts.register(Accounts.freshPhone(), "", "");
        activity = start(LoginEnterPhoneActivity.class);
        assertEquals(RegisterSettingPswActivity.class.getName(), confirmDialog(activity, noPassword, "你输入的手机号密码为空，请设置密码"));
    }

    /** Types the number, waits for the dialog with this text, confirms it; returns the screen opened with the number. */
    private static String confirmDialog(LoginEnterPhoneActivity activity, String phone, String message) {
        type(activity, R.id.et_user, phone);
        click(activity, R.id.tv_next_step);
        // The wait needs both a showing dialog and a non-empty content text, so the message check
        // below does not read a blank dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        // Read from this activity's shadow. If nothing was started, the next line throws a
        // NullPointerException rather than failing an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("userName"));
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        return next.getComponent().getClassName();
    }

    /** A call answered 10011 clears the login, closes the screens and opens this screen, once only. */
    @Test
    public void expiredSessionOpensLoginOnce() {
        // Only a username is seeded, with no login, so the settings screen's server call is
        // expected to come back expired.
        PreferenceUtils.setString(RuntimeEnvironment.getApplication(), "username", OWNER, "AppPref");
        SettingActivity setting = start(SettingActivity.class);
        waitForToast("请重新登录");
        Intent next = waitForStarted();
        assertEquals(LoginEnterPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // After the expiry the username is gone and has_relogin is true. That flag is what must
        // stop the second expiry below from opening login again.
        assertNull(PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "username", null, "AppPref"));
        assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "has_relogin", false, "AppPref"));

        ResetPswActivity reset = start(ResetPswActivity.class);
        // Clearing the dialog record means the wait below sees only the dialog this click shows,
        // and it ends once that dialog has closed.
        ShadowDialog.reset();
        click(reset, R.id.tv_finish);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The application-wide queue is checked, so a login screen started from any context would
        // be caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(reset.isFinishing());

        login(OWNER, PASSWORD);
        // The default of true means that a missing key fails this check as well, so the login must
        // actually write false.
        assertFalse(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "has_relogin", true, "AppPref"));
    }
}
