/*
 * Shows one article's web page in a WebView and lets the user share the article from the title
 * bar. The ArticleInfo comes from the serializable "articleInfo" intent extra. The page is loaded
 * only when that extra is present and has a non-empty URL, and MyWebViewClient keeps followed
 * links inside the same view. A chrome client drives the progress bar, and the share button hands
 * the same ArticleInfo to ShareUtils.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ArticleInfo;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.ShareUtils;

public class StoreGoodsArticleDetailActivity extends BaseActivity implements OnClickListener {
	private WebView wvArticleContent;
	private ArticleInfo articleInfo;
	private ProgressBar progressBar;
	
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
		return R.layout.ac_store_goods_article_detail;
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
	 * 初始化界面
	 */
	private void initView() {
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("文案详情");
		
		titleBarImageRight.setImageResource(R.drawable.icon_share_titlebar);
		titleBarImageRight.setVisibility(View.VISIBLE);
		titleBarContainerRight.setOnClickListener(this);
		
		// May be null; the page is then not loaded, but the share button still passes this value
		// on.
		articleInfo = (ArticleInfo)getIntent().getSerializableExtra("articleInfo");
		progressBar = (ProgressBar)findViewById(R.id.pb_loading);
		wvArticleContent = (WebView)findViewById(R.id.wv_article_content);
		WebSettings webSettings = wvArticleContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
		//设置WebView属性，能够执行JavaScript脚本 
		if (articleInfo != null) {
			String articleUrl = articleInfo.getArticleUrl();
			if (!CommonUtils.isEmpty(articleUrl)) {
				// 加载需要显示的网页  
				wvArticleContent.loadUrl(articleUrl);
				WebSettings settings = wvArticleContent.getSettings();
		        settings.setJavaScriptEnabled(true);
				wvArticleContent.setWebViewClient(new MyWebViewClient());	
			}
		}
		// Set whether or not a page was loaded, so the progress bar follows any load in this view.
		wvArticleContent.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
	            // At 100 the bar is hidden; a value such as 40 makes the bar visible if it was not
	            // and sets it to 40.
	            if (newProgress == 100) {
	                // 网页加载完成
	            	progressBar.setVisibility(View.GONE);
	            } else {
	                // 加载中
	            	if(progressBar.getVisibility() != View.VISIBLE){
	            		progressBar.setVisibility(View.VISIBLE);
	            	}
	            	progressBar.setProgress(newProgress);
	            }
	            super.onProgressChanged(view, newProgress);
	        }
		});
	}
	
	/**
	 * Loading the URL into the same view and returning true keeps link navigation inside this
	 * screen instead of handing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		case R.id.rl_title_right_container:
			// Shares the article object received from the intent.
			ShareUtils.getInstance(mContext).shareArticle(articleInfo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
}
