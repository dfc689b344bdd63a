/*
 * Drives SMS-code login for a phone number passed in through the launching Intent. Opening the
 * screen starts a countdown on the retry button and asks the server for a code at once. The login
 * button checks that a code was typed and sends it for verification. Verification success triggers
 * the SMS login request, and login success stores the login info, then opens either the main
 * screen or the create-store screen. The three callback classes share one pattern: show the
 * loading dialog on start, hide it on every outcome, and on a server error run the re-login check,
 * then toast the server's message.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.helpers.TimerDownHelper;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

/**
 * 通过短信登陆界面
 */
public class SmsLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "userName" extra and sent with both the code request and the final login
     * request; it stays null if the extra is absent.
     */
    private String userName;  //手机号
    private TextView tvRetryCode;
    private TextView tvLogin;
    private EditText etVerifyCode;
    /**
     * Built and started in initView, so onDestroy's cancel depends on onCreate having reached
     * initView.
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
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_sms_login;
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
        // Read here directly because getBundleExtras is left empty.
        userName = getIntent().getStringExtra("userName");
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("短信登录");

        commonTask = new CommonTask();
        etVerifyCode = (EditText) findViewById(R.id.et_code);
        tvRetryCode = (TextView) findViewById(R.id.tv_retry_code);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tvRetryCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // The retry button is disabled before the countdown starts and the first code request goes
        // out as soon as the screen opens.
        tvRetryCode.setEnabled(false);
        // 180 * 1000 = 180000 ms in all with a 1000 ms step, that is 180 one-second ticks, and the
        // retry view is handed to the helper.
        timerDownHelper = new TimerDownHelper(180 * 1000, 1000, this, tvRetryCode);
        timerDownHelper.start();
        commonTask.getSmsCodeByPost(userName, new GetRegisterSmsCodeCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is gone.
        timerDownHelper.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry_code:
                // A retry repeats initView's three steps: restart the countdown, disable the
                // button, request a new code.
                timerDownHelper.start();
                tvRetryCode.setEnabled(false);
                commonTask.getSmsCodeByPost(userName, new GetRegisterSmsCodeCallback());
                break;
            case R.id.tv_login:
                // An empty field only shows a toast and sends nothing.
                if (CommonUtils.isEmpty(etVerifyCode.getText().toString())) {
                    Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Only the typed code is passed here; the phone number is used later in the
                    // login request.
                    commonTask.checkSmsCodeByPost(etVerifyCode.getText().toString(), new CheckSmsCodeCallback());
                }
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * onFailure only hides the dialog and shows no message, while onDataError also runs the
     * re-login check and toasts the server's message.
     */
    class GetRegisterSmsCodeCallback implements ICallback{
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
            showToast("短信验证码发送成功！");
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response,mContext);
            showToast(response.getMessage());
        }
    }

    class CheckSmsCodeCallback implements ICallback{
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
            // The dialog is hidden and then shown again by SmsLoginCallback.onStart, so the two
            // requests run one after the other.
            commonTask.loginThroughSmsByPost(userName, new SmsLoginCallback());
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response,mContext);
            showToast(response.getMessage());
        }
    }

    class SmsLoginCallback implements ICallback{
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
            // The cast assumes the login request delivers a LoginInfo object.
            LoginInfo loginInfo = (LoginInfo) obj;
            // Login info is stored before navigating, so the next screen starts with it in place.
            CommonUtils.settingLoginInfo(mContext,loginInfo,commonTask);
            // A non-empty shop name opens MainActivity, an empty one opens CreateStoreActivity;
            // this screen is not finished either way.
            if (!CommonUtils.isEmpty(loginInfo.getShopName())) {
                Intent intent = new Intent(mContext,MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext,CreateStoreActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response,mContext);
            showToast(response.getMessage());
        }
    }
}
