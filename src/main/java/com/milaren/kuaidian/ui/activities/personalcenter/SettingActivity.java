/*
 * Settings screen for the personal center: it wires each row of the layout to one click handler
 * and fills in the stored invite code, the cache size and the installed version. It also starts
 * the shop-code request as soon as the screen is built. Three inner ICallback classes handle the
 * version-check, logout and shop-code network tasks. Each shows the loading dialog on start and
 * hides it on every outcome; on a data error each runs the re-login check before toasting the
 * server message. The shop-code callback fills shopCodeInfo, which the invite-code row later
 * shares.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ShopCodeInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.WelcomeActivity;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.widget.BadgeView;
import com.milaren.kuaidian.util.CGloable;
import com.milaren.kuaidian.util.CacheManager;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.ImageUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;
import com.milaren.kuaidian.util.UpdateManager;
import com.milaren.kuaidian.util.UpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tvCache's text doubles as state: the clear-cache branch of onClick reads it to decide
	 * whether a clear is needed.
	 */
	private TextView tvCache, tvShopCode;// 缓存大小
	private String appVersion;
	private CommonTask commonTask;
	private String shopCode;
	private BadgeView badgeView;
	/**
	 * Stays null until shopCodeCallback.onDataSuccess runs, so a tap on the invite row before
	 * that, or after a failed request, shares null.
	 */
	private ShopCodeInfo shopCodeInfo;
	private RelativeLayout rlStoreShopCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because initView calls findViewById and uses the base
		// title-bar fields.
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
		return R.layout.ac_setting;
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
		titleBarTextCenter.setText(R.string.setting_personal_center);
		commonTask = new CommonTask();
		RelativeLayout rlAboutContainer = (RelativeLayout) findViewById(R.id.rl_about_container);
		rlAboutContainer.setOnClickListener(this);
		RelativeLayout rlResetContainer = (RelativeLayout) findViewById(R.id.rl_reset_container);
		rlResetContainer.setOnClickListener(this);
		RelativeLayout rlCheckUpgradeContainer = (RelativeLayout) findViewById(R.id.rl_container2);
		rlCheckUpgradeContainer.setOnClickListener(this);
		RelativeLayout rlSuggestionAndFeedbackContainer = (RelativeLayout) findViewById(R.id.rl_container4);
		rlSuggestionAndFeedbackContainer.setOnClickListener(this);
		RelativeLayout rlCleanCacheContainer = (RelativeLayout) findViewById(R.id.rl_container5);
		rlCleanCacheContainer.setOnClickListener(this);
		RelativeLayout rlLogoutContainer = (RelativeLayout) findViewById(R.id.rl_container6);
		rlLogoutContainer.setOnClickListener(this);
		RelativeLayout rlMessageNotifyContainer = (RelativeLayout) findViewById(R.id.rl_notify_container);
		rlMessageNotifyContainer.setOnClickListener(this);
		TextView tvNotifyLeft = (TextView) findViewById(R.id.tv_notify_left);
		RelativeLayout rlMessageNotifyLeftContainer = (RelativeLayout) findViewById(R.id.rl_notify_left_container);
		badgeView = ImageUtils.createBadgeView(this, rlMessageNotifyLeftContainer);
		tvShopCode = (TextView) findViewById(R.id.tv_right_code);
		rlStoreShopCode = (RelativeLayout) findViewById(R.id.rl_store_shop_code_container);
		rlStoreShopCode.setOnClickListener(this);
		// With the empty default, a missing invite code leaves tvShopCode showing whatever the
		// layout gives it.
		shopCode = PreferenceUtils.getString(mContext, "user_code", "", "AppPref");
		if (!CommonUtils.isEmpty(shopCode)) {
			tvShopCode.setText("邀请码：" + shopCode);
		}
		// 缓存大小
		tvCache = (TextView) findViewById(R.id.tv_cache);
		// A failure to measure the cache is only printed, and the label keeps its layout text.
		try {
			tvCache.setText(CacheManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 当前版本

		TextView tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		// The "v" prefix keeps this label in the same form that CheckVersionCallback builds for
		// its comparison.
		appVersion = "v" + UpdateUtils.getAppVersionName(this);
		tvCurrentVersion.setText(appVersion);

		// 请求店铺邀请码信息
		commonTask.getShopCodeInfo(new shopCodeCallback());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is re-read on every resume rather than once in onCreate, so a change made while
		// this screen was hidden shows on return; it is also copied into the global
		// CGloable.hasNewMessage.
		CGloable.hasNewMessage = PreferenceUtils.getBoolean(this, "new_message", false, "AppPref");
		if (CGloable.hasNewMessage) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_left_container:
				onBackPressed();
				break;
			case R.id.rl_container6:// 登出
				commonTask.logoutByGet(new LogoutCallback());
				break;
			case R.id.rl_container5:// 清除缓存
				// After a clear this handler writes "0K" itself, so a second tap lands in this
				// early return.
				if (tvCache.getText().toString().equals("0K")) {
					showToast("缓存已清空，无需清除");
					return;
				}
				// Any exception while deleting is only printed; the label is still set to "0K" and
				// the success toast still shows.
				try {
					CacheManager.clearAllCache(this);
					String path = Environment.getExternalStorageDirectory().getPath();
					// Besides the app caches, the crash and tempfiles folders are removed from
					// under the external storage root plus the package name.
					CacheManager.deleteFolderFile(path + "/" + getPackageName() + "/crash/", false);
					CacheManager.deleteFolderFile(path + "/" + getPackageName() + "/tempfiles", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvCache.setText("0K");
				showToast("缓存已清空");
				break;
			case R.id.rl_store_shop_code_container:// 邀请码
				// shopCodeInfo may still be null here if the request started in initView has not
				// succeeded.
				ShareUtils.getInstance(mContext).shareShopCode(shopCodeInfo);
				break;
			case R.id.rl_about_container://关于
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_reset_container:// 重置密码
				// The intent declared in the about case stays in scope for the whole switch block,
				// so later cases only assign it.
				intent = new Intent(this, ResetPswActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_notify_container:// 消息通知设置
				intent = new Intent(this, MessageNotifyActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_container2:// 版本更新
				commonTask.checkVersion(new CheckVersionCallback());
				break;
			case R.id.rl_container4:// 意见和建议
				intent = new Intent(this, SuggestionAndFeedbackActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 版本更新监听器
	class CheckVersionCallback implements ICallback {

		@Override
		public void onStart() {
			// The dialog is dismissed in onFailure, onDataSuccess and onDataError alike, so no
			// outcome leaves it showing.
			toggleLoadingDialog(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);
		}

		@Override
		public void onDataSuccess(Object data) {
			toggleLoadingDialog(false);
			JSONObject jsonObject = (JSONObject) data;
			try {
				// A missing "version" or "url" key throws JSONException, which is only printed;
				// the dialog is already hidden, so the user sees nothing.
				String latestAppVersion = jsonObject.getString("version");
				String latestAppDownloadUrl = jsonObject.getString("url");
				// This local name hides the field of the same name; the value is built again from
				// the installed package.
				String appVersion = "v" + UpdateUtils.getAppVersionName(mContext);
				// "v"-prefixed names are compared part by part as numbers. For example, "v1.10"
				// against "v1.9" gives a positive result, so the update dialog is offered.
				if (UpdateUtils.compareVersion(latestAppVersion, appVersion) > 0) {
					// 发现更新
					UpdateManager manager = new UpdateManager(mContext);
					// The download URL from the response and the prompt text go to UpdateManager,
					// which handles the rest of the update flow.
					manager.checkUpdateInfo(latestAppDownloadUrl, "发现新版本，是否立即更新？");
				} else {
					showToast("当前已是最新版本");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			// The re-login check runs before the toast, so the server message is shown whatever
			// the check decides.
			CommonUtils.checkForReLogin(response, mContext);
			showToast(response.getMessage());
		}

	}

	// 登出监听器
	class LogoutCallback implements ICallback {

		@Override
		public void onStart() {
			toggleLoadingDialog(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);
		}

		@Override
		public void onDataSuccess(Object data) {
			toggleLoadingDialog(false);
			// Login info is cleared before the welcome screen opens, so that screen starts from a
			// logged-out state.
			CommonUtils.clearLoginInfo(mContext);
			Intent intent = new Intent(SettingActivity.this, WelcomeActivity.class);
			// 清除栈中位于欢迎页之上的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			showToast(response.getMessage());
		}

	}

	// 邀请码信息监听器
	class shopCodeCallback implements ICallback {

		@Override
		public void onStart() {
			// This request starts from initView, so the loading dialog appears as the settings
			// screen opens.
			toggleLoadingDialog(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);
		}

		@Override
		public void onDataSuccess(Object data) {
			toggleLoadingDialog(false);
			// The data is cast straight to ShopCodeInfo and kept for the invite-row click; nothing
			// is shown on screen at this point.
			shopCodeInfo = (ShopCodeInfo) data;
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			showToast(response.getMessage());
		}

	}

}
