/*
 * Builds each screen in onCreate in a fixed order: it passes the intent extras to the subclass,
 * sets the layout, sets up the title bar and tip views, plays the enter transition and registers a
 * connectivity receiver. Each subclass supplies these pieces through the abstract methods. A
 * network change travels from the CONNECTIVITY_ACTION broadcast through mNetStateReceiver, which
 * checks availability, to mNetChangeObserver and then to onNetworkConnected or
 * onNetworkDisConnected. The receiver is registered in onCreate and unregistered in onDestroy. The
 * toggle* helpers act on the inherited mTipViewHelperController, which is created only when
 * getLoadingTargetView returns a view.
 */
package com.milaren.kuaidian.ui.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.broadcastreceiver.NetChangeObserver;
import com.milaren.kuaidian.helpers.TipViewHelperController;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base of the app's screens. On top of BaseFragmentActivity it sets the content view and the title
 * bar from the subclass, the tip views over getLoadingTargetView(), the enter transition and the
 * network state callbacks.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /**
     * 页面切换动画
     */
    public enum TransitionMode {
        LEFT, RIGHT, TOP, BOTTOM, SCALE, FADE
    }

    // 网络状态变化的监听
    private NetChangeObserver mNetChangeObserver;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so each instance holds
     * exactly one registration between the two.
     */
    private BroadcastReceiver mNetStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs inside super.onCreate, before a subclass's own onCreate code, so fields filled here
        // (such as shopUrl in PreviewStoreActivity) are ready when the subclass builds its views.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }

        // 0 means the subclass sets its content view itself
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }
        // Runs after the layout has been set.
        initTitleBar();

        // Asked after setContentView, so a subclass can return a view from its own layout. When it
        // returns null, no controller is created here, and the toggle* methods below should not be
        // called.
        View loadingTargetView = getLoadingTargetView();
        if (loadingTargetView != null) {
            mTipViewHelperController = new TipViewHelperController(loadingTargetView);
        }

        // The mode is read only when the toggle is true. Subclasses that return false may return
        // null for the mode; with the toggle true a null mode would throw in the switch.
        if (toggleOverridePendingTransition()) {
            switch (getOverridePendingTransitionMode()) {
                case LEFT:
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    break;
                case RIGHT:
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    break;
                case TOP:
                    overridePendingTransition(R.anim.top_in, R.anim.top_out);
                    break;
                case BOTTOM:
                    overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    break;
                case SCALE:
                    overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
                    break;
                case FADE:
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }

        // Sends the broadcast results to the subclass's two abstract callbacks.
        mNetChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                onNetworkConnected(type);
            }

            @Override
            public void onNetDisConnect() {
                onNetworkDisConnected();
            }
        };
        mNetStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Availability decides which callback runs. The network type is looked up only in
                // the connected case.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    mNetChangeObserver.onNetConnected(NetUtils.getAPNType(context));
                } else {
                    mNetChangeObserver.onNetDisConnect();
                }
            }
        };
        registerReceiver(mNetStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mNetStateReceiver);
    }

    /**
     * 是否使用页面切换动画
     */
    protected abstract boolean toggleOverridePendingTransition();

    /**
     * 页面切换动画的方式
     */
    protected abstract TransitionMode getOverridePendingTransitionMode();

    /**
     * 取得Intent中的数据, only called when the intent has extras
     */
    protected abstract void getBundleExtras(Bundle extras);

    /**
     * 布局文件id, 0 when the subclass calls setContentView itself
     */
    protected abstract int getContentViewLayoutID();

    /**
     * 显示加载/空数据/错误提示的目标View, null when the screen has none
     */
    protected abstract View getLoadingTargetView();

    /**
     * 网络已连接
     */
    protected abstract void onNetworkConnected(NetUtils.NetType type);

    /**
     * 网络已断开
     */
    protected abstract void onNetworkDisConnected();

    /**
     * Starts the target activity with no extras, so its getBundleExtras is not called.
     */
    protected void readyGo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 跳转页面, the bundle becomes the extras of the intent
     */
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // The bundle's entries become the new activity's extras, which its BaseActivity.onCreate
        // passes to getBundleExtras.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示/隐藏 加载中
     */
    protected void toggleShowLoading(boolean toggle, String msg) {
        // Each toggle* method uses restore() to clear whichever tip is showing. All of them need
        // the controller created in onCreate.
        if (toggle) {
            mTipViewHelperController.showLoading(msg);
        } else {
            mTipViewHelperController.restore();
        }
    }

    /**
     * 显示/隐藏 空数据提示
     */
    protected void toggleShowEmpty(boolean toggle, int imgResId, String msg, View.OnClickListener onClickListener) {
        if (toggle) {
            mTipViewHelperController.showEmpty(msg, imgResId, onClickListener);
        } else {
            mTipViewHelperController.restore();
        }
    }

    /**
     * 显示/隐藏 网络错误提示
     */
    protected void toggleNetworkError(boolean toggle, View.OnClickListener onClickListener) {
        if (toggle) {
            mTipViewHelperController.showNetworkError(onClickListener);
        } else {
            mTipViewHelperController.restore();
        }
    }

    /**
     * 读取assets中文件的全部内容
     */
    protected String getFromAssets(String fileName) {
        // Reads the asset as UTF-8 text in chunks of up to 1024 chars. On an IOException it prints
        // the trace and returns the text read so far, which is empty if the open itself failed.
        StringBuilder result = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(getAssets().open(fileName), "UTF-8");
            char[] buffer = new char[1024];
            int count;
            // read returns -1 only at end of stream. Each pass appends just the count chars it
            // filled, so a short last chunk adds no stale chars.
            while ((count = reader.read(buffer)) != -1) {
                result.append(buffer, 0, count);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
