/*
 * Suggestion and feedback screen made of two link rows and four question rows, all handled by one
 * click listener. The Weibo and forum rows open fixed web addresses through ACTION_VIEW, leaving
 * the choice of app to the system. The four question rows share a single branch that opens
 * QuestionAndAnswerActivity and tells it which row was tapped.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

public class SuggestionAndFeedbackActivity extends BaseActivity implements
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
		return R.layout.ac_suggestion_and_feedback;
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
		// The title-bar back container gets this same listener, so back handling also goes through
		// onClick.
		titleBarTextCenter.setText(R.string.setting_suggestion_feedback);
		TextView tvWeibo = (TextView) findViewById(R.id.tv_setting_weibo);
		tvWeibo.setOnClickListener(this);
		TextView tvBbs = (TextView) findViewById(R.id.tv_setting_bbs);
		tvBbs.setOnClickListener(this);
		TextView tvHowto1 = (TextView) findViewById(R.id.tv_how_to_1);
		tvHowto1.setOnClickListener(this);
		TextView tvHowto2 = (TextView) findViewById(R.id.tv_how_to_2);
		tvHowto2.setOnClickListener(this);
		TextView tvHowto3 = (TextView) findViewById(R.id.tv_how_to_3);
		tvHowto3.setOnClickListener(this);
		TextView tvHowto4 = (TextView) findViewById(R.id.tv_how_to_4);
		tvHowto4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Declared once without a value; each branch that launches a screen assigns it before use.
		Intent intent;
		switch (v.getId()) {
		// This is the title-bar back container wired in initView.
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		case R.id.tv_setting_weibo://微博
			Uri weiboUri = Uri.parse("http://weibo.com/exampleshop");
			// ACTION_VIEW with an http Uri lets the system pick a browser or another app that
			// handles the link.
			intent = new Intent(Intent.ACTION_VIEW, weiboUri);
			startActivity(intent);
			break;
		case R.id.tv_setting_bbs://官方论坛
			Uri bbsUri = Uri.parse("http://bbs.shop.example");
			intent = new Intent(Intent.ACTION_VIEW, bbsUri);
			startActivity(intent);
			break;
		// These four cases fall through to one branch and differ only in the id they pass on.
		case R.id.tv_how_to_1:// 问题列表
		case R.id.tv_how_to_2:
		case R.id.tv_how_to_3:
		case R.id.tv_how_to_4:
			intent = new Intent(SuggestionAndFeedbackActivity.this,
					QuestionAndAnswerActivity.class);
			// The extra is the tapped view's resource id as a decimal string, not a position from
			// 1 to 4, so the receiver has to match it against the same R.id values.
			intent.putExtra("question_type", Integer.toString(v.getId()));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
