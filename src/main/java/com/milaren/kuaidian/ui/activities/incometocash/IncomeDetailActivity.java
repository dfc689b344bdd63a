/*
 * Shows the result of a withdrawal using the amount and card_id extras sent by IncomeActivity. Any
 * extra that is missing or empty leaves the layout's text in place. The finish button opens
 * IncomeToCashActivity with FLAG_ACTIVITY_CLEAR_TASK and closes this screen. The title-bar back
 * control returns to the previous screen.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

/**
 * @Title: 提现结算界面
 */
public class IncomeDetailActivity extends BaseActivity implements
		View.OnClickListener {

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
		return R.layout.ac_income_detail;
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
		String amount = getIntent().getStringExtra("amount");
		String cardId = getIntent().getStringExtra("card_id");
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("提现详情");
		TextView tvAlipayId = (TextView) findViewById(R.id.tv_alipay_id);
		// Each extra may be absent, so each view is written only when its own value is non-empty.
		// The other view is still filled in.
		if (cardId != null && !TextUtils.isEmpty(cardId)) {
			tvAlipayId.setText(cardId);
		}
		TextView tvIncomeAmount = (TextView) findViewById(R.id.tv_income_amount);
		if (amount != null && !TextUtils.isEmpty(amount)) {
			tvIncomeAmount.setText(amount);
		}
		TextView tvApplyFinish = (TextView) findViewById(R.id.tv_apply_finish);
		tvApplyFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_finish:
			Intent intent = new Intent(IncomeDetailActivity.this,
					IncomeToCashActivity.class);
			// setFlags replaces every flag on the intent with this single one rather than adding
			// to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			// finish() removes this screen so it does not remain beneath the one just started.
			finish();
			break;
		case R.id.rl_title_left_container:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
