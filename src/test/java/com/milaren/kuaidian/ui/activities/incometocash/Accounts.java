package com.milaren.kuaidian.ui.activities.incometocash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import shopserver.ShopServer;

/** Accounts and data for the income tests: a freshly registered account, server calls, a short wait. */
final class Accounts {
    private static int counter;

    private Accounts() {
    }

    /**
     * The app keeps a GET answer for one second by URL alone, whoever is logged in; waiting that long
     * keeps the previous test's account from showing through.
     */
    static void settle() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account (SMS code, check, register) the way the sign-up screens call the server. */
    static String register(ShopServer server) {
        final String phone = String.format("1360%03d%04d", (System.currentTimeMillis() / 1000) % 1000, ++counter);
        final CommonTask task = new CommonTask();
        step(callback -> task.getSmsCodeByPost(phone, callback));
        step(callback -> task.checkSmsCodeByPost(server.smsCode(phone), callback));
        step(callback -> task.registerWithInvitationCodeByPost(phone, "123456", "", callback));
        return phone;
    }

    interface Call {
        void send(ICallback callback);
    }

    /** Sends one request through an app task and waits for its success. */
    static void step(Call call) {
        final Object[] result = new Object[1];
        call.send(new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                result[0] = "ok";
            }

            @Override
            public void onDataError(Response response) {
                result[0] = response.getMessage();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                result[0] = msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("request failed: " + result[0], "ok".equals(result[0]));
    }
}
