/*
 * Shows a web page given by the intent's link and title extras and lets its JavaScript open native
 * screens. Page scripts call injs.runOnAndroidJavaScript with a slash-separated string.
 * InJavaScript posts that string to the main-thread handler, where parseJavaScriptParams maps the
 * first token to an activity and attaches the second token as an order number or goods id. The
 * chrome client drives the progress bar and title bar, grows storage quotas and asks the user
 * about location requests. Meanwhile initView fetches invitation share info, and the lazily built
 * invite dialog reads it when its share or QR code option is tapped.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.InvitationShareInfo;
import com.milaren.kuaidian.task.UnionOpenStoreTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.MainActivity;
import com.milaren.kuaidian.ui.activities.allstaffdistribute.ShareQrCodeInvitationActivity;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.mystore.MyStoreActivity;
import com.milaren.kuaidian.ui.activities.order.OrderDetailActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.ShareUtils;

import java.util.HashMap;

public class CommonWebViewJavaScriptInteractActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private WebView wvContent;
    /**
     * Taken from the intent, then replaced by each title the page reports; it is put back on the
     * title bar whenever loading reaches 100.
     */
    private String wvTitle;
    /**
     * URL from the intent's link extra; when it is empty nothing is loaded.
     */
    private String wvLink;

    private UnionOpenStoreTask unionOpenStoreTask;
    /**
     * Built on the first invite tap and reused after that.
     */
    private Dialog invitationDialog = null;
    /**
     * Stays null until GetInvitationStaffInfoCallback succeeds; the dialog's options read it at
     * tap time.
     */
    private InvitationShareInfo invitationShareInfo = null;

    /**
     * Created on the main thread, so Runnables posted through it run where UI calls and
     * startActivity are allowed.
     */
    private Handler handler = new Handler();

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
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_distribute_market_banner_detail;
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

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initView() {

        wvTitle = getIntent().getStringExtra("title");
        wvLink = getIntent().getStringExtra("link");

        titleBarContainerLeft.setOnClickListener(this);

        // The invite button is shown and clickable only when the caller passed isShowInvite as
        // true; otherwise its listener is cleared, so a tap does nothing.
        if (getIntent().getBooleanExtra("isShowInvite", false)) {
            titleBarTextRight.setText("邀请");
            titleBarTextRight.setVisibility(View.VISIBLE);
            titleBarContainerRight.setOnClickListener(this);
        } else {
            titleBarTextRight.setVisibility(View.GONE);
            titleBarContainerRight.setOnClickListener(null);
        }

        //初始化操作
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        wvContent = (WebView) findViewById(R.id.wv_banner_content);
        // Exposes InJavaScript to page scripts under the name injs; only its @JavascriptInterface
        // method can be called from the page.
        wvContent.addJavascriptInterface(new InJavaScript(), "injs");
        //配置WebView
        WebSettings webSettings = wvContent.getSettings();//Returns a WebSettings object used to control the settings for this WebView
        webSettings.setJavaScriptEnabled(true);//Tells the WebView to enable JavaScript execution
        webSettings.setAllowFileAccess(true);//Enables or disables file access within WebView
        webSettings.setBuiltInZoomControls(false);//Sets whether the WebView should use its built-in zoom mechanisms

        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides and the stored title returns. Below 100 the bar shows the
                // percentage and the title shows placeholder text, e.g. progress 40 sets the bar
                // to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (!CommonUtils.isEmpty(wvTitle)) {
                        titleBarTextCenter.setText(wvTitle);
                    }
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    titleBarTextCenter.setText("加载中...");
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {//WebView接收title的回调
                super.onReceivedTitle(view, title);
                titleBarTextCenter.setText(title);
                // Kept so the title restored at 100 is the page's own rather than the intent's.
                wvTitle = title;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated size, e.g. an estimate of 5 MB raises the quota to 10
                // MB.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {// 指定origin的javascript申请地理定位的权限，由用户决定是否允许，只对这一次有效
                new SweetAlertDialog(CommonWebViewJavaScriptInteractActivity.this)
                        .setTitleText("允许获取位置？")
                        .setContentText(origin + " 想要获取你的位置")
                        .setConfirmText("允许").setCancelText("拒绝").showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                callback.invoke(origin, true, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {//超过最大缓存回调
                // Same doubling as the database quota, based on the space needed.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });

        wvContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isGoBack = false;
                // Back is consumed only on ACTION_DOWN when the page has history; every other
                // event returns false and is left to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wvContent.canGoBack()) {
                        isGoBack = true;
                        wvContent.goBack();
                    }
                } else {
                    isGoBack = false;
                }
                return isGoBack;
            }
        });

        if (!CommonUtils.isEmpty(wvTitle)) {
            titleBarTextCenter.setText(wvTitle);
        }
        // The page is loaded and the client installed only for a non-empty link, with caching off
        // so each visit fetches fresh content.
        if (!CommonUtils.isEmpty(wvLink)) {
            wvContent.loadUrl(wvLink);
            wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvContent.setWebViewClient(new MyWebViewClient());
        }

        unionOpenStoreTask = new UnionOpenStoreTask();
        // Fetched once at start so the share info can arrive before the invite dialog is used.
        unionOpenStoreTask.getInvitationStaffInfo(new GetInvitationStaffInfoCallback());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_left_container:// 返回
                onBackPressed();
                break;
            case R.id.rl_title_right_container://邀请
                // The first tap builds the dialog; later taps show the same one.
                if (invitationDialog == null) {
                    initInvitationDialog();
                    invitationDialog.show();
                } else {
                    invitationDialog.show();
                }
                break;
        }
    }

    private void initInvitationDialog() {
        invitationDialog = new Dialog(this);//创建对话框
        invitationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = invitationDialog.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        // The transparent window background leaves only the inflated layout visible.
        invitationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置背景色透明
        View invitationDialogView = LayoutInflater.from(this).inflate(R.layout.brand_distribute_invitation_dialog, null);//拿到view视图
        invitationDialog.setContentView(invitationDialogView);//把view视图放到对话框中
        TextView tvShareInvitation = (TextView) invitationDialogView.findViewById(R.id.tv_share_invitation);
        TextView tvQrCodeInvitation = (TextView) invitationDialogView.findViewById(R.id.tv_qr_code_invitation);
        tvShareInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the info has not arrived yet, the tap just dismisses the dialog.
                if (invitationShareInfo != null) {
                    ShareUtils.getInstance(mContext).shareInvitation(invitationShareInfo);
                }
                invitationDialog.dismiss();
            }
        });
        tvQrCodeInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes whatever info is current, which is null while the request has not
                // succeeded.
                bundle.putSerializable("invitationShareInfo", invitationShareInfo);
                readyGo(ShareQrCodeInvitationActivity.class, bundle);
                invitationDialog.dismiss();
            }
        });
        Window dialogWindow = invitationDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 60 percent of the display width, e.g. 648 px on a 1080 px wide display.
        lp.width = (int) (display.getWidth() * 0.6);
        dialogWindow.setAttributes(lp);
    }

    class GetInvitationStaffInfoCallback implements ICallback {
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
            // Stores the reply for later taps; a failure or data error leaves the previous value
            // in place.
            invitationShareInfo = (InvitationShareInfo) data;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private class MyWebViewClient extends WebViewClient {
        /**
         * 防止加载网页时调起系统浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts is loaded back into this view and reported as
            // handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * 以 injs 名称注入WebView，供JavaScript调用的类
     */
    private final class InJavaScript {
        //JS通过 injs.runOnAndroidJavaScript 调用，参数在主线程中解析
        @JavascriptInterface
        public void runOnAndroidJavaScript(final String params) {
            // Bridge calls arrive on a WebView thread, not the main thread, so parsing and
            // startActivity are posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //运行在主线程中
                    parseJavaScriptParams(params);
                }
            });
        }
    }

    private void parseJavaScriptParams(String params) {
        // The command comes first, e.g. "navToOrderDetail/A1" opens OrderDetailActivity with
        // ORDER_NO set to A1.
        String[] paramsArray = params.split("/");// "/" 将各个参数分割开来
        //运行在主线程中
        if (paramsArray.length > 0) {
            // Maps each command name to its target activity; the map is rebuilt on every call.
            HashMap<String, Class<?>> navToMap = new HashMap<String, Class<?>>() {
                {
                    put("navToHome", MainActivity.class);
                    put("navToMyStore", MyStoreActivity.class);
                    put("navToOrder", OrderLogisticsActivity.class);
                    put("navToOrderDetail", OrderDetailActivity.class);

                    put("navToDistribution", DistributeMarketActivity.class);
                    put("navToDistributionCommodityDetail", DistributeMarketGoodsDetailActivity.class);
                }
            };
            Intent intent = new Intent();
            String navToKey = paramsArray[0];
            // A known command opens its activity. An unknown token is taken as a goods id only
            // when it is the sole token, e.g. "S9" opens the goods detail with spl_id S9, while
            // "foo/bar" opens nothing.
            if (navToMap.containsKey(navToKey)) {
                Class<?> navToClass = navToMap.get(navToKey);
                // Only two commands read the second token, and others ignore it. Java's split
                // drops trailing empty strings, so "navToOrderDetail/" yields one token and no
                // order number.
                if (paramsArray.length > 1) {//有参数
                    if (navToKey.equals("navToDistributionCommodityDetail")) {
                        intent.putExtra("spl_id", paramsArray[1]);
                    } else if (navToKey.equals("navToOrderDetail")) {
                        intent.putExtra(OrderLogisticsActivity.ORDER_NO, paramsArray[1]);
                    }
                }
                intent.setClass(mContext, navToClass);
                startActivity(intent);
            } else if (paramsArray.length == 1) { // 去商品详情
                intent.setClass(mContext, DistributeMarketGoodsDetailActivity.class);
                intent.putExtra("spl_id", paramsArray[0]);
                startActivity(intent);
            }
        }
    }
}
