/*
 * First screen of password recovery: the user enters an account, and tapping next requests an SMS
 * code through CommonTask. On success it opens FindPswVerifyCodeActivity, passing the typed
 * account as phone and the returned code as smscode. initView wires the views and listeners once
 * from onCreate, and onClick dispatches by view id. ForgotPswSmsCodeCallback shows the loading
 * dialog when the request starts, hides it on every outcome, and picks the next screen.
 */
package com.milaren.kuaidian.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

public class FindPswActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUser;
    private ImageView ivUserDelete;
    /**
     * Created once in initView; every next-step tap sends through this same instance.
     */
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
        return R.layout.ac_find_psw;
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
        titleBarImageLeft.setOnClickListener(this);
        RelativeLayout rlCountryContainer = (RelativeLayout) findViewById(R.id.rl_country_container);
        rlCountryContainer.setOnClickListener(this);
        TextView tvCountry = (TextView) findViewById(R.id.tv_country);
        // Set to a fixed value; nothing on this screen changes it afterwards.
        tvCountry.setText("中国");
        commonTask = new CommonTask();
        etUser = (EditText) findViewById(R.id.et_user);
        ivUserDelete = (ImageView) findViewById(R.id.iv_user_delete);
        ivUserDelete.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.modify_password));
        titleBarTextRight.setVisibility(View.GONE);
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text here. The clear icon
                // shows only while at least one character is present, e.g. typing one digit shows
                // it and deleting that digit hides it.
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
        TextView tvNextStep = (TextView) findViewById(R.id.tv_next_step);
        tvNextStep.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_delete:
                // Clearing the text fires onTextChanged, which hides the clear icon again.
                etUser.setText("");
                break;

            case R.id.tv_next_step:
                // The request goes out only when registerCheck passes, and the typed text is sent
                // as is, without trimming.
                if (registerCheck()) {
                    commonTask.getForgotPswSmsCodeByPost(etUser.getText().toString(), new ForgotPswSmsCodeCallback());
                }
                break;
            case R.id.tv_agree:
                Intent agreementIntent = new Intent(FindPswActivity.this, RegisterProtocolActivity.class);
                startActivity(agreementIntent);
                break;

            case R.id.iv_title_left:
                onBackPressed();
                break;
        }
    }

    private boolean registerCheck() {
        boolean result = true;
        // isEmpty tests length only, so a value of a single space passes and is sent to the
        // server.
        if (etUser.getText().toString().isEmpty()) {
            result = false;
            showToast(getResources().getString(R.string.user_empty));
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Declared as an inner class so it can reach etUser, mContext and the activity's
     * loading-dialog toggle.
     */
    class ForgotPswSmsCodeCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure only hides the dialog; no message is shown.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // Expects the task to deliver the code as a String; any other type throws
            // ClassCastException here.
            String smsCode = (String) obj;
            Intent findPswVerifyCodeIntent = new Intent(mContext, FindPswVerifyCodeActivity.class);
            // The account is read again at success time, so any edits made while the request ran
            // are what gets passed on.
            findPswVerifyCodeIntent.putExtra("phone", etUser.getText().toString());
            findPswVerifyCodeIntent.putExtra("smscode", smsCode);
            startActivity(findPswVerifyCodeIntent);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // The error response goes to CommonUtils.checkForReLogin; this screen shows no toast
            // of its own.
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}
