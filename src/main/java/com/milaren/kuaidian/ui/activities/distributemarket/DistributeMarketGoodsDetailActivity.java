/*
 * Shows one distribution-market product, loaded by the "spl_id" intent extra, and lets the user
 * put it on sale or take it off sale. initView binds the views and starts the detail request.
 * GetMarketGoodsInfoCallback stores the result in marketProductDetailInfo and passes it to
 * initData, which fills the banner, the indicator dots, the prices and the HTML body. The shelf
 * button reads that stored info. Taking a product off sale goes straight to the server. Putting it
 * on sale goes straight to the server only when the "fx_payed" preference is absent or "1";
 * otherwise a pay dialog requests a charge and opens the payment screen. Successful shelf calls
 * flip isStateChanged, which goes back to the caller on back press and after a successful payment.
 */
package com.milaren.kuaidian.ui.activities.distributemarket;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MarketProductDetailInfo;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.MarketGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.GoodsViewPagerAdapter;
import com.milaren.kuaidian.ui.widget.AutoScrollViewPager;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.List;

// 销售市场商品详情

public class DistributeMarketGoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    // 支付渠道
    private static final String CHANNEL_WX_PAY = "wx"; // 微信支付

    /**
     * Passed to startActivityForResult in GetThresholdChargeCallback and matched in
     * onActivityResult; results with any other request code are ignored.
     */
    public static final int REQUEST_CODE_PAYMENT = 1; // ping++支付请求码

    /**
     * Used only for the first detail request; the shelf calls use the ID taken from the loaded
     * detail instead.
     */
    private String splId; // 商品ID
    private LinearLayout llBannerIndicatorContainer;
    private AutoScrollViewPager vpBanner;
    /**
     * One dot per banner image, in image order, so index i here matches page i of vpBanner.
     */
    private List<View> indicators;
    private GoodsViewPagerAdapter goodsViewPagerAdapter;
    private MarketGoodsTask task;
    private CommonTask commonTask;
    private RelativeLayout rlCommissionContainer;
    private RelativeLayout rlOriginPriceContainer;
    /**
     * Set only when the detail request succeeds; the shelf button handler and both shelf callbacks
     * read it, so they depend on that load having finished.
     */
    private MarketProductDetailInfo marketProductDetailInfo;
    private TextView tvOnOffSale;
    private TextView tvGoodsName;
    private TextView tvGoodsCommission;
    private TextView tvSalePrice;
    private TextView tvOriginPrice;
    private TextView tvPostage;
    private TextView tvSaleAmount;
    private TextView tvCollection;
    private WebView wvContent;
    private Dialog payDialog;
    /**
     * Flipped on every successful shelf change, so it reports a net change: putting the product on
     * sale and then off sale again goes true, then false.
     */
    private boolean isStateChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_distribute_market_goods_detail;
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
        // 获取上个Activity传递的值
        splId = getIntent().getStringExtra("spl_id");
        // 标题栏的设置
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("商品详情");
        // Both tasks are created before the detail request at the end of this method, and before
        // any click can use them.
        task = new MarketGoodsTask();
        commonTask = new CommonTask();
        vpBanner = (AutoScrollViewPager)findViewById(R.id.vp_banner);
        llBannerIndicatorContainer = (LinearLayout)findViewById(R.id.ll_banner_indicator_container);
        tvGoodsName= (TextView)findViewById(R.id.tv_goods_name);
        rlCommissionContainer = (RelativeLayout)findViewById(R.id.rl_commission_container);
        tvGoodsCommission = (TextView)findViewById(R.id.tv_goods_commission);
        tvSalePrice = (TextView)findViewById(R.id.tv_goods_sale_price);
        rlOriginPriceContainer = (RelativeLayout)findViewById(R.id.rl_origin_container);
        tvOriginPrice = (TextView)findViewById(R.id.tv_goods_origin_price);
        tvPostage = (TextView)findViewById(R.id.tv_postage);
        tvSaleAmount = (TextView)findViewById(R.id.tv_sale);
        tvCollection = (TextView)findViewById(R.id.tv_collection_amount);
        wvContent = (WebView)findViewById(R.id.wv_content);
        // JavaScript is turned on here, before initData loads the HTML body into this view.
        wvContent.getSettings().setJavaScriptEnabled(true);
        tvOnOffSale = (TextView)findViewById(R.id.tv_on_off_sale);
        // The listener is attached now, but the button is only made visible in initData, once the
        // detail exists.
        tvOnOffSale.setOnClickListener(this);
        // 根据物品ID请求详情数据
        task.getMarketGoodsInfoByGet(splId, new GetMarketGoodsInfoCallback());
    }

    // 滚动引导点
    private void initGuideIndicators(List<String> goodsImageList) {
        // The first dot starts as guide_on to match page 0; every other dot starts as guide_off.
        indicators = new ArrayList<View>();
        for (int i = 0; i < goodsImageList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(20, 0, 0, 0);
            params.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.guide_on);
            } else {
                imageView.setBackgroundResource(R.drawable.guide_off);
            }
            indicators.add(imageView);
            // Passing params to addView replaces the layout params set on the image view, so the
            // 20 px left margin and the centring come from params.
            llBannerIndicatorContainer.addView(imageView, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            case R.id.tv_on_off_sale:
                // The current sale state picks the action: on sale means take it off, otherwise
                // put it on, subject to the paid-flag check below.
                if (marketProductDetailInfo.isOnSale()) {
                    task.offShelfMarketGoods(marketProductDetailInfo.getId(), new OffShelfMarketGoodsCallback());
                } else {
                    // Decision on the "fx_payed" value in "AppPref": absent or empty puts the
                    // product on sale directly, "1" does the same, and any other value, for
                    // example "0", opens the pay dialog instead.
                    if (!CommonUtils.isEmpty(PreferenceUtils.getString(mContext, "fx_payed", null, "AppPref"))) { // 有付费标识时检测是否已经支付过
                        // 未设置付费标识时默认直接上架
                        if (PreferenceUtils.getString(mContext, "fx_payed", null, "AppPref").equals("1"))
                            task.onShelfMarketGoods(marketProductDetailInfo.getId(), new OnShelfMarketGoodsCallback());
                        else {
                            // The dialog is built once and reused on later taps; its pay button
                            // asks for a charge on the "wx" channel.
                            if (payDialog == null) {
                                payDialog = CommonUtils.createPayDialog(mContext, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // When the charge arrives, GetThresholdChargeCallback
                                        // starts the payment screen for result.
                                        commonTask.getThresholdPayCharge(CHANNEL_WX_PAY, new GetThresholdChargeCallback());
                                    }
                                });
                                payDialog.show();
                            } else {
                                payDialog.show();
                            }

                        }
                    } else {
                        task.onShelfMarketGoods(marketProductDetailInfo.getId(), new OnShelfMarketGoodsCallback());
                    }
                }
                break;
            default:
                break;
        }
    }

    // ping++支付回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            /* 处理返回值
			 * "success" - 支付成功
			 * "fail"    - 支付失败
			 * "cancel"  - 取消支付
			 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
