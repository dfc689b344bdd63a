/*
 * Second registration screen, where the user enters an SMS code, a password and, when the
 * launching intent asks for one, a shop invitation code. Registering runs three CommonTask
 * requests in a chain, each started from the previous callback's success: checkSmsCodeByPost, then
 * registerWithInvitationCodeByPost, then loginByPost. After login, the user goes to the main
 * screen or to store creation depending on whether the returned login info has a shop name.
 * Resending the SMS code disables the resend button and starts a three-minute countdown bound to
 * it, which onDestroy cancels. userName and isNeedCode come from the intent and are read in
 * initView.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 功能描述：输入验证码
 */
public class RegisterEnterCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * etShopCode's text is sent as the invitation code in the register request. It is sent even
     * when its row is hidden because isNeedCode is "0".
     */
    private EditText etShopCode, etVerifyCode, etPsw;

    private RelativeLayout rlShopCode;

    private ImageView ivShopCodeRemind;

    private LinearLayout llShopCodeGap;

    private CommonTask commonTask;

    private TextView tvRetryCode, tvRegister;

    private ImageView ivPswDelete, ivInvitationCodeDelete;

    private RelativeLayout rlShopCodeText;

    private TimerDownHelper timerDownHelper;

    //注册的用户名
    private String userName;


    /**
     * String flag from the intent. "0" hides the invitation row, "1" makes the code required on
     * register, and any other value shows the row without requiring it. It is dereferenced without
     * a null check, so the launching intent has to supply it.
     */
    private String isNeedCode;

    private int shopCodeStatus;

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
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_new_register_enter_code;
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
        userName = getIntent().getStringExtra("userName");
        isNeedCode = getIntent().getStringExtra("isNeedCode");
        shopCodeStatus = getIntent().getIntExtra("shopCodeStatus", 0);

        // The title bar's left container uses this onClick too. Its id is handled by the
        // rl_title_left_container case, which goes back.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("注册");
        commonTask = new CommonTask();

        etShopCode = (EditText) findViewById(R.id.et_shop_code);
        rlShopCode = (RelativeLayout) findViewById(R.id.rl_invitation_code_container);
        // Hiding the row does not clear etShopCode.
        if (isNeedCode.equals("0")) {
            rlShopCode.setVisibility(View.GONE);
        }

        tvRetryCode = (TextView) findViewById(R.id.tv_retry_code);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        ivShopCodeRemind = (ImageView) findViewById(R.id.iv_shop_code_remind);
        llShopCodeGap = (LinearLayout) findViewById(R.id.ll_shop_code_gap);
        rlShopCodeText = (RelativeLayout) findViewById(R.id.rl_shop_code_text);

        tvRetryCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivShopCodeRemind.setOnClickListener(this);

        etVerifyCode = (EditText) findViewById(R.id.et_code);
        etPsw = (EditText) findViewById(R.id.et_password);
        ivPswDelete = (ImageView) findViewById(R.id.iv_psw_delete);
        ivInvitationCodeDelete = (ImageView) findViewById(R.id.iv_invitation_code_delete);

        ivPswDelete.setOnClickListener(this);
        ivInvitationCodeDelete.setOnClickListener(this);


        // Shows the clear button whenever the password is non-empty. Tapping it empties the field,
        // which fires this watcher again and hides the button.
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etPsw.getText().length() > 0) {
                    ivPswDelete.setVisibility(View.VISIBLE);
                } else {
                    ivPswDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The countdown lasts 3 × 60 × 1000 = 180000 ms and ticks every 1000 ms, bound to the
        // resend button. It is built here but started only by a resend click.
        timerDownHelper = new TimerDownHelper(3 * 60 * 1000, 1000, this, tvRetryCode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel is called whether or not the countdown was ever started.
        timerDownHelper.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry_code: {
                // The button is disabled before the request, so repeated taps cannot send several
                // SMS requests. Nothing in this class enables it again; the countdown helper was
                // given this view.
                tvRetryCode.setEnabled(false);
                timerDownHelper.start();
                commonTask.getSmsCodeByPost(userName, new GetRegisterSmsCodeCallback());
            }
            break;
            case R.id.iv_psw_delete: {
                etPsw.setText("");
            }
            break;
            case R.id.tv_register: {
                // Example: with isNeedCode "1" and an empty shop code, a hint toast appears and
                // nothing is sent. With "0", or with a filled code, the SMS code is verified,
                // which starts the request chain.
                if (isNeedCode.equals("1") && CommonUtils.isEmpty(etShopCode.getText().toString())) {
                    Toast.makeText(mContext, "请向已注册快店的好友索要邀请码", Toast.LENGTH_SHORT).show();
                } else {
                    commonTask.checkSmsCodeByPost(etVerifyCode.getText().toString(), new CheckSmsCodeCallback());
                }
            }
            break;
            case R.id.iv_invitation_code_delete: {
                // 清空店铺码（注册请求发送的就是 etShopCode）
                etShopCode.setText("");
            }
            break;
            case R.id.iv_shop_code_remind: {
                // The remind icon toggles the gap and the explanatory text together, using the
                // gap's visibility as the current state.
                if (llShopCodeGap.getVisibility() == View.GONE) {
                    llShopCodeGap.setVisibility(View.VISIBLE);
                    rlShopCodeText.setVisibility(View.VISIBLE);
                } else {
                    llShopCodeGap.setVisibility(View.GONE);
                    rlShopCodeText.setVisibility(View.GONE);

                }
            }
            break;
            case R.id.rl_title_left_container: {
                onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Final step of the chain. On success, settingLoginInfo stores the login info, and then the
     * shop name picks the next screen: non-empty opens MainActivity and empty opens
     * CreateStoreActivity. This activity is not finished, so it stays on the back stack.
     */
    class LoginCallback implements ICallback {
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

            LoginInfo loginInfo = (LoginInfo) obj;
            //设置用户登录信息
            CommonUtils.settingLoginInfo(mContext, loginInfo, commonTask);
            if (!CommonUtils.isEmpty(loginInfo.getShopName())) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, CreateStoreActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

    /**
     * Second step. Once the account exists, it logs in with the same user name and the current
     * password text. If either is empty, the chain stops here with the loading dialog already
     * hidden.
     */
    class RegisterWithInvitationCodeCallback implements ICallback {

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

            if (!CommonUtils.isEmpty(userName) && !CommonUtils.isEmpty(etPsw.getText().toString())) {
                commonTask.loginByPost(userName, etPsw.getText().toString(), new LoginCallback());
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

    /**
     * First step. A confirmed SMS code triggers registration with the password and shop code as
     * they read at that moment, so edits made while the check was running are what get sent.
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

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            commonTask.registerWithInvitationCodeByPost(userName, etPsw.getText().toString(),
                    etShopCode.getText().toString(), new RegisterWithInvitationCodeCallback());
        }

        /**
         * onDataError in each callback passes the response to checkForReLogin and toasts its
         * message. onFailure only hides the dialog, so a network failure ends the chain with no
         * message.
         */
        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

    /**
     * Only reports how the resend went. The countdown started in onClick keeps running even when
     * sending fails.
     */
    class GetRegisterSmsCodeCallback implements ICallback {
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
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

}
