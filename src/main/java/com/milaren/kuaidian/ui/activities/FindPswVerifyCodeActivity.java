/*
 * Runs the verification-code step of the forgot-password flow. It reads the phone number from the
 * launching intent and shows it with a +86 prefix. It also starts a countdown while the resend
 * button is disabled. The next-step button sends the typed code through CommonTask, and
 * CheckSmsCodeCallback forwards the phone and that code to FindPswSettingPswActivity on success.
 * The resend button disables itself, restarts the countdown and asks for a new code, with
 * ForgotPswSmsCodeCallback reporting the result. Both callbacks show the loading dialog in onStart
 * and hide it in each of their other three methods.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.helpers.TimerDownHelper;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

/**
 * 忘记密码验证码
 */
public class FindPswVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText etCode;
    /**
     * Taken from the "phone" extra. If the extra is absent this is null, and string concatenation
     * then shows the label as "+86 null".
     */
    private String phone;
    private String smsCode;
    private TextView tvRetryCode;
    /**
     * Created in initView during onCreate. onDestroy cancels it, so initView must have run before
     * destruction.
     */
    private TimerDownHelper timerDownHelper;
    private CommonTask commonTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_start_verify;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("smscode");
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.verify_code));
        commonTask = new CommonTask();
        etCode = (EditText) findViewById(R.id.et_code);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setText("+86 "+phone);
        tvRetryCode = (TextView) findViewById(R.id.tv_retry_code);
        tvRetryCode.setOnClickListener(this);
        TextView tvNextStep = (TextView) findViewById(R.id.tv_next_step);
        tvNextStep.setOnClickListener(this);
        // The button is disabled before the countdown starts and is handed to TimerDownHelper
        // together with the countdown.
        tvRetryCode.setEnabled(false);
        // The arguments 3*60*1000 = 180000 and 1000, read as milliseconds, give three minutes in
        // one-second steps.
        timerDownHelper = new TimerDownHelper(3*60 * 1000, 1000, FindPswVerifyCodeActivity.this, tvRetryCode);
        timerDownHelper.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it stops running once the activity is destroyed.
        timerDownHelper.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            // The typed text is sent as is, with no empty check here, so the server's reply
            // decides whether the code is accepted.
            case R.id.tv_next_step:
                //跳转下一页
                commonTask.checkSmsCodeByPost(etCode.getText().toString(),
                        new CheckSmsCodeCallback());
                break;
            case R.id.tv_retry_code:
                // The button is disabled and the countdown restarted before the request is made,
                // so a second tap cannot fire another request while this one is pending.
                tvRetryCode.setEnabled(false);
                timerDownHelper.start();
                commonTask.getForgotPswSmsCodeByPost(phone,
                        new ForgotPswSmsCodeCallback());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 检验忘记密码的验证码的回调
     */
    class CheckSmsCodeCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        /**
         * The code passed on is read from etCode at success time, so an edit made during the
         * request is what the next screen receives. This activity is not finished, so it stays on
         * the back stack.
         */
        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            Intent intent = new Intent(mContext, FindPswSettingPswActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("smscode", etCode.getText().toString());
            startActivity(intent);
        }

        /**
         * The response goes through CommonUtils.checkForReLogin first, and then the server's
         * message is shown.
         */
        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

    /**
     * 发送忘记密码的验证码回调
     */
    class ForgotPswSmsCodeCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            showToast("验证码发送成功");
        }

        /**
         * Same handling as the check callback: hide the dialog, run the re-login check, then show
         * the server's message.
         */
        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }
}
