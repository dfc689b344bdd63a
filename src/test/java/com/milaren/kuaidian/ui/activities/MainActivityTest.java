/*
 * Checks the home screen for three seeded accounts, OWNER and the employer and employee numbers:
 * their pager page and icon counts, which screen each icon and top-bar button opens, the one-time
 * share-to-earn dialog, network loss, double-back exit and the version check. next() pops the
 * application's started-activity queue and turns the intent's component into a Class, or null when
 * nothing started. Several tests write "AppPref" values (fx_payed, is_show_share_pop) and start a
 * fresh MainActivity to see the changed layout. The version test edits a server record and
 * restores it in finally.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.allstaffdistribute.AllStaffDistributeHomeActivity;
import com.milaren.kuaidian.ui.activities.distributemanagement.BrandDistributeHomeActivity;
import com.milaren.kuaidian.ui.activities.campaign.ShareToOwnMoneyActivity;
import com.milaren.kuaidian.ui.activities.customermanagement.CustomerManagementActivity;
import com.milaren.kuaidian.ui.activities.datareport.DataReportActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeSpecialActivity;
import com.milaren.kuaidian.ui.activities.incometocash.IncomeToCashActivity;
import com.milaren.kuaidian.ui.activities.mystore.MyStoreActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;
import com.milaren.kuaidian.ui.activities.personalcenter.MessageNotifyActivity;
import com.milaren.kuaidian.ui.activities.personalcenter.SettingActivity;
import com.milaren.kuaidian.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Both numbers log in with the shared PASSWORD. The tests expect the first to get the
     * all-staff icon and the second the brand icon, each with the market on a second page.
     */
    private static final String EMPLOYER = "13800000001";
    private static final String EMPLOYEE = "13800000002";

    @Test
    public void ownerLandsOnOnePageWithBadgeAndShareToEarnDialog() {
        login(OWNER, PASSWORD);
        MainActivity main = start(MainActivity.class);

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_content);
        // The owner has one page, so both indicators are hidden. Position 5 holds the market icon,
        // which the other accounts have on page two instead.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.iv_indicator_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_indicator_right).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_share_to_own_money).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.gv_icon_container);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(R.drawable.main_distribute_market, grid.getAdapter().getItem(5));
        // new_message 从未写过时默认有新消息
        assertEquals(View.VISIBLE, badge(main).getVisibility());

        // 分享赚钱弹窗：首次进入显示，“去看看”打开分享赚钱计划，之后不再弹出
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_go_to_see).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ShareToOwnMoneyActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // Clicking "go to see" writes the flag false. The fresh start below shows no dialog, which
        // proves the flag is read at start.
        assertFalse(PreferenceUtils.getBoolean(main, "is_show_share_pop", true, "AppPref"));
        ShadowDialog.reset();
        start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownerOpensEachModuleFromTheGrid() {
        login(OWNER, PASSWORD);
        MainActivity main = start(MainActivity.class);
        GridView grid = (GridView) main.findViewById(R.id.gv_icon_container);

        // The order follows grid positions 0 to 5. Each click's queue entry is read straight away,
        // so an icon that opens nothing yields null and fails the match.
        Class<?>[] expected = {MyStoreActivity.class, OrderLogisticsActivity.class, CustomerManagementActivity.class,
                DataReportActivity.class, IncomeToCashActivity.class, DistributeMarketActivity.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], openedFromGrid(grid, i));
        }
        // 分销费未付：第 6 格进入跨境分销计划
        PreferenceUtils.setString(main, "fx_payed", "0", "AppPref");
        // The flag is written before a new MainActivity is started, and that new screen's grid is
        // the one checked.
        grid = (GridView) start(MainActivity.class).findViewById(R.id.gv_icon_container);
        assertEquals(DistributeSpecialActivity.class, openedFromGrid(grid, 5));
    }

    @Test
    public void employerHasTwoPagesAndTheMarketOnPageTwo() {
        login(EMPLOYER, PASSWORD);
        MainActivity main = start(MainActivity.class);
        // Cancelling also writes is_show_share_pop false, just as "go to see" does.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(PreferenceUtils.getBoolean(main, "is_show_share_pop", true, "AppPref"));

        GridView first = grids(main).get(0);
        assertEquals(R.drawable.main_all_distribute, first.getAdapter().getItem(5));
        assertEquals(AllStaffDistributeHomeActivity.class, openedFromGrid(first, 5));

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_content);
        assertEquals(2, pager.getAdapter().getCount());
        click(main, R.id.iv_indicator_right);
        // The pager may still be scrolling after the click, so the test waits for the page index
        // instead of reading it at once.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_indicator_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_indicator_right).getVisibility());

        GridView second = grids(main).get(1);
        // Page two holds only the market icon.
        assertEquals(1, second.getAdapter().getCount());
        assertEquals(DistributeMarketActivity.class, openedFromGrid(second, 0));
        PreferenceUtils.setString(main, "fx_payed", "0", "AppPref");
        // A fresh MainActivity reads the unpaid flag. The original main stays in use for the
        // indicator checks that follow.
        assertEquals(DistributeSpecialActivity.class, openedFromGrid(grids(start(MainActivity.class)).get(1), 0));

        click(main, R.id.iv_indicator_left);
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_indicator_right).getVisibility());
    }

    @Test
    public void employeeHasNoShareToEarnAndOpensBrandDistribution() {
        login(EMPLOYEE, PASSWORD);
        MainActivity main = start(MainActivity.class);

        assertEquals(View.GONE, main.findViewById(R.id.iv_share_to_own_money).getVisibility());
        // The employee has no share icon but still gets two pages.
        assertEquals(2, grids(main).size());
        GridView first = grids(main).get(0);
        assertEquals(R.drawable.main_brand_distribute, first.getAdapter().getItem(5));
        assertEquals(BrandDistributeHomeActivity.class, openedFromGrid(first, 5));
        assertEquals(DistributeMarketActivity.class, openedFromGrid(grids(main).get(1), 0));
    }

    @Test
    public void topBarShortcutsAndWhatNeedsTheNetwork() {
        login(OWNER, PASSWORD);
        MainActivity main = start(MainActivity.class);

        // Each top-bar button is tried while the network is up, so the offline results below come
        // from the broadcast alone.
        assertEquals(MessageNotifyActivity.class, openedByClick(main, R.id.iv_notify));
        assertEquals(ShareToOwnMoneyActivity.class, openedByClick(main, R.id.iv_share_to_own_money));
        assertEquals(SettingActivity.class, openedByClick(main, R.id.iv_setting));

        // 断网：广播到达时提示；消息、分享赚钱和功能格只提示网络错误，设置照常打开
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForToast("网络已断开，请检查网络设置");
        String networkError = main.getString(R.string.network_error);
        for (int id : new int[]{R.id.iv_notify, R.id.iv_share_to_own_money}) {
            // Toasts are reset for each button, so the latest toast is the one from that click.
            ShadowToast.reset();
            assertNull(openedByClick(main, id));
            assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Only grid position 0 is tried offline; it must open nothing and show the network error.
        assertNull(openedFromGrid(grids(main).get(0), 0));
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        // Settings opens even with no network.
        assertEquals(SettingActivity.class, openedByClick(main, R.id.iv_setting));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        login(OWNER, PASSWORD);
        MainActivity main = start(MainActivity.class);

        back(main, 0);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        // 按住不放的重复事件不算
        back(main, 1);
        assertFalse(main.isFinishing());
        // 2 秒后重新计数
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main, 0);
        // Two toasts in all: one from the first press and one from the press after the window ran
        // out. The held repeat press added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back(main, 0);
        assertTrue(main.isFinishing());
        // Lets the two-second window run out on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void startAsksToUpdateOnlyWhenTheServerHasANewerVersion() {
        login(OWNER, PASSWORD);
        // The first "version" record on the server. Its value is put back in finally so other
        // tests see it unchanged.
        Map<String, Object> version = server.records("version").get(0);
        Object current = version.get("version");
        try {
            start(MainActivity.class);
            Dialog shareDialog = ShadowDialog.getLatestDialog();
            // 同版本：版本接口答复之后，仍只有分享赚钱弹窗
            waitForAnswers();
            // An identity check: the latest dialog is still the share dialog, so no update dialog
            // was added.
            assertTrue(shareDialog == ShadowDialog.getLatestDialog());

            // 按数字比较：v1.10 比装着的 1.9 新
            Context app = RuntimeEnvironment.getApplication();
            // Compared as text, "1.10" sorts before "1.9". Compared part by part as numbers, 10 >
            // 9, so the server's version is newer once its "v" is set aside.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
            version.put("version", "v1.10");
            // 版本接口的 GET 结果缓存 1 秒
            letCachedAnswersExpire();
            start(MainActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_content) != null);
            TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_content);
            assertEquals("发现新版本，是否立即更新？", content.getText().toString());
        } finally {
            version.put("version", current);
        }
    }

    /**
     * Sends a down event with the given repeat count and then an up event with the same times. A
     * repeat of 1 mimics holding the key down.
     */
    private static void back(Activity activity, int repeat) {
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The screen a grid icon opens, or null when none. */
    private static Class<?> openedFromGrid(GridView grid, int position) {
        // A null view is passed, and the position doubles as the item id.
        grid.performItemClick(null, position, position);
        return next();
    }

    private static Class<?> openedByClick(Activity activity, int id) {
        click(activity, id);
        return next();
    }

    /**
     * The application's queue is used, so starts from any screen are seen. Each call consumes one
     * entry.
     */
    private static Class<?> next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The icon grids of the home pages, in page order. */
    private static List<GridView> grids(MainActivity main) {
        List<GridView> grids = new ArrayList<>();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_content);
        // Reads the pager's child views rather than its adapter, so a page the pager has not yet
        // created is missing from the list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            grids.add((GridView) pager.getChildAt(i).findViewById(R.id.gv_icon_container));
        }
        return grids;
    }

    private static View badge(MainActivity main) {
        // The badge is taken by position: the second child of the notify icon's parent.
        return ((ViewGroup) main.findViewById(R.id.iv_notify).getParent()).getChildAt(1);
    }
}