*/
            String result = data.getExtras().getString("pay_result");
            /* 处理返回值
			 * error_msg Error 中的错误信息；
			 * extra_msg 一些额外的错误信息。
*/
            String errorMsg = data.getExtras().getString("error_msg");
            String extraMsg = data.getExtras().getString("extra_msg");
            // Only "success" changes state: it returns the shelf-change flag, finishes, dismisses
            // the dialog and stores "fx_payed" = "1", so later shelf taps and price display skip
            // the pay step. The other outcomes only show a toast, and an unknown result shows
            // error_msg.
            if (result.equals("success")) { // 支付成功
                showToast("支付成功");
                // 与返回键一样带回上下架状态，分销市场列表会读取它
                setResult(RESULT_OK, new Intent().putExtra("isStateChanged", isStateChanged));
                finish();
                // finish() only schedules the activity's destruction, so the dialog can still be
                // dismissed after it.
                if (payDialog != null && payDialog.isShowing())
                    payDialog.dismiss();
                // 设置已经开通付费服务标识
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
     * Called only from GetMarketGoodsInfoCallback.onDataSuccess, with the detail just stored in
     * the field.
     */
    private void initData(MarketProductDetailInfo marketProductDetailInfo) {
        ArrayList<String> goodsImageList = marketProductDetailInfo.getImages();
        // The adapter is sized by the image count and then given the same list, so the page count
        // and the dot count agree.
        goodsViewPagerAdapter = new GoodsViewPagerAdapter(DistributeMarketGoodsDetailActivity.this, goodsImageList.size());
        goodsViewPagerAdapter.setList(goodsImageList);
        vpBanner.setAdapter(goodsViewPagerAdapter);
        // Auto-scroll moves to the next page every 4000 ms, that is every 4 seconds.
        vpBanner.setInterval(4000);
        vpBanner.startAutoScroll();
        // 引导点设置
        initGuideIndicators(goodsImageList);
        vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Only the selected page's dot is lit; with 3 images and pos 1 the dots become
                // off, on, off.
                for (int i = 0; i < indicators.size(); i++) {
                    if (i != pos) {
                        indicators.get(i).setBackgroundResource(R.drawable.guide_off);
                    } else {
                        indicators.get(i).setBackgroundResource(R.drawable.guide_on);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvGoodsName.setText(marketProductDetailInfo.getName());
        // Money strings are parsed as float and shown with two decimals, for example "12.5"
        // becomes "¥12.50"; a non-numeric string makes Float.parseFloat throw
        // NumberFormatException.
        tvGoodsCommission.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getCommission())));
        tvSalePrice.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getMinPrice())));
        tvOriginPrice.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getSplPrice())));
        tvSaleAmount.setText("" + marketProductDetailInfo.getSaleCount());
        tvCollection.setText("" + marketProductDetailInfo.getFavoriteCount());
        // When both min and max freight are 0 the label reads 包邮 in orange; otherwise the minimum
        // is shown in gray, so min 5 and max 10 shows "¥5.00".
        if (marketProductDetailInfo.getFreight().getMin() == 0 && marketProductDetailInfo.getFreight().getMax() == 0) {
            tvPostage.setText("包邮");
            tvPostage.setTextColor(getResources().getColor(R.color.orange));
        } else {
            tvPostage.setText("¥" + String.format("%.2f", marketProductDetailInfo.getFreight().getMin()));
            tvPostage.setTextColor(getResources().getColor(R.color.text_gray));
        }
        // This overrides the commission and supply price set above with the same paid-flag rule as
        // the shelf button: real values when the flag is absent or "1", and 未知 for any other
        // value.
        if (!CommonUtils.isEmpty(PreferenceUtils.getString(mContext, "fx_payed", null, "AppPref"))) {
            if (PreferenceUtils.getString(mContext, "fx_payed", null, "AppPref").equals("1")) {
                tvGoodsCommission.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getCommission())));
                tvOriginPrice.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getSplPrice())));
            } else {
                tvGoodsCommission.setText("未知");
                tvOriginPrice.setText("未知");
            }
        } else {
            tvGoodsCommission.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getCommission())));
            tvOriginPrice.setText("¥" + String.format("%.2f", Float.parseFloat(marketProductDetailInfo.getSplPrice())));
        }


        // The product content replaces the {%content%} placeholder in the asset template, and the
        // result loads as UTF-8 HTML with no base URL.
        String html = getFromAssets("GoodsContentTemplate.html").replace("{%content%}", marketProductDetailInfo.getContent());
        wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        wvContent.getSettings().setDisplayZoomControls(false);

        WebSettings webSettings = wvContent.getSettings();
        webSettings.getJavaScriptEnabled();
        tvOnOffSale.setVisibility(View.VISIBLE);
        // The label shows the action the next tap will take.
        if (marketProductDetailInfo.isOnSale()) {
            tvOnOffSale.setText("下架");
        } else {
            tvOnOffSale.setText("立即上架");
        }
    }

    /**
     * The title-bar back arrow also comes here. The result is set before super.onBackPressed, so
     * the caller receives isStateChanged with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        // 返回上下架状态是否有改变
        Bundle bundle = new Bundle();
        bundle.putBoolean("isStateChanged", isStateChanged);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Shows the loading dialog on start and hides it on every outcome. Success stores the detail
     * and fills the screen. Data errors go to the re-login check, and a network failure leaves the
     * screen unfilled.
     */
    class GetMarketGoodsInfoCallback implements ICallback {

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
            marketProductDetailInfo = (MarketProductDetailInfo)data;
            initData(marketProductDetailInfo);
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * On success it marks the local detail as on sale, so the next tap takes the product off sale,
     * and it flips isStateChanged.
     */
    class OnShelfMarketGoodsCallback implements ICallback {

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
            marketProductDetailInfo.setOnSale(true);
            showToast("上架成功！");
            tvOnOffSale.setText("下架");
            isStateChanged = !isStateChanged;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * Mirror of the on-shelf callback: on success it marks the detail as off sale, sets the label
     * to 立即上架 and flips isStateChanged.
     */
    class OffShelfMarketGoodsCallback implements ICallback {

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
            marketProductDetailInfo.setOnSale(false);
            showToast("下架成功！");
            tvOnOffSale.setText("立即上架");
            isStateChanged = !isStateChanged;
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            CommonUtils.checkForReLogin(response, mContext);
        }
    }

    /**
     * The success data is the charge string, put into the payment extra and sent to this app's own
     * .wxapi.WXPayEntryActivity. It is started with REQUEST_CODE_PAYMENT so that onActivityResult
     * receives the outcome.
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
