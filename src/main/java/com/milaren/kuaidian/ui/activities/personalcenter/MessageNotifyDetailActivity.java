/*
 * Shows one message passed in as the serializable "message" extra. When the message has a link,
 * the link loads in a WebView with JavaScript on; otherwise its summary text is shown instead. The
 * back control in the title bar closes the screen.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.MessageInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;

public class MessageNotifyDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView wvContent;
    private TextView tvSummary;

    private MessageInfo messageInfo;
    private String summary;
    private String link;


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
        return R.layout.ac_message_notify_detail;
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
        // Null when the extra is missing; then the block below is skipped, nothing is loaded, and
        // both views keep their layout visibility.
        messageInfo = (MessageInfo) getIntent().getSerializableExtra("message");

        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText("公告");
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        wvContent = (WebView) findViewById(R.id.wv_content);
        if (messageInfo != null) {
            summary = messageInfo.getSummary();
            link = messageInfo.getLink();

            // A link wins over the summary; the two views are switched so that only one of them
            // shows.
            if (!CommonUtils.isEmpty(link)) {
                wvContent.setVisibility(View.VISIBLE);
                tvSummary.setVisibility(View.GONE);
                wvContent.loadUrl(link);
                wvContent.getSettings().setJavaScriptEnabled(true);
                wvContent.setWebViewClient(new MyWebViewClient());
            } else {
                wvContent.setVisibility(View.GONE);
                tvSummary.setVisibility(View.VISIBLE);
                tvSummary.setText(summary);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps link clicks inside this screen.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation inside the page loads in this same WebView, and returning true tells
            // WebView the app has handled the URL.
            view.loadUrl(url);
            return true;
        }
    }
}
