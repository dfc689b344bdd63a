/*
 * Shows the user's withdrawable balance, the total already withdrawn plus pending, and whether a
 * payout account is bound, and sends taps on to the withdrawal, verification, record and
 * income-flow screens. initView starts two independent requests on one IncomeToCashTask.
 * GetUserAuthInfoCallback fills mAuthInfo, bindFlag and isSubmittedFlag, and GetIncomeDataCallback
 * fills the amount strings. onClick only reads those fields, so a tap before a callback arrives
 * passes the defaults (false flags, "0" amounts). Both callbacks show and hide the same loading
 * dialog.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.AuthInfo;
import com.milaren.kuaidian.task.IncomeToCashTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.campaign.ShareToOwnMoneyActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.util.HashMap;

/**
 * 收入提现页面
 */

public class IncomeToCashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One task instance issues both the auth-info and the income-data requests.
     */
    private IncomeToCashTask task;

    private TextView tvAccountLeft;
    private TextView tvAlreadyIncome;
    private TextView tvShareToOwnMoneyAmount;
    private TextView tvBindState;
    private TextView tvApplyIncome;

    /**
     * Stays null until the auth-info request succeeds; the bound branch of onClick dereferences
     * it, which holds because bindFlag is only set true in the same callback that assigns it.
     */
    private AuthInfo mAuthInfo;

    /**
     * bindFlag becomes true only for audit state "1"; isSubmittedFlag becomes true on any
     * successful auth-info response, whatever its state.
     */
    private boolean bindFlag = false;
    private boolean isSubmittedFlag = false;

    /**
     * Amounts are kept as the strings read from the response map, and totalIncomed and
     * totalOnIncome are handed unchanged to the record screen.
     */
    private String totalMoney = "0";
    private String totalIncomed = "0";      //已提现的
    private String totalOnIncome = "0";    // 申请中的
    private String invitationMoney = "0";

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
        return R.layout.ac_income_to_cash;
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
        titleBarTextCenter.setText("收入提现");
        task = new IncomeToCashTask();
        tvAccountLeft = (TextView) findViewById(R.id.tv_account_left);
        tvAlreadyIncome = (TextView) findViewById(R.id.tv_account_already_income);
        RelativeLayout rlAlreadyIncomeContainer = (RelativeLayout) findViewById(R.id.rl_account_already_income_container);
        rlAlreadyIncomeContainer.setOnClickListener(this);
        PreferenceUtils.getString(mContext, "role", "", "AppPref");

        RelativeLayout rlShareToOwnMoneyContainer = (RelativeLayout) findViewById(R.id.rl_share_to_own_money_container);
        rlShareToOwnMoneyContainer.setOnClickListener(this);
        tvShareToOwnMoneyAmount = (TextView) findViewById(R.id.tv_share_to_own_money);
        // The share container is hidden, so its onClick case cannot be reached by a tap, though
        // GetIncomeDataCallback still writes its amount.
        rlShareToOwnMoneyContainer.setVisibility(View.GONE);
        RelativeLayout rlAlipayContainer = (RelativeLayout) findViewById(R.id.rl_ali_pay_container);
        rlAlipayContainer.setOnClickListener(this);
        tvBindState = (TextView) findViewById(R.id.tv_bind_state);
        RelativeLayout rlIncomeFlowContainer = (RelativeLayout) findViewById(R.id.rl_income_flow_container);
        rlIncomeFlowContainer.setOnClickListener(this);
        tvApplyIncome = (TextView) findViewById(R.id.tv_apply_incash);
        tvApplyIncome.setOnClickListener(this);

        // The two requests are not ordered; either callback may arrive first, and each one sets
        // only its own fields.
        task.getUserAuthInfoByGet(new GetUserAuthInfoCallback());
        task.getIncomeDataByGet(new GetIncomeDataCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_incash: {
                Intent intent = new Intent();
                // A bound user goes straight to IncomeActivity with the payout id, mobile and
                // balance; otherwise the user goes to verification, with the stored auth info
                // attached only if some was already submitted.
                if (bindFlag) {
                    intent.setClass(this, IncomeActivity.class);
                    intent.putExtra("cardId", mAuthInfo.getAliPayId());
                    intent.putExtra("cellphone", mAuthInfo.getMobile());
                    intent.putExtra("totalMoney", totalMoney);
                } else {
                    intent.setClass(this, UserAuthenticationActivity.class);
                    if (isSubmittedFlag) {   //已经填写过用户验证信息
                        intent.putExtra("authInfo", mAuthInfo);
                    }
                    intent.putExtra("bindFlag", bindFlag);
                    intent.putExtra("isSubmittedFlag", isSubmittedFlag);
                }
                startActivity(intent);
                break;
            }
            case R.id.rl_share_to_own_money_container:
                //分享赚钱明细
                Intent intent = new Intent(this, ShareToOwnMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account_already_income_container: {
                Intent recordIntent = new Intent(this, IncomeToCashRecordActivity.class);
                // The record screen gets both totals as raw strings and formats them itself.
                recordIntent.putExtra("already_total",totalIncomed);
                recordIntent.putExtra("incoming_total",totalOnIncome);
                startActivity(recordIntent);
            }break;
            case R.id.rl_income_flow_container:
                //收入流水
                Intent i = new Intent(this, IncomeFlowActivity.class);
                startActivity(i);
                break;
            case R.id.rl_ali_pay_container:
                //跳转到用户验证的页面
                Intent newIntent = new Intent();
                newIntent.setClass(this, UserAuthenticationActivity.class);
                if (isSubmittedFlag == true) {   //已经填写过用户验证信息
                    newIntent.putExtra("authInfo", mAuthInfo);
                }
                newIntent.putExtra("bindFlag", bindFlag);
                newIntent.putExtra("isSubmittedFlag", isSubmittedFlag);
                startActivity(newIntent);
                break;
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    // 获取用户验证信息回调
    class GetUserAuthInfoCallback implements ICallback {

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
            mAuthInfo = (AuthInfo) obj;
            // Only audit state "1" counts as bound and puts the payout id in the status text; any
            // other state leaves the "bound" text unset but still marks the info as submitted, so
            // the verification screen receives it.
            if (mAuthInfo.getAuditState().equals("1")) {
                bindFlag = true;
                tvBindState.setText(mAuthInfo.getAliPayId());
            }
            mAuthInfo.setAuditStateStr(mAuthInfo.getAuditStateStr());
            mAuthInfo.setRejectReason(mAuthInfo.getRejectReason());
            isSubmittedFlag = true;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            tvBindState.setText("未绑定");
            bindFlag = false;
            isSubmittedFlag = false;
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    // 获取收入信息
    class GetIncomeDataCallback implements ICallback {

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
            // Each value read below is cast to String, so the map must hold strings under these
            // keys.
            HashMap map = (HashMap) obj;
            totalMoney = (String) map.get("totalMoney");  //可提现的
            totalIncomed = (String) map.get("logSum");
            totalOnIncome = (String) map.get("ongoingLogSum");
            invitationMoney = (String) map.get("invitation_total_money");
            // An empty invitation amount shows "¥0.00"; otherwise it is rounded to two decimals,
            // e.g. "12.5" becomes "¥12.50".
            if (CommonUtils.isEmpty(invitationMoney)) {
                tvShareToOwnMoneyAmount.setText("¥0.00");
            } else {
                float invitation = Float.parseFloat(invitationMoney);
                tvShareToOwnMoneyAmount.setText("¥" + String.format("%.2f", invitation));
            }
            // The "already withdrawn" figure adds finished and pending sums, e.g. "100" and "20.5"
            // show as "¥120.50"; both keys must hold numeric strings, as Float.parseFloat throws
            // otherwise.
            float totalBlance = Float.parseFloat(totalIncomed) + Float.parseFloat(totalOnIncome);//已经提现的金额+申请提现中的金额
            // The withdrawable balance is shown as received, with no rounding.
            tvAccountLeft.setText("¥" + totalMoney);
            tvAlreadyIncome.setText("¥" + String.format("%.2f", totalBlance));
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}
