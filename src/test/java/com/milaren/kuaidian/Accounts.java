package com.milaren.kuaidian;

import com.milaren.kuaidian.task.CommonTask;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts the tests start from, registered through the app's own CommonTask calls. */
public final class Accounts {
    private static final AtomicInteger NEXT = new AtomicInteger(new Random().nextInt(100000000));

    private Accounts() {
    }

    /** A phone number no account on the server has, passing CommonUtils.isMobileNO. */
    public static String freshPhone() {
        String phone;
        do {
            phone = String.format("137%08d", Math.floorMod(NEXT.incrementAndGet(), 100000000));
        } while (ScreenTestBase.server.account(phone) != null);
        return phone;
    }

    /**
     * Registers the phone as the sign-up screens do (SMS code read from the server, check, register)
     * with this password (empty: an account without a password, phone type "2") and invitation code
     * (may be "").
     */
    public static String register(String phone, String password, String invitationCode) {
        CommonTask task = new CommonTask();
        ScreenTestBase.call(callback -> task.getSmsCodeByPost(phone, callback));
        ScreenTestBase.call(callback -> task.checkSmsCodeByPost(ScreenTestBase.server.smsCode(phone), callback));
        ScreenTestBase.call(callback -> task.registerWithInvitationCodeByPost(phone, password, invitationCode, callback));
        return phone;
    }

    /** A shop owner made on the server directly, as after signing up, paying and opening a shop (no requests). */
    public static String newOwner() {
        String phone = freshPhone();
        ScreenTestBase.server.addAccount(phone, ScreenTestBase.PASSWORD);
        return phone;
    }

    /** Registers a fresh phone with {@link ScreenTestBase#PASSWORD} and this invitation code, then logs in. */
    public static String registerAndLogin(String invitationCode) {
        String phone = register(freshPhone(), ScreenTestBase.PASSWORD, invitationCode);
        ScreenTestBase.login(phone, ScreenTestBase.PASSWORD);
        return phone;
    }
}
