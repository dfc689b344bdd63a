/*
 * Tests the welcome guide: a five-page ViewPager with one indicator dot per page, where the single
 * white dot follows the page as simulated swipes move it. Back on the guide finishes the guide and
 * an earlier screen. The register and login buttons each open their screen with no extras. Swipes
 * are built from raw MotionEvents, and the main looper is idled so each page settles before it is
 * read.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

/** The welcome guide and its register and log-in buttons. */
public class WelcomeActivityTest extends ScreenTestBase {

    @Test
    public void swipingMovesTheDotAndBackExitsTheApp() {
        // A screen is opened first so the back press can be shown to finish it too.
        Activity behind = start(LoginEnterPhoneActivity.class);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.ll_container_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(0, litDot(dots));

        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, litDot(dots));
        swipeLeft(pager);
        assertEquals(2, litDot(dots));

        // Back on the guide closes every open screen of the app
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        assertTrue(behind.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        WelcomeActivity welcome = start(WelcomeActivity.class);

        click(welcome, R.id.tv_register);
        Intent register = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RegisterEnterPhoneActivity.class.getName(), register.getComponent().getClassName());
        // No extras, so the register screen starts with an empty number field.
        assertNull(register.getExtras());
        assertEquals("注册", text(start(RegisterEnterPhoneActivity.class, register), R.id.tv_title_center));

        click(welcome, R.id.tv_login);
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginEnterPhoneActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getExtras());
        assertEquals("登录", text(start(LoginEnterPhoneActivity.class, login), R.id.tv_title_center));
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // Half height, and 20 px in from the right edge, so the drag starts inside the pager.
        int y = pager.getHeight() / 2, from = pager.getWidth() - 20;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves of 25 px, each 10 ms apart. The release then comes 250 px left of the start at
        // 110 ms, about 2.3 px per ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from - 250, y, 0));
        // Idling one second lets the pager's settle scroll finish before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The index of the one white ("on") dot. */
    private static int litDot(LinearLayout dots) {
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) dots.getChildAt(i).getBackground();
            // Each dot's GradientDrawable color state list is compared, by its default color, with
            // white.
            if (dot.getColor().getDefaultColor() == Color.WHITE) {
                // Fails if a second dot is white. The result is -1 when no dot is white.
                assertEquals("more than one dot on", -1, lit);
                lit = i;
            }
        }
        return lit;
    }
}
