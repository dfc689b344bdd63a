/*
 * Checks behaviour that screens share. A connectivity broadcast with no active network makes the
 * home screen show a network-lost toast, and a broadcast with the network back shows no toast
 * there. A screen sits in the application's activityList from creation until it is destroyed. The
 * network is switched by setting the shadow ConnectivityManager's active NetworkInfo and sending
 * CONNECTIVITY_ACTION by hand, then idling the main looper so the receivers run.
 */
package com.milaren.kuaidian.ui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.ScreenTestBase;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.personalcenter.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Every screen hears the network change; the home screen warns when it is lost. Screens are kept in the app's list while they live. */
public class BaseActivityTest extends ScreenTestBase {

    @Test
    public void losingTheNetworkRunsTheScreensHook() {
        login(OWNER, PASSWORD);
        MainActivity main = start(MainActivity.class);
        // Idling first lets start-up work post its toasts, so the check below compares against
        // what starting produced.
        shadowOf(Looper.getMainLooper()).idle();
        String offline = "网络已断开，请检查网络设置";
        assertNotEquals(offline, ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same info can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        // coming back online runs the other hook, which the home screen leaves empty
        int toasts = ShadowToast.shownToastCount();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // a screen destroyed without finish (as on rotation) leaves the app's list of screens
        List<Activity> screens = ReflectionHelpers.getField(KuaiDianApplication.getInstance(), "activityList");
        assertTrue(screens.contains(main));
        ActivityController<SettingActivity> rotated = Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(screens.contains(rotated.get()));
        // The screen is destroyed without finish, so it must leave the list on destroy alone, not
        // only when it finishes.
        rotated.pause().stop().destroy();
        assertFalse(screens.contains(rotated.get()));
    }
}
