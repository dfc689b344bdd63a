/*
 * Tests the password login screen, which is opened with the phone in the userName extra. On
 * success it checks the server's login counter, the AppPref preferences, a session cookie that a
 * fresh PersistentCookieStore can read from disk, the push tags, and that the home screen is
 * started. On failure it checks the local empty-password toast, the fixed toast for any server
 * refusal, that no username is saved, the delete icon and the forgot-password link.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.util.Cookie.PersistentCookieStore;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class LoginEnterPasswordActivityTest extends ScreenTestBase {

    private static LoginEnterPasswordActivity open(String phone) {
        return start(LoginEnterPasswordActivity.class, intent(LoginEnterPasswordActivity.class).putExtra("userName", phone));
    }

    /** The right password logs in, saves the prefs, the session cookie and the push tag, and opens the home screen. */
    @Test
    public void loginSavesSessionAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // login_ct is stored as a string and is read before the login so that its increase can be
        // measured.
        String count = (String) server.account(OWNER).get("login_ct");
        LoginEnterPasswordActivity activity = open(OWNER);
        type(activity, R.id.et_password, PASSWORD);
        click(activity, R.id.tv_login);

        Intent next = waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A count of "5" before the login must be 6 afterwards.
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt((String) server.account(OWNER).get("login_ct")));
        assertEquals(OWNER, PreferenceUtils.getString(app, "username", null, "AppPref"));
        assertEquals("阿米的零食铺", PreferenceUtils.getString(app, "shopname", null, "AppPref"));
        assertEquals("KD10001", PreferenceUtils.getString(app, "user_code", null, "AppPref"));
        assertEquals("1", PreferenceUtils.getString(app, "fx_payed", null, "AppPref"));
        // The default is true, so reading false proves that the login wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(app, "has_relogin", true, "AppPref"));
        // the session cookie is kept on disk, so a store read afresh has it
        boolean session = false;
        // The store is built anew from preferences, so a cookie found here was saved to disk and
        // not only held in memory.
        for (Cookie cookie : new PersistentCookieStore(app).getCookies()) {
            // The loop uses or-assignment, so one KDSESSION cookie anywhere in the list is enough.
            session |= cookie.getName().equals("KDSESSION");
        }
        assertTrue(session);
        // The tag set holds exactly one entry, the logged-in phone number.
        assertEquals(Collections.singleton(OWNER), JPushInterface.getTags());
    }

    /** Rules: an empty password is refused locally; any server refusal shows the fixed text; forgot-password link. */
    @Test
    public void passwordErrors() {
        LoginEnterPasswordActivity activity = open(OWNER);
        click(activity, R.id.tv_login);
        waitForToast("你输入的密码为空");
        // A single space gets past the local empty check and reaches the server, which refuses it.
        type(activity, R.id.et_password, " ");
        click(activity, R.id.tv_login);
        waitForToast("您输入的密码不正确，请重新输入！");
        // A refused login saves no username.
        assertNull(PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "username", null, "AppPref"));

        click(activity, R.id.iv_psw_delete);
        assertEquals("", text(activity, R.id.et_password));
        click(activity, R.id.tv_forgot_psw);
        // The forgot-password link starts FindPswActivity directly, without a result being
        // requested.
        assertEquals(FindPswActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
