/*
 * Collects a withdrawal amount, checks it against the balance passed in by the starting intent,
 * and posts the request through IncomeToCashTask. initView reads the cardId, cellphone and
 * totalMoney extras once into fields, and onClick and the callback reuse them. On success the
 * callback opens IncomeDetailActivity with the entered amount and card id. An error response goes
 * to CommonUtils.checkForReLogin.
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.task.IncomeToCashTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

/**
 * @Title: 申请提现界面
 */
public class IncomeActivity extends BaseActivity implements View.OnClickListener {
	private EditText etAmount;
	private TextView tvAlipayId;
	private TextView tvApply;
	private String cellphone;
	private String cardId;
	/**
	 * Raw text of the totalMoney extra. It appears in the hint, and checkAmount parses it again as
	 * the upper bound on every check.
	 */
	private String availableLeftMoney;
	private IncomeToCashTask task;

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
		return R.layout.ac_income;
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
		cardId = getIntent().getStringExtra("cardId");
		cellphone = getIntent().getStringExtra("cellphone");
		availableLeftMoney = getIntent().getStringExtra("totalMoney");
		task = new IncomeToCashTask();
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("申请提现");
		etAmount = (EditText) findViewById(R.id.et_income_amount);
		// Built by plain concatenation, so an available balance of "120.5" shows as 可提现金额¥120.5元.
		etAmount.setHint("可提现金额" + "¥" + availableLeftMoney + "元");
		tvApply = (TextView) findViewById(R.id.tv_apply_incash);
		tvApply.setOnClickListener(this);
		tvAlipayId = (TextView) findViewById(R.id.tv_alipay_id);
		// The card id is shown only when one was passed; otherwise the layout's own text stays.
		if (cardId != null && !TextUtils.isEmpty(cardId)) {
			tvAlipayId.setText(cardId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_incash:
			if (checkAmount(etAmount.getText().toString())) {
				// The amount goes out as the typed text, not the parsed float, so "100.0" is sent
				// exactly as entered.
				task.applyForCashByPost(etAmount.getText().toString(), cardId,
						cellphone, new ApplyForCashCallback());
			}
			break;
		case R.id.rl_title_left_container:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Accepts an amount only if it is non-empty, at least 1 and no more than totalMoney. With
	 * "120.5" available, "0.5", a lone "." and "130" are rejected and "100" passes. Without a
	 * known totalMoney no amount passes.
	 */
	private boolean checkAmount(String amount) {
		if (TextUtils.isEmpty(amount)) {
			showToast("提现金额不能为空");
		} else if (amount.equals(".") || Float.parseFloat(amount) < 1) {
			showToast("提现金额不得小于一元");
		} else if (availableLeftMoney == null || Float.parseFloat(amount) > Float
				.parseFloat(availableLeftMoney)) {
			showToast("账户可提现余额不足");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * onStart shows the loading dialog, and the three other paths hide it, so one of them must
	 * follow each start.
	 */
	class ApplyForCashCallback implements ICallback {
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
			Intent intent = new Intent(IncomeActivity.this,
					IncomeDetailActivity.class);
			// The field is read again here rather than reusing the checked value, so the detail
			// screen shows the text as it stands when the response arrives.
			intent.putExtra("amount", etAmount.getText().toString());
			intent.putExtra("card_id", cardId);
			startActivity(intent);
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
		}
	}
}
