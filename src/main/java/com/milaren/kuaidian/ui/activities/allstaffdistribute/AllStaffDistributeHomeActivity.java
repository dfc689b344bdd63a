/*
 * Builds the all-staff distribution home screen: a title bar with back and invite actions, and
 * four rows that open other screens. The brand-info row opens its screen for a result. The other
 * three rows open a web view screen, passing a title and a link that CommonUtils.generateMD5Link
 * builds from a fixed address. The invitation share info is fetched through UnionOpenStoreTask
 * when the screen is set up, and fetched again whenever the brand screen returns. The callback
 * stores it in a field that the invitation dialog's two actions read later.
 */
package com.milaren.kuaidian.ui.activities.allstaffdistribute;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.CommonWebViewJavaScriptInteractActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

public class AllStaffDistributeHomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the brand info screen; onActivityResult matches on it to start a new
	 * share-info fetch.
	 */
	private static final int REQUEST_CODE_UPDATE_COMPANY_BRAND = 1;
	private UnionOpenStoreTask unionOpenStoreTask;
	/**
	 * Built on the first tap of the invite action, then reused and shown again on later taps.
	 */
	private Dialog invitationDialog = null;
	/**
	 * Assigned only in the callback's onDataSuccess, so it stays null until a fetch succeeds and
	 * keeps its old value when a later fetch fails.
	 */
	private InvitationShareInfo invitationShareInfo = null;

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
		return R.layout.ac_all_staff_distribute_home;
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

	/**
	 * Routes the clicks from the title bar and the four rows to this activity's onClick, then
	 * starts the first share-info fetch.
	 */
	private void initView() {
		titleBarContainerLeft.setOnClickListener(this);

		titleBarTextCenter.setText("全员分销");

		titleBarTextRight.setVisibility(View.VISIBLE);
		titleBarTextRight.setText("邀请");
		titleBarContainerRight.setOnClickListener(this);

		RelativeLayout rlBrandInfoContainer = (RelativeLayout) findViewById(R.id.rl_brand_info_container);
		RelativeLayout rlCommissionSettingContainer = (RelativeLayout) findViewById(R.id.rl_commission_setting_container);
		RelativeLayout rlStaffAchievementContainer = (RelativeLayout) findViewById(R.id.rl_staff_achievement_container);
		RelativeLayout rlCommonProblemContainer = (RelativeLayout) findViewById(R.id.rl_common_problem_container);

		rlBrandInfoContainer.setOnClickListener(this);
		rlCommissionSettingContainer.setOnClickListener(this);
		rlStaffAchievementContainer.setOnClickListener(this);
		rlCommonProblemContainer.setOnClickListener(this);

		// The task is kept in a field so that onActivityResult can start the refetch on the same
		// instance.
		this.unionOpenStoreTask = new UnionOpenStoreTask();
		this.unionOpenStoreTask.getInvitationStaffInfo(new GetInvitationStaffInfoCallback());
	}

	@Override
	public void onClick(View v) {
		// Each web row follows the same steps: put a "title" extra, pass the fixed address through
		// generateMD5Link, and put the result as the "link" extra.
		switch (v.getId()) {
		case R.id.rl_brand_info_container:
			Intent intent = new Intent(this.mContext, CompanyBrandInfoActivity.class);
			// Started for a result so that returning from this screen triggers a refetch of the
			// share info.
			startActivityForResult(intent, REQUEST_CODE_UPDATE_COMPANY_BRAND);
			break;
		case R.id.rl_commission_setting_container:
			Intent commissionSettingIntent = new Intent(this.mContext, CommonWebViewJavaScriptInteractActivity.class);
			commissionSettingIntent.putExtra("title", "佣金设置");
			String link = CommonUtils.generateMD5Link(mContext, "http://mp.store.example/supplier/product");
			commissionSettingIntent.putExtra("link", link);
			startActivity(commissionSettingIntent);
			break;
		case R.id.rl_staff_achievement_container:
			Intent staffAchieveIntent = new Intent(mContext, CommonWebViewJavaScriptInteractActivity.class);
			staffAchieveIntent.putExtra("title", "分销员业绩");
			String staffAchievementLink = CommonUtils.generateMD5Link(mContext,
					"http://mp.store.example/supplier/performance/dis_performance");
			staffAchieveIntent.putExtra("link", staffAchievementLink);
			startActivity(staffAchieveIntent);
			break;
		case R.id.rl_common_problem_container:
			Intent commonProblemIntent = new Intent(mContext, CommonWebViewJavaScriptInteractActivity.class);
			commonProblemIntent.putExtra("title", "常见问题");
			String linkQa = CommonUtils.generateMD5Link(mContext, "http://mp.store.example/supplier/qa");
			commonProblemIntent.putExtra("link", linkQa);
			startActivity(commonProblemIntent);
			break;
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		case R.id.rl_title_right_container:
			// The dialog is built only on the first tap; later taps just show the same instance
			// again.
			if (invitationDialog == null) {
				initInvitationDialog();
				invitationDialog.show();
			} else {
				invitationDialog.show();
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The refetch depends only on the request code; resultCode and data are ignored.
		switch (requestCode) {
		case REQUEST_CODE_UPDATE_COMPANY_BRAND:
			this.unionOpenStoreTask.getInvitationStaffInfo(new GetInvitationStaffInfoCallback());
			break;
		}
	}

	/**
	 * 初始化邀请对话框
	 */
	private void initInvitationDialog() {
		// Builds a dialog with no title and a transparent window, inflated from the invitation
		// layout, with a slide animation and a width set from the screen.
		invitationDialog = new Dialog(this);
		invitationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		invitationDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		invitationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View contentView = LayoutInflater.from(this).inflate(R.layout.brand_distribute_invitation_dialog, null);
		invitationDialog.setContentView(contentView);
		TextView tvShareInvitation = (TextView) contentView.findViewById(R.id.tv_share_invitation);
		TextView tvQrCodeInvitation = (TextView) contentView.findViewById(R.id.tv_qr_code_invitation);
		tvShareInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is skipped while no share info has loaded yet, but the dialog is
				// dismissed either way.
				if (invitationShareInfo != null) {
					ShareUtils.getInstance(mContext).shareInvitation(invitationShareInfo);
				}
				invitationDialog.dismiss();
			}
		});
		tvQrCodeInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The current field value is passed under the key "invitationShareInfo", even if
				// no fetch has succeeded yet.
				bundle.putSerializable("invitationShareInfo", invitationShareInfo);
				readyGo(ShareQrCodeInvitationActivity.class, bundle);
				invitationDialog.dismiss();
			}
		});
		Window dialogWindow = invitationDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		WindowManager windowManager = getWindowManager(); // 获取窗口管理器
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The width is 60% of the display width, truncated to an int; for example, a 1080 px wide
		// display gives 648 px.
		p.width = (int) (display.getWidth() * 0.6);
		dialogWindow.setAttributes(p);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the share-info fetch: onStart shows the loading dialog, and each of the other three
	 * outcomes hides it again.
	 */
	class GetInvitationStaffInfoCallback implements ICallback {

		@Override
		public void onStart() {
			toggleLoadingDialog(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On a network failure only the loading dialog is hidden; the share info keeps its
			// previous value.
			toggleLoadingDialog(false);
		}

		@Override
		public void onDataSuccess(Object obj) {
			toggleLoadingDialog(false);
			// Expects the task to deliver an InvitationShareInfo and replaces any earlier value
			// with it.
			invitationShareInfo = (InvitationShareInfo) obj;
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			// The response is handed to checkForReLogin, and the share info is left unchanged.
			CommonUtils.checkForReLogin(response, mContext);
		}

	}

}
