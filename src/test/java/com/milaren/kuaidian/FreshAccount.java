package com.milaren.kuaidian;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.UUID;
import java.util.function.Consumer;

import shopserver.ShopServer;

/** A new account registered through the app's own register calls (SMS code, check, register). */
public final class FreshAccount {

    private FreshAccount() {
    }

    /** Registers a new phone with password {@link ScreenTestBase#PASSWORD} and the invite code (may be ""). */
    public static String register(ShopServer server, String inviteCode) {
        String phone;
        do {
            phone = "135" + String.format("%08d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L));
        } while (server.account(phone) != null);
        final String p = phone;
        CommonTask task = new CommonTask();
        call(cb -> task.getSmsCodeByPost(p, cb));
        call(cb -> task.checkSmsCodeByPost(server.smsCode(p), cb));
        call(cb -> task.registerWithInvitationCodeByPost(p, ScreenTestBase.PASSWORD, inviteCode, cb));
        return phone;
    }

    private static void call(Consumer<ICallback> request) {
        final boolean[] done = new boolean[1];
        request.accept(new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                done[0] = true;
            }

            @Override
            public void onDataError(Response response) {
                throw new AssertionError("register failed: " + response.getMessage());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError("register failed: " + msg);
            }
        });
        ScreenTestBase.waitFor(() -> done[0]);
    }
}
