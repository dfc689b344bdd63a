/*
 * Last step of password recovery: takes phone and smscode from the launching intent, collects a
 * new password twice, and sends all four values to resetForgotPswByPost. When the reset succeeds,
 * ResetForgotPswCallback logs in straight away with the phone and the new password. LoginCallback
 * then stores the login and opens MainActivity or CreateStoreActivity, depending on whether the
 * account has a shop name. Each callback hides the loading dialog on every outcome, and each
 * request shows it again in onStart, so the dialog reappears between reset and login.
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

public class FindPswSettingPswActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra phone. It is null if the launcher did not set it, and an empty
     * value blocks the automatic login after the reset.
     */
    private String phone;
    /**
     * Passed back unchanged to resetForgotPswByPost.
     */
    private String smsCode;
    private EditText etInputPsw;
    private ImageView ivInputDelete;
    private EditText etConfirmPsw;
    private ImageView ivConfirmDelete;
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
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_setting_psw;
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
        titleBarTextCenter.setText(getResources().getString(R.string.setting_password));
        commonTask = new CommonTask();
        etInputPsw = (EditText) findViewById(R.id.et_input_psw);
        ivInputDelete = (ImageView) findViewById(R.id.iv_input_delete);
        ivInputDelete.setOnClickListener(this);
        etInputPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon follows the text length: visible from one character, hidden at
                // zero.
                if (etInputPsw.getText().length() > 0) {
                    ivInputDelete.setVisibility(View.VISIBLE);
                } else {
                    ivInputDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etConfirmPsw = (EditText) findViewById(R.id.et_confirm_psw);
        ivConfirmDelete = (ImageView) findViewById(R.id.iv_confirm_delete);
        ivConfirmDelete.setOnClickListener(this);
        etConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The same rule applies to the confirmation field, which has its own icon.
                if (etConfirmPsw.getText().length() > 0) {
                    ivConfirmDelete.setVisibility(View.VISIBLE);
                } else {
                    ivConfirmDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView tvFinishSetting = (TextView) findViewById(R.id.tv_finish_setting);
        tvFinishSetting.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_delete:
                etInputPsw.setText("");
                break;
            case R.id.iv_confirm_delete:
                etConfirmPsw.setText("");
                break;
            case R.id.tv_finish_setting:
                // Both entries are sent as typed; this screen does not compare them or check them
                // for emptiness before the request.
                commonTask.resetForgotPswByPost(phone, smsCode, etInputPsw.getText().toString(), etConfirmPsw.getText().toString(), new ResetForgotPswCallback());
                break;
            // The title bar's left container, registered in initView, acts as the back control on
            // this screen.
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class ResetForgotPswCallback implements ICallback {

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
            // Login runs only when both phone and the new password are non-empty according to
            // CommonUtils.isEmpty; otherwise the flow stops here with the dialog hidden.
            if(!CommonUtils.isEmpty(phone)&&!CommonUtils.isEmpty(etInputPsw.getText().toString())){
                // The password is read from the field again now, not captured when the form was
                // submitted.
                commonTask.loginByPost(phone, etInputPsw.getText().toString(), new LoginCallback());
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            // Unlike the first recovery screen, errors here also show the response message as a
            // toast.
            showToast(response.getMessage());
        }
    }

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
            // Expects loginByPost to deliver a LoginInfo; any other type throws
            // ClassCastException.
            LoginInfo loginInfo = (LoginInfo) obj;
            // The login info is handed to CommonUtils.settingLoginInfo before either next screen
            // starts.
            CommonUtils.settingLoginInfo(mContext, loginInfo, commonTask);
            // Chooses the target by shop name: a non-empty name opens MainActivity, while an empty
            // one opens CreateStoreActivity.
            if (!CommonUtils.isEmpty(loginInfo.getShopName())) {
                Intent homeIntent = new Intent(mContext, MainActivity.class);
                startActivity(homeIntent);
            } else {
                Intent createStoreIntent = new Intent(mContext, CreateStoreActivity.class);
                startActivity(createStoreIntent);
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }
}
