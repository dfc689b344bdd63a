/*
 * Shows one income-flow entry passed as the serializable "incomeFlowInfo" extra, plus a "drawFlag"
 * boolean saying whether the entry can be withdrawn now. All views are filled once in initView. If
 * the entry extra is missing, the layout is left untouched. The balance label, the balance shown,
 * the freight row's visibility and the actual-pay figure depend on balance_type, whose three
 * handled values are "1", "2" and "3".
 */
package com.milaren.kuaidian.ui.activities.incometocash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.IncomeFlowInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;

/**
 * @Title: 收入流水详情界面
 */
public class IncomeFlowDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private IncomeFlowInfo incomeFlowInfo;
	/**
	 * Stays false when the extra is absent, because getBooleanExtra returns the given default.
	 */
	private boolean drawFlag = false;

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
		return R.layout.ac_income_flow_detail;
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
		titleBarTextCenter.setText("交易详情");
		incomeFlowInfo = (IncomeFlowInfo) getIntent().getSerializableExtra(
				"incomeFlowInfo");
		drawFlag = getIntent().getBooleanExtra("drawFlag", false);
		if (incomeFlowInfo != null) {
			TextView tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
			TextView tvBalanceLabel = (TextView) findViewById(R.id.tv_balance_label);
			TextView tvBalance = (TextView) findViewById(R.id.tv_balance);
			TextView tvActualPay = (TextView) findViewById(R.id.tv_actual_pay);
			LinearLayout llFreightContainer = (LinearLayout) findViewById(R.id.ll_freight_container);
			TextView tvFreight = (TextView) findViewById(R.id.tv_freight);
			TextView tvSettleTime = (TextView) findViewById(R.id.tv_settle_time);
			TextView tvStatus = (TextView) findViewById(R.id.tv_status);
			TextView tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
			TextView tvGoodsStandard = (TextView) findViewById(R.id.tv_goods_standard);
			TextView tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
			TextView tvOrderGoodsAmount = (TextView) findViewById(R.id.tv_order_goods_amount);
			tvOrderNo.setText(incomeFlowInfo.getSerialnumber());
			// The freight text is set for every type, though type "2" later hides its container.
			tvFreight.setText("¥"
					+ CommonUtils.formatDoubleString(
							incomeFlowInfo.getFreight(), "0.00"));
			// Any balance_type other than "1", "2" or "3" leaves the label, balance, actual pay
			// and freight visibility at their layout defaults.
			if (incomeFlowInfo.getBalance_type().equals("1")) { // 货款
				tvBalanceLabel.setText("货款：");
				// Actual pay is balance plus freight, summed as floats. For example, balance "100"
				// and freight "8.5" give 108.5 before "0.00" formatting.
				Float actualPay = Float.parseFloat(incomeFlowInfo.getBalance())
						+ Float.parseFloat(incomeFlowInfo.getFreight());
				tvBalance.setText("¥"
						+ CommonUtils.formatDoubleString(
								incomeFlowInfo.getBalance(), "0.00"));
				llFreightContainer.setVisibility(View.VISIBLE);
				tvActualPay.setText("¥"
						+ CommonUtils.formatFloat(actualPay, "0.00"));
			} else if (incomeFlowInfo.getBalance_type().equals("2")) { // 佣金
				// For commission, actual pay equals the balance itself with no freight added, and
				// the freight row is hidden.
				tvBalanceLabel.setText("佣金：");
				tvBalance.setText("¥"
						+ CommonUtils.formatDoubleString(
								incomeFlowInfo.getBalance(), "0.00"));
				tvActualPay.setText("¥"
						+ CommonUtils.formatDoubleString(
								incomeFlowInfo.getBalance(), "0.00"));
				llFreightContainer.setVisibility(View.GONE);
			} else if (incomeFlowInfo.getBalance_type().equals("3")) { // 供货款
				// For supply payment, the row shows the price, but actual pay still sums balance
				// and freight. Freight visibility is not set here, so the layout's default
				// applies.
				tvBalanceLabel.setText("供货款：");
				tvBalance.setText("¥"
						+ CommonUtils.formatDoubleString(
								incomeFlowInfo.getPrice(), "0.00"));
				Float actualPay = Float.parseFloat(incomeFlowInfo.getBalance())
						+ Float.parseFloat(incomeFlowInfo.getFreight());
				tvActualPay.setText("¥"
						+ CommonUtils.formatFloat(actualPay, "0.00"));
			}
			tvSettleTime.setText(CommonUtils.timeStamp2Date(incomeFlowInfo
					.getAddtime()));
			// Both branches use the same colour. Only the text differs: "可提现" now, or the end time
			// followed by "可提现".
			if (drawFlag) {
				tvStatus.setTextColor(getResources().getColor(
						R.color.text_yellow));
				tvStatus.setText("可提现");
			} else {
				tvStatus.setTextColor(getResources().getColor(
						R.color.text_yellow));
				tvStatus.setText(CommonUtils.timeStamp2Date(incomeFlowInfo
						.getEndtime()) + "可提现");
			}
			tvGoodsName.setText(incomeFlowInfo.getName());
			tvGoodsPrice.setText("¥"
					+ CommonUtils.formatDoubleString(incomeFlowInfo.getPrice(),
							"0.00"));
			// The quantity is shown with an "x" prefix, so an amount of 2 reads "x2".
			tvOrderGoodsAmount.setText("x" + incomeFlowInfo.getAmount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left_container:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
