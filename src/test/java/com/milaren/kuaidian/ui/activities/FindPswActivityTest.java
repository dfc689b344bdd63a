/*
 * Tests the find-password screen against the server. A registered phone, once submitted, makes the
 * server store an SMS code, and the screen then starts the verify screen with that phone and code.
 * An empty field is refused by the screen with a toast. An unknown phone gets no code, shows no
 * toast and starts nothing.
 */
package com.milaren.kuaidian.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.milaren.kuaidian.Accounts;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPswActivityTest extends ScreenTestBase {

    /** A registered number gets a find-password code and the verify screen opens with it. */
    @Test
    public void registeredPhoneGetsCode() {
        String phone = Accounts.register(Accounts.freshPhone(), "old111", "");
        FindPswActivity activity = start(FindPswActivity.class);
        // The country label is 中国 before anything is typed.
        assertEquals("中国", text(activity, R.id.tv_country));
        type(activity, R.id.et_user, phone);
        click(activity, R.id.tv_next_step);

        Intent next = waitForStarted();
        assertEquals(FindPswVerifyCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        // The code passed on is the one the server recorded for this phone.
        assertEquals(server.smsCode(phone), next.getStringExtra("smscode"));
    }

    /** Rules: an empty number is refused locally; an unknown number shows nothing and stays. */
    @Test
    public void emptyAndUnknownPhone() {
        FindPswActivity activity = start(FindPswActivity.class);
        click(activity, R.id.tv_next_step);
        waitForToast(activity.getString(R.string.user_empty));

        // Clearing the toasts here means the null check below refers only to the unknown-phone
        // attempt.
        ShadowToast.reset();
        String unknown = Accounts.freshPhone();
        type(activity, R.id.et_user, unknown);
        click(activity, R.id.tv_next_step);
        // Waits for the server's reply, so the checks below do not run before it arrives.
        waitForAnswers();
        assertNull(server.smsCode(unknown));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
