/*
 * Covers the settings screen for the owner account, which logIn signs in before each test. The
 * tests cover log-out, cache clearing, the update check, sharing the invite code through the
 * recording ShareSDK platform, and the rows that open other screens. Several checks read the
 * activity's private fields through ReflectionHelpers. The update check edits the server's version
 * record in place and restores it in a finally block. The log-out check puts the old session
 * cookie back to probe the server.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.ui.activities.WelcomeActivity;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class SettingActivityTest extends ScreenTestBase {
    /**
     * The Robolectric application, whose preferences and cache directory are the ones the screen
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        login(OWNER, PASSWORD);
    }

    /** Log-out ends the session on the server, clears the saved login and cookie, and opens the welcome guide on top. */
    @Test
    public void logoutOpensWelcome() {
        SettingActivity activity = start(SettingActivity.class);
        waitForAnswers(); // the shop code is in before the log-out
        // The session cookie is kept before log-out so it can be restored later, to prove that the
        // server ended the session and not just the client.
        Cookie session = KuaiDianApplication.getPersistentCookieStore().getCookies().get(0);
        click(activity, R.id.rl_container6);

        Intent next = waitForStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent that opens the welcome screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(PreferenceUtils.getString(app, "username", null, "AppPref"));
        assertNull(PreferenceUtils.getString(app, "shopname", null, "AppPref"));
        assertTrue(KuaiDianApplication.getPersistentCookieStore().getCookies().isEmpty());
        // the server has ended that session too
        KuaiDianApplication.getPersistentCookieStore().addCookie(session);
        // call turns a failed answer into an AssertionError carrying the server's text, so the
        // catch tells a refused session apart from the fail above, whose message differs.
        try {
            call(cb -> new CommonTask().getShopCodeInfo(cb));
            fail("the old session still works");
        } catch (AssertionError e) {
            assertEquals("request failed: 请重新登录", e.getMessage());
        }
    }

    /** Clearing empties the cache folders and the crash folder and shows 0K; a second tap finds nothing to clear. */
    @Test
    public void clearCache() throws IOException {
        File cached = write(new File(app.getCacheDir(), "page.bin"));
        // The crash log sits under external storage in a crash folder named after the package,
        // which clearing must also empty.
        File crash = write(new File(Environment.getExternalStorageDirectory().getPath() + "/" + app.getPackageName() + "/crash/log.txt"));
        SettingActivity activity = start(SettingActivity.class);
        assertEquals("4K", text(activity, R.id.tv_cache));

        click(activity, R.id.rl_container5);
        waitForToast("缓存已清空");
        assertEquals("0K", text(activity, R.id.tv_cache));
        assertFalse(cached.exists());
        assertFalse(crash.exists());

        // A second tap finds nothing to clear and gives a different toast.
        click(activity, R.id.rl_container5);
        waitForToast("缓存已清空，无需清除");
    }

    private static File write(File file) throws IOException {
        // Parent folders are created first, since the crash path is several folders deep.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file is 4096 zero bytes.
            out.write(new byte[4096]);
        }
        return file;
    }

    /** The same version says it is the latest; a newer server version opens the update prompt, also v1.10 over an installed 1.9. */
    @Test
    public void checkForUpdate() {
        SettingActivity activity = start(SettingActivity.class);
        assertEquals("v1.0", text(activity, R.id.tv_current_version));
        click(activity, R.id.rl_container2);
        waitForToast("当前已是最新版本");

        // The server's version record is mutated directly, so the finally below puts v1.0 back for
        // later tests whatever fails.
        Map<String, Object> version = server.records("version").get(0);
        try {
            // An installed 1.9 against a server v1.10 checks that versions compare numerically per
            // part, because as plain strings "1.10" sorts before "1.9".
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
            version.put("version", "v1.10");
            letCachedAnswersExpire(); // the app keeps a GET answer for 1 s
            click(activity, R.id.rl_container2);
            // The prompt shows only after the second answer arrives, so the test waits until a
            // dialog exists and is showing.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            version.put("version", "v1.0");
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新？", ((TextView) prompt.findViewById(R.id.tv_update_content)).getText().toString());
        // The later button must dismiss the prompt.
        prompt.findViewById(R.id.bt_update_later).performClick();
        assertFalse(prompt.isShowing());
    }

    /** The row shows the invite code; a tap shares the server's invite info to the chosen platform. */
    @Test
    public void shareInviteCode() {
        SettingActivity activity = start(SettingActivity.class);
        assertEquals("邀请码：KD10001", text(activity, R.id.tv_right_code));
        // The share info arrives from the server asynchronously, and tapping before shopCodeInfo
        // is set would leave nothing to share.
        waitFor(() -> ReflectionHelpers.getField(activity, "shopCodeInfo") != null);
        click(activity, R.id.rl_store_shop_code_container);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        List<Platform.ShareParams> history = ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory();
        // The history list grows in place, so its size is taken before the tap and must be one
        // larger after it.
        int before = history.size();
        // Choosing item 0 in the chooser must share to Sina Weibo, whose history is the one
        // checked.
        shadowOf(chooser).clickOnItem(0);
        assertEquals(before + 1, history.size());
        Platform.ShareParams shared = history.get(before);
        assertEquals("阿米的零食铺邀你一起开小店", shared.getTitle());
        assertTrue(shared.getText().startsWith("我的邀请码：KD10001"));
        // The shared text ends with the same link that is set as the share URL.
        assertTrue(shared.getText().endsWith(shared.getUrl()));
    }

    /** About, reset-password, notifications and feedback rows open their screens; the badge follows new_message. */
    @Test
    public void otherRows() {
        SettingActivity activity = start(SettingActivity.class);
        // badgeView is private and is read by reflection. It starts GONE while new_message has not
        // been set true.
        View badge = ReflectionHelpers.getField(activity, "badgeView");
        assertEquals(View.GONE, badge.getVisibility());

        click(activity, R.id.rl_about_container);
        // getNextStartedActivity removes the intent it returns, so each row's check below sees
        // only that row's intent.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(app.getString(R.string.setting_about), text(start(AboutActivity.class, about), R.id.tv_title_center));
        click(activity, R.id.rl_reset_container);
        assertEquals(ResetPswActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.rl_notify_container);
        assertEquals(MessageNotifyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.rl_container4);
        assertEquals(SuggestionAndFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceUtils.setBoolean(app, "new_message", true, "AppPref");
        // A new screen is started after setting the flag, because the first screen's badge was
        // already checked before the flag changed.
        SettingActivity again = start(SettingActivity.class);
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(again, "badgeView")).getVisibility());
    }
}
