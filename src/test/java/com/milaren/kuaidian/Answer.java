package com.milaren.kuaidian;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.util.Response;

/** What an app task was answered: its data, the server's refusal or a failure; {@link #await} waits for it. */
public class Answer implements ICallback {
    public Object data;
    public Response error;
    public String failure;
    private boolean done;

    @Override
    public void onStart() {
    }

    @Override
    public void onDataSuccess(Object obj) {
        data = obj;
        done = true;
    }

    @Override
    public void onDataError(Response response) {
        error = response;
        done = true;
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        failure = msg;
        done = true;
    }

    /** Waits for the answer, idling the main looper where it arrives. */
    public Answer await() {
        ScreenTestBase.waitFor(() -> done);
        return this;
    }
}
