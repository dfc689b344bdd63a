/*
 * Runs the second login step. It takes the account from the "userName" extra, lets the user type a
 * password and logs in through CommonTask. A text watcher shows the clear icon only while the
 * password box holds text, and tapping the icon empties the box, which hides it again. Login is
 * attempted only when userCheck passes. LoginCallback stores the returned LoginInfo with
 * CommonUtils.settingLoginInfo and then opens MainActivity when the shop name is non-empty, or
 * CreateStoreActivity otherwise.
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
import com.milaren.kuaidian.domains.LoginInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.mystore.CreateStoreActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

/**
 * 登录输入密码
 */
public class LoginEnterPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPsw;
    private ImageView ivPswDelete;
    private TextView tvForgetPsw;
    private TextView tvLogin;
    private CommonTask commonTask;
    /**
     * Passed to loginByPost as is. userCheck checks only the password, so this value is never
     * validated on this screen.
     */
    private String userName;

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
        return R.layout.ac_new_login_enter_password;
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
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("登录");
        commonTask = new CommonTask();
        etPsw = (EditText) findViewById(R.id.et_password);
        ivPswDelete = (ImageView) findViewById(R.id.iv_psw_delete);
        tvForgetPsw = (TextView) findViewById(R.id.tv_forgot_psw);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the box rather than s, with the same result. Deleting the last character
                // gives length 0 and hides the icon, while typing one character gives 1 and shows
                // it.
                if (etPsw.getText().toString().length() > 0) {
                    ivPswDelete.setVisibility(View.VISIBLE);
                } else {
                    ivPswDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivPswDelete.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.iv_psw_delete:
                // Setting "" triggers onTextChanged, which hides the delete icon, so no separate
                // visibility call is needed.
                etPsw.setText("");
                break;
            case R.id.tv_forgot_psw:
                // Opens the forgot-password screen without passing the username extra.
                Intent intent = new Intent(mContext, FindPswActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
                if (userCheck()) {
                    // The password is sent untrimmed. For example, "  " passes userCheck because
                    // String.isEmpty is false for a length of 2.
                    commonTask.loginByPost(userName, etPsw.getText().toString(), new LoginCallback());
                }
                break;
            default:
                break;
        }
    }

    //检查密码
    private boolean userCheck() {
        boolean flag = true;
        // String.isEmpty is true only for length 0, so whitespace-only input gets through.
        if (etPsw.getText().toString().isEmpty()) {
            showToast("你输入的密码为空");
            flag = false;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 登录
     */
    class LoginCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Network failures close the dialog without showing any message.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // The cast relies on loginByPost delivering a LoginInfo to this callback.
            LoginInfo loginInfo = (LoginInfo) obj;
            // Login data is saved before either screen is started.
            CommonUtils.settingLoginInfo(mContext, loginInfo, commonTask);
            // Neither branch calls finish, so this activity stays beneath the next screen.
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
            // The message is fixed for every data error, so unlike the other screens the server's
            // own message is not shown.
            showToast("您输入的密码不正确，请重新输入！");
        }
    }

}
