/*
 * Runs the first login step. The user enters a phone number, which may be prefilled from the
 * "userName" extra, and then either switches to SMS login or continues. Continuing calls
 * getPhoneInfoByPost, and GetPhoneInfoCallback branches on PhoneInfo.getType(). "1" goes straight
 * to password entry, while "0" and "2" first show a dialog leading to registration or password
 * setup. Each route passes the typed number as "userName" plus the PhoneInfo and finishes this
 * screen after starting the next one. The delete icon follows the box's text through a watcher.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.PhoneInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

/**
 * 登录的时候输入账号
 */
public class LoginEnterPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUser;
    private ImageView ivUserDelete;
    private TextView tvNextStep;
    private TextView tvSmsLogin;
    private CommonTask commonTask;
    /**
     * Assigned in onDataSuccess and read later by the dialog click listeners, which run after that
     * method returns. Each new response replaces it.
     */
    private PhoneInfo phoneInfo;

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
        return R.layout.ac_new_login_enter_phone;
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
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("登录");
        commonTask = new CommonTask();
        String userName = getIntent().getStringExtra("userName");
        etUser = (EditText) findViewById(R.id.et_user);
        // 需在设置初始文本前取得，文本监听会用到
        ivUserDelete = (ImageView) findViewById(R.id.iv_user_delete);
        // Registered before the prefill below, so setting a prefilled number fires onTextChanged
        // and shows the delete icon straight away.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etUser.getText().length() > 0) {
                    ivUserDelete.setVisibility(View.VISIBLE);
                } else {
                    ivUserDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (!CommonUtils.isEmpty(userName)) {
            etUser.setText(userName);
            // Puts the cursor after the prefilled text. An 11-character number gets selection 11.
            etUser.setSelection(userName.length());
        }
        tvNextStep = (TextView) findViewById(R.id.tv_next_step);
        tvSmsLogin = (TextView) findViewById(R.id.tv_sms_login);
        tvSmsLogin.setOnClickListener(this);
        tvNextStep.setOnClickListener(this);
        ivUserDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.iv_user_delete:
                etUser.setText("");
                break;
            case R.id.tv_sms_login:
                // Uses the live box text, not the original extra. An empty box shows a toast and
                // nothing is started.
                Intent intent = new Intent(this, SmsLoginActivity.class);
                String userName = etUser.getText().toString();
                if (!CommonUtils.isEmpty(userName)) {
                    intent.putExtra("userName", userName);
                    startActivity(intent);
                } else {
                    showToast("手机号不能为空");
                }
                break;
            case R.id.tv_next_step:
                // Only emptiness is rejected. The number's format is not checked before the
                // request.
                if (userCheck(etUser.getText().toString())) {
                    commonTask.getPhoneInfoByPost(etUser.getText().toString(), new GetPhoneInfoCallback());
                }
                break;
            default:
                break;
        }
    }

    //检查用户名
    private boolean userCheck(String userName) {
        boolean flag = true;
        if (CommonUtils.isEmpty(userName)) {
            showToast("您输入的手机号为空");
            flag = false;
        }
        return flag;
    }

    /**
     * 获取输入的手机号的登录、注册和设置密码的类型
     */
    class GetPhoneInfoCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
            // Unlike the other callbacks in these screens, a network failure shows the
            // network_error string.
            showToast(getString(R.string.network_error));
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            phoneInfo = (PhoneInfo) obj;
            // The type is compared as a string. A value other than "0", "1" or "2" matches no
            // branch, so only the loading dialog closes.
            if (phoneInfo.getType().equals("0")) {
                // Touching outside dismisses the dialog without navigating, which leaves the user
                // on this screen.
                new SweetAlertDialog(mContext).setTitleText("温馨提示").setContentText("你的手机号尚未注册")
                        .setConfirmText("立即注册").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(mContext, RegisterEnterPhoneActivity.class);
                        intent.putExtra("phoneInfo", phoneInfo);
                        // The number is read when the confirm button is tapped, not when the
                        // response arrived.
                        intent.putExtra("userName", etUser.getText().toString());
                        startActivity(intent);
                        // This screen is finished before the dialog is dismissed, so going back
                        // from registration does not return here.
                        finish();
                        sweetAlertDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
            } else if (phoneInfo.getType().equals("1")) {
                // The registered number goes directly to the password step with no dialog.
                Intent intent = new Intent(mContext, LoginEnterPasswordActivity.class);
                intent.putExtra("userName", etUser.getText().toString());
                intent.putExtra("phoneInfo", phoneInfo);
                startActivity(intent);
                finish();
            } else if (phoneInfo.getType().equals("2")) {//注册设置密码
                // This dialog has no title, unlike the "0" branch, and otherwise mirrors it with
                // RegisterSettingPswActivity as the target.
                new SweetAlertDialog(mContext).setContentText("你输入的手机号密码为空，请设置密码")
                        .setConfirmText("立即设置").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(mContext, RegisterSettingPswActivity.class);
                        intent.putExtra("phoneInfo", phoneInfo);
                        intent.putExtra("userName", etUser.getText().toString());
                        startActivity(intent);
                        finish();
                        sweetAlertDialog.dismiss();
                    }
                }).setDismiiTouchOutside(true).show();
            }
        }

        @Override
        public void onDataError(Response response) {
            // The loading dialog is hidden, the re-login check runs, and then the server's message
            // is shown.
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }
}
