/*
 * Shows the shop page in a WebView with JavaScript on and the title bar back button wired to
 * onBackPressed. BaseActivity.onCreate stores the URL from the extras before initView runs, so
 * initView can load it at once. The screen has no transition and no tip views, and it ignores
 * network changes.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ShopInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

/**
 * 店铺预览: shows the shop page in a WebView. The shop URL comes from the "shopInfo" extra
 * (MyStoreActivity) or the "shopUrl" extra (EditStoreActivity); without either the page stays
 * blank.
 */
public class PreviewStoreActivity extends BaseActivity implements View.OnClickListener {

    private String shopUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        // false, so the base class never reads the null mode below.
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The serialized ShopInfo takes precedence. The plain string extra is read only when
        // "shopInfo" is absent.
        ShopInfo shopInfo = (ShopInfo) extras.getSerializable("shopInfo");
        if (shopInfo != null) {
            shopUrl = shopInfo.getShopUrl();
        } else {
            shopUrl = extras.getString("shopUrl");
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_preview_store;
    }

    @Override
    protected View getLoadingTargetView() {
        // With no target view the base class creates no tip controller, so this screen must not
        // call the toggle* helpers.
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {
        // The title bar views are inherited from the base class and are available once
        // super.onCreate has returned.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(R.string.my_store_preview);

        WebView wvContent = (WebView) findViewById(R.id.wv_content);
        wvContent.getSettings().setJavaScriptEnabled(true);
        // 店铺内的链接也在本页打开
        wvContent.setWebViewClient(new WebViewClient());
        // shopUrl is still null when neither extra was present or the intent had no extras at all,
        // and then nothing is loaded.
        if (shopUrl != null) {
            wvContent.loadUrl(shopUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                // The title bar's left container works as the back button.
                onBackPressed();
                break;
        }
    }
}
