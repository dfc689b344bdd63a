/*
 * Shows the cross-border distribution plan in a WebView, with two actions: open the distribution
 * market, or pay for the service. Paying goes through a reused dialog, then a charge request on
 * the "wx" channel. GetThresholdChargeCallback then starts this app's WXPayEntryActivity for
 * result, and onActivityResult reads the outcome. A successful payment stores "fx_payed" = "1" in
 * "AppPref", the flag the goods detail screen checks before putting a product on sale. This screen
 * stays open after paying and sets no result.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

// 跨境分销方案页面
public class DistributeSpecialActivity extends BaseActivity implements View.OnClickListener {

    // 支付渠道
    private static final String CHANNEL_WX_PAY = "wx"; // 微信支付
    /**
     * Must match the code checked in onActivityResult; results with other request codes are
     * ignored.
     */
    public static final int REQUEST_CODE_PAYMENT = 1; // ping++支付请求码

    private CommonTask commonTask;
    /**
     * Created on the first pay tap and reused on later taps.
     */
    private Dialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_distribute_special;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {}

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {}

    private void initView() {
        // 标题栏的设置
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("跨境分销方案");

        WebView wvContent = (WebView)findViewById(R.id.wv_content);
        wvContent.getSettings().setJavaScriptEnabled(true);
        // The page comes from a fixed remote address, not a local template.
        String reactUrl = "http://mp.shop.example/kjfx/introduction/index";
        wvContent.loadUrl(reactUrl);
        // Zoom controls are hidden after the load has started.
        wvContent.getSettings().setDisplayZoomControls(false);
        WebSettings webSettings = wvContent.getSettings();
        webSettings.getJavaScriptEnabled();

        TextView tvGoToSee = (TextView)findViewById(R.id.tv_go_to_see);
        TextView tvPay = (TextView)findViewById(R.id.tv_pay_right_now);
        tvGoToSee.setOnClickListener(this);
        tvPay.setOnClickListener(this);

        // Created before any click can reach it, because the pay dialog's button uses it.
        commonTask = new CommonTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.tv_go_to_see:
                // Opens the market list without waiting for a result.
                readyGo(DistributeMarketActivity.class);
                break;
            case R.id.tv_pay_right_now:
                // The dialog's pay button starts the charge request, and its success launches the
                // payment screen.
                if (payDialog == null) {
                    payDialog = CommonUtils.createPayDialog(mContext, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            commonTask.getThresholdPayCharge(CHANNEL_WX_PAY, new GetThresholdChargeCallback());
                        }
                    });
                    payDialog.show();
                } else {
                    payDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
			// "success" toasts, dismisses the dialog and stores the paid flag; "fail", "cancel"
			// and "invalid" only show a toast; any other value shows error_msg.
			String result = data.getExtras().getString("pay_result");
            /* 处理返回值
			 * "success" - 支付成功
			 * "fail"    - 支付失败
			 * "cancel"  - 取消支付
			 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
*/
            String errorMsg = data.getExtras().getString("error_msg");
            /* 处理返回值
			 * error_msg Error 中的错误信息；
			 * extra_msg 一些额外的错误信息。
*/
            String extraMsg = data.getExtras().getString("extra_msg");
            if (result.equals("success")) { // 支付成功
                showToast("支付成功");
                if (payDialog != null && payDialog.isShowing())
                    payDialog.dismiss();
                // Later goods detail screens read this flag, so they show real commission and
                // supply prices and put products on sale without asking for payment.
                PreferenceUtils.setString(mContext, "fx_payed", "1", "AppPref");
            } else if (result.equals("fail")) {
                showToast("支付失败");
            } else if (result.equals("cancel")) {
                showToast("支付取消");
            } else if (result.equals("invalid")) {
                showToast("支付插件为安装");
            } else {
                showToast(errorMsg);
            }
        }
    }

    /**
     * The success data is the charge string, passed as the payment extra to this app's
     * .wxapi.WXPayEntryActivity. Starting it with REQUEST_CODE_PAYMENT sends the outcome back to
     * onActivityResult. Data errors trigger the re-login check.
     */
    class GetThresholdChargeCallback implements ICallback {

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
            String dataString = (String) data;
            Intent intent = new Intent();
            String packageName = getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", dataString);
            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }
}
