/*
 * Shows a chat screen for one conversation, reading its target and title from the launching
 * intent's data URI. onCreate sets the layout and the title bar before initView reads the URI, and
 * the left title bar button goes back.
 */
package com.milaren.kuaidian.ui.activities.customermanagement;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseFragmentActivity;
import com.milaren.kuaidian.util.CommonUtils;

public class CustomerConversationActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = CustomerConversationActivity.class.getSimpleName();
    private String path;
    private String targetId;
    private String title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        super.initTitleBar();
        initView();
    }

    /**
     * Stores the first path segment of the URI and its targetId and title query parameters; the
     * centre title text is replaced only for a non-empty title, so an empty one keeps the title
     * bar's current text.
     */
    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        Uri uri = getIntent().getData();
        path = uri.getPathSegments().get(0);
        targetId = uri.getQueryParameter("targetId").toString();
        title = uri.getQueryParameter("title").toString();
        if (!CommonUtils.isEmpty(title)) {
            titleBarTextCenter.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the left title bar container is handled; clicks from any other view id fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }
}
