package com.milaren.kuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.helpers.UserHelper;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.CGloable;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import io.rong.imkit.fragment.ConversationFragment;
import shopserver.ShopServer;

/**
 * Shared set-up for the screen tests: the back-end replacement runs in-process (stubs.server points
 * every request at it) and HTTP answers arrive on the main looper, which {@link #waitFor} idles.
 *
 * <p>All test classes run in one JVM, and Robolectric resets only the Android side between tests.
 * So each test gets a server of its own, freshly seeded, and starts as a newly launched app would:
 * no GET answers cached by the HTTP layer (kept process-wide by URL, whoever is logged in), no
 * singletons holding an earlier test's Activity, no shares or push tags of an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /** The seed's ready shop owner (see stubs/server). */
    protected static final String OWNER = "13800000000";
    protected static final String PASSWORD = "123456";
    /** The seed's supplier, a company with employees. */
    protected static final String EMPLOYER = "13800000001";
    /** The seed's employee of {@link #EMPLOYER}. */
    protected static final String EMPLOYEE = "13800000002";

    protected static ShopServer server;

    @Before
    public void startAsANewlyLaunchedApp() {
        server = ShopServer.start(0);
        System.setProperty("stubs.server", server.url());
        letCachedAnswersExpire();
        setStatic(ShareUtils.class, "instance", null);
        setStatic(UserHelper.class, "isExit", false);
        CGloable.hasNewMessage = true;
        setStatic(JPushInterface.class, "tags", new LinkedHashSet<String>());
        setStatic(ConversationFragment.class, "chats", new LinkedHashMap<String, Object>());
        ShareSDK.getPlatform(SinaWeibo.NAME).getShareHistory().clear();
        ShareSDK.getPlatform(QZone.NAME).getShareHistory().clear();
    }

    /** Lets the requests still under way end, so no answer of this test reaches the next one. */
    @After
    public void stopServer() {
        waitForRequestsToEnd();
        server.stop();
    }

    /**
     * Lets the GET answers the app has cached expire, as a second passing would: the requests still
     * under way end first (their answers are cached on arrival), then the cache is emptied.
     */
    protected static void letCachedAnswersExpire() {
        waitForRequestsToEnd();
        Map<?, ?> cache = cachedAnswers();
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * Waits until every request the app has sent has been answered, then delivers the answers. A
     * request is sent on a thread of its own, started when the app sends it, so this also shows that
     * nothing was sent.
     */
    protected static void waitForAnswers() {
        waitForRequestsToEnd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in a new owner whose shop has this many orders of this status, each from a customer of its own. */
    protected static String loginWithOrders(String status, int count) {
        String phone = Accounts.newOwner();
        for (int i = 0; i < count; i++) {
            server.addOrder(phone, status, "c" + i, "1001");
        }
        login(phone, PASSWORD);
        return phone;
    }

    /**
     * A list showing a first page of 10 rows: its next page, asked for at the list's end while the
     * server cannot be reached, fails; at the next scroll to the end the 11th row comes.
     */
    protected static void failedNextPageIsAskedForAgain(ListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 10);
        String address = System.getProperty("stubs.server");
        System.setProperty("stubs.server", "http://127.0.0.1:1");
        try {
            scrollToTheEnd(list);
            waitForAnswers();
        } finally {
            System.setProperty("stubs.server", address);
        }
        assertEquals(10, adapter.getCount());
        scrollToTheEnd(list);
        waitFor(() -> adapter.getCount() == 11);
    }

    /** Scrolls a list to its top and then to its end, laying it out each time, so it may ask for its next page. */
    private static void scrollToTheEnd(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, at most ten seconds, until no request thread of the HTTP layer is left. */
    private static void waitForRequestsToEnd() {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (requestUnderWay()) {
                assertTrue("requests still under way after ten seconds", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A thread of the HTTP layer is running a request: its stack is in HttpUtils, or it is a plain
     * "Thread-N" that has been started but runs no code yet.
     */
    private static boolean requestUnderWay() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (stack.length == 0 && thread.getKey().getName().matches("Thread-\\d+")) {
                return true;
            }
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(HttpUtils.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The HTTP layer's process-wide GET cache: URL to {body, expiry}. */
    private static Map<?, ?> cachedAnswers() {
        try {
            Field field = HttpUtils.class.getDeclaredField("sHttpCache");
            field.setAccessible(true);
            return (Map<?, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** A view of the screen, once it is in place (a loading tip stands in for the list area meanwhile). */
    protected static <T extends View> T view(Activity screen, int id) {
        waitFor(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView inside this view (a list row, a dialog). */
    protected static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A string the app keeps in its preferences (AppPref). */
    protected static String pref(String key) {
        return PreferenceUtils.getString(RuntimeEnvironment.getApplication(), key, null, "AppPref");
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

    /** Logs in as the app does after a password login: prefs, cookies and push tag. */
    protected static void login(String phone, String password) {
        CommonTask task = new CommonTask();
        LoginInfo info = (LoginInfo) call(callback -> task.loginByPost(phone, password, callback));
        CommonUtils.settingLoginInfo(RuntimeEnvironment.getApplication(), info, task);
    }

    /** Sends one request through an app task and waits for its data; a refusal or a failure fails the test. */
    protected static Object call(Consumer<ICallback> request) {
        Answer answer = new Answer();
        request.accept(answer);
        answer.await();
        if (answer.error != null) {
            throw new AssertionError("request failed: " + answer.error.getMessage());
        }
        if (answer.failure != null) {
            throw new AssertionError("request failed: " + answer.failure);
        }
        return answer.data;
    }
}
