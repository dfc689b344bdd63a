/*
 * Lets the signed-in user change their password. It reads the stored username for the tip label
 * and shows a clear button beside each field only while that field has text. The finish button
 * posts the old and new passwords through CommonTask, and ResetPasswordCallback handles the
 * result. The callback shows a loading dialog while the request runs, closes the screen with a
 * toast on success, and on a data error runs the re-login check and shows the server's message.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Username read from the "AppPref" preferences, used only for the tip label.
     */
    private String user;

    private EditText etOldPsw;
    private EditText etNewPsw;
    private ImageView ivOldPswDelete;
    private ImageView ivNewPswDelete;
    private CommonTask commonTask;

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
        return R.layout.ac_reset_psw;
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
        // Null when no username is stored; the label then keeps its layout text.
        user = PreferenceUtils.getString(this, "username", null, "AppPref");

        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(this.getResources().getString(R.string.setting_reset_password));

        commonTask = new CommonTask();

        TextView tvResetTipsLabel = (TextView) findViewById(R.id.tv_reset_tips_label);
        if (user != null && !TextUtils.isEmpty(user)) {
            tvResetTipsLabel.setText("你正在为 " + user + " 重置密码");
        }
        etOldPsw = (EditText) findViewById(R.id.et_old_psw);
        ivOldPswDelete = (ImageView) findViewById(R.id.iv_old_psw_delete);
        ivOldPswDelete.setOnClickListener(this);
        etNewPsw = (EditText) findViewById(R.id.et_new_psw);
        ivNewPswDelete = (ImageView) findViewById(R.id.iv_new_psw_delete);
        ivNewPswDelete.setOnClickListener(this);

        // The two watchers are the same apart from their field and icon; each ties its clear icon
        // to whether that field is empty.
        etOldPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's whole text rather than the change counts, so typing, pasting
                // and clearing all give the right visibility. Until the first change, the icon
                // keeps its layout state.
                if (etOldPsw.getText().toString().length() > 0) {
                    ivOldPswDelete.setVisibility(View.VISIBLE);
                } else {
                    ivOldPswDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etNewPsw.getText().toString().length() > 0) {
                    ivNewPswDelete.setVisibility(View.VISIBLE);
                } else {
                    ivNewPswDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView tvFinishReset = (TextView) findViewById(R.id.tv_finish);
        tvFinishReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                // Fields are sent as typed, with no check here. The new password text goes in both
                // the second and third argument, and the server reply decides the outcome.
                commonTask.resetPasswordByPost(
                        etOldPsw.getText().toString()
                        , etNewPsw.getText().toString()
                        , etNewPsw.getText().toString()
                        , new ResetPasswordCallback());
                break;
            case R.id.iv_new_psw_delete:
                // Setting empty text fires onTextChanged, which hides this clear icon again.
                etNewPsw.setText("");
                break;
            case R.id.iv_old_psw_delete:
                etOldPsw.setText("");
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unlike the page callback in the message list, this one shows the loading dialog when the
     * request starts.
     */
    class ResetPasswordCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure only hides the dialog; no message is shown and the screen stays
            // open so the user can try again.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object object) {
            toggleLoadingDialog(false);
            ResetPswActivity.this.showToast("修改密码成功！");
            // Closes the screen only after a successful reply, so an error leaves both fields as
            // they were.
            finish();
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // The re-login check runs first, and then the toast shows whatever message the
            // response carries.
            CommonUtils.checkForReLogin(response, ResetPswActivity.this.mContext);
            ResetPswActivity.this.showToast(response.getMessage());
        }
    }
}
