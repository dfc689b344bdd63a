/*
 * Static "about" screen: it sets the title text and makes the title bar back button call
 * onBackPressed, with no extras, transition, tip views or network handling.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.os.Bundle;
import android.view.View;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

/**
 * 关于: a static page introducing the app.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        // No transition, so the null mode is never read.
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
        return R.layout.ac_about;
    }

    @Override
    protected View getLoadingTargetView() {
        // No tip controller is created for this screen.
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {
        // The left title bar container is routed to onClick, which calls onBackPressed.
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(R.string.setting_about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }
}
