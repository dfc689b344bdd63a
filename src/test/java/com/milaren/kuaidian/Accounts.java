package com.milaren.kuaidian;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

import java.util.function.BiConsumer;

/** Accounts the account tests start from, made through the app's own CommonTask calls. */
public final class Accounts {
    private static int next;

    private Accounts() {
    }

    /** A phone number no other test uses, passing CommonUtils.isMobileNO. */
    public static synchronized String freshPhone() {
        return String.format("137%08d", (System.currentTimeMillis() * 100 + next++) % 100000000L);
    }

    /** Registers the phone with this password (empty: an account without a password, J7 type "2"). */
    public static String register(String phone, String password) {
        CommonTask task = new CommonTask();
        call(task, (t, cb) -> t.getSmsCodeByPost(phone, cb));
        call(task, (t, cb) -> t.checkSmsCodeByPost(ScreenTestBase.server.smsCode(phone), cb));
        call(task, (t, cb) -> t.registerWithInvitationCodeByPost(phone, password, "", cb));
        return phone;
    }

    /** Runs one task request and waits for its success; a data error or failure fails the test. */
    public static Object call(CommonTask task, BiConsumer<CommonTask, ICallback> request) {
        final Object[] result = new Object[1];
        final String[] error = new String[1];
        request.accept(task, new ICallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataSuccess(Object object) {
                result[0] = object;
            }

            @Override
            public void onDataError(Response response) {
                error[0] = response.getMessage();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                error[0] = "" + msg;
            }
        });
        ScreenTestBase.waitFor(() -> result[0] != null || error[0] != null);
        if (error[0] != null) {
            throw new AssertionError("request failed: " + error[0]);
        }
        return result[0];
    }
}
