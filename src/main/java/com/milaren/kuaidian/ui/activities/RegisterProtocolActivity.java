/*
 * Shows the registration agreement: a title bar whose left area goes back, and a WebView holding
 * the agreement text turned into HTML paragraphs. Nothing here depends on network state, so the
 * network hooks are left empty.
 */
package com.milaren.kuaidian.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

/**
 * 用户使用协议: shows the agreement text (the string register_protocol, one paragraph a line) in
 * the WebView.
 */
public class RegisterProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        return R.layout.ac_protocol;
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
        // titleBarContainerLeft and titleBarTextCenter are inherited fields used directly here, so
        // they must be set by the time initView runs.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(R.string.register_use_protocol);

        WebView wvProtocolContent = (WebView) findViewById(R.id.wv_protocol_content);
        // Each newline ends one paragraph and starts the next, and the text is inserted without
        // escaping. For example, "A\nB" becomes <html><body><p>A</p><p>B</p></body></html>.
        String html = "<html><body><p>" + getString(R.string.register_protocol).replace("\n", "</p><p>") + "</p></body></html>";
        // Loaded as UTF-8 HTML with no base URL and no history URL.
        wvProtocolContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left container is handled, and it acts like the back key.
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }
}
