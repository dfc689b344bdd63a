/*
 * Shows one product's details. initView reads the "id" extra from the launching intent, binds the
 * views, and requests the product through StoreGoodsTask with an inner callback. onStart shows a
 * loading dialog, and every other callback method hides it. On success the callback fills an
 * auto-scrolling image banner with one indicator dot per image, then the name, price, sales, stock
 * and postage texts, and finally a WebView built from an HTML asset template. Data errors go to
 * CommonUtils.checkForReLogin.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ProductDetailInfo;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.GoodsViewPagerAdapter;
import com.milaren.kuaidian.ui.widget.AutoScrollViewPager;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Product id taken from the intent in initView and passed unchanged to the detail request; it
     * is null when the extra is absent.
     */
    private String id;

    private StoreGoodsTask storeGoodsTask;

    private AutoScrollViewPager vpBanner;
    private LinearLayout llBannerIndicatorContainer;
    private TextView tvGoodsName;
    private TextView tvSalePrice;// 平台供货价
    private TextView tvOriginPrice;//平台价格
    private TextView tvPostage;
    private TextView tvSaleAmount;
    private TextView tvStock;
    private WebView wvContent;

    /**
     * One dot view per banner image, where the list index equals the pager position;
     * onPageSelected reads it to move the highlight.
     */
    private List<View> indicators;

    private GoodsViewPagerAdapter goodsViewPagerAdapter;

    private ProductDetailInfo productDetailInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views with findViewById and uses the inherited title bar fields, so it
        // runs after super.onCreate.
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
        return R.layout.ac_goods_detail;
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
        id = getIntent().getStringExtra("id");

        // 设置标题头
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(getResources().getString(R.string.goods_detail));
        storeGoodsTask = new StoreGoodsTask();

        vpBanner = (AutoScrollViewPager) findViewById(R.id.vp_banner);
        llBannerIndicatorContainer = (LinearLayout) findViewById(R.id.ll_banner_indicator_container);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvSalePrice = (TextView) findViewById(R.id.tv_goods_sale_price);
        tvOriginPrice = (TextView) findViewById(R.id.tv_goods_origin_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvSaleAmount = (TextView) findViewById(R.id.tv_sale);
        tvStock = (TextView) findViewById(R.id.tv_collection);
        wvContent = (WebView) findViewById(R.id.wv_content);

        // The request starts only after every view field is assigned, because the callback writes
        // into those fields.
        storeGoodsTask.getProductDetailByGet(id, new GetProductDetailCallback());
    }

    // 初始化横幅下面的指示点
    private void initGuideIndicators(List<String> bannerInfoList) {
        // Builds one dot per image, with the first on and the rest off, to match the pager's
        // starting position 0; for three images, dot 0 is on and dots 1 and 2 are off. Dots are
        // appended to the container, which is not cleared first.
        indicators = new ArrayList<View>();
        for (int i = 0; i < bannerInfoList.size(); i++) {
            LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These params, not the ones set on the view below, are the ones applied, since
            // addView with explicit params overrides them; the 20 px left margin spaces the dots.
            pointLayoutParams.setMargins(20, 0, 0, 0);
            pointLayoutParams.gravity = Gravity.CENTER;

            ImageView view = new ImageView(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                view.setBackgroundResource(R.drawable.guide_on);
            } else {
                view.setBackgroundResource(R.drawable.guide_off);
            }
            indicators.add(view);
            llBannerIndicatorContainer.addView(view, pointLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left container, whose listener initView sets, is the only id
            // handled.
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each terminal method hides the loading dialog that onStart shows.
     */
    class GetProductDetailCallback implements ICallback {

        @Override
        public void onStart() {
            toggleLoadingDialog(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure only hides the dialog; nothing is shown to the user.
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);
            // The cast assumes the task delivers a ProductDetailInfo; a null result leaves the
            // whole screen unfilled.
            productDetailInfo = (ProductDetailInfo) obj;

            if (productDetailInfo != null) {
                ArrayList<String> bannerInfoList = new ArrayList<>();
                // A missing image list is treated as empty, so the adapter gets size 0 and no dots
                // are created.
                if(productDetailInfo.getImages() != null) {
                    bannerInfoList =  productDetailInfo.getImages();
                }
                goodsViewPagerAdapter = new GoodsViewPagerAdapter(mContext, bannerInfoList.size());
                goodsViewPagerAdapter.setList(bannerInfoList);
                vpBanner.setAdapter(goodsViewPagerAdapter);
                // Pages advance automatically every 4000 ms.
                vpBanner.setInterval(4000);
                vpBanner.startAutoScroll();
                initGuideIndicators(bannerInfoList);
                // 循环改变引导图标
                vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Turns on the selected dot and turns off all others; for position 2 of 4,
                        // dot 2 is on and dots 0, 1 and 3 are off.
                        for (int i = 0; i < indicators.size(); i++) {
                            if (i != position) {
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

                tvGoodsName.setText(productDetailInfo.getName());
                // The sale price shows the raw min-price string, while the next line parses the
                // same string as a float and shows two decimals with a ¥ prefix, so "12.5" becomes
                // "¥12.50"; the string must parse as a float.
                tvSalePrice.setText(productDetailInfo.getMinPrice());
                tvOriginPrice.setText("¥" + String.format("%.2f",Float.parseFloat(productDetailInfo.getMinPrice())));
                tvSaleAmount.setText(productDetailInfo.getSaleCount());
                tvStock.setText(productDetailInfo.getStock());

                // A minimum freight of exactly 0 shows the free-shipping text in orange; any other
                // value is shown with two decimals in gray, for example 8 becomes "¥8.00".
                if (productDetailInfo.getFreight().getMin() == 0){
                    tvPostage.setText("包邮");
                    tvPostage.setTextColor(getResources().getColor(R.color.orange));
                }else {
                    tvPostage.setText("¥" + String.format("%.2f", productDetailInfo.getFreight().getMin()));
                    tvPostage.setTextColor(getResources().getColor(R.color.text_gray));
                }
                // 将商品内容填入模板
                String customHtml = getFromAssets("GoodsContentTemplate.html").replace("{%content%}", productDetailInfo.getContent());
                //webview加载
                wvContent.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);
                wvContent.getSettings().setDisplayZoomControls(true);
                wvContent.getSettings().getJavaScriptEnabled();
            }

        }

        @Override
        public void onDataError(com.milaren.kuaidian.util.Response response) {
            toggleLoadingDialog(false);
            // Hides the dialog, then passes the server response to the re-login check.
            CommonUtils.checkForReLogin(response, mContext);
        }

    }



}
