package com.milaren.kuaidian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.Response;
import com.lidroid.xutils.exception.HttpException;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Shared set-up for the screen tests: the back-end replacement runs in-process (stubs.server points
 * every request at it) and HTTP answers arrive on the main looper, which {@link #waitFor} idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /** The seed's ready shop owner (see stubs/server). */
    protected static final String OWNER = "13800000000";
    protected static final String PASSWORD = "123456";

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("stubs.server", server.url());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the toast with exactly this text. */
    protected static void waitForToast(final String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity started from the application, waiting for it. */
    protected static Intent waitForStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in as the app does after a password login ([SAVE]): prefs, cookies and push tag. */
    protected static void login(String phone, String password) {
        final CommonTask task = new CommonTask();
        final boolean[] done = new boolean[1];
        task.loginByPost(phone, password, new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                CommonUtils.settingLoginInfo(RuntimeEnvironment.getApplication(), (LoginInfo) object, task);
                done[0] = true;
            }

            @Override
            public void onDataError(Response response) {
                throw new AssertionError("login failed: " + response.getMessage());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError("login failed: " + msg);
            }
        });
        waitFor(() -> done[0]);
    }
}
