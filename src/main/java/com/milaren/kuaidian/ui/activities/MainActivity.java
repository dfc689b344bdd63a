/*
 * Main screen after login, with a pager of home pages, a toolbar of shortcuts and a few start-up
 * checks. onCreate builds one or two fragment pages from the stored role, shows arrow indicators
 * that both reflect and drive the pager position, and wires the settings, share and notify icons.
 * It also starts a version check and, until the user has answered it once, shows the share prompt
 * dialog. Every onResume re-reads the unread-message flag into the badge. The back key is handled
 * through a two-press exit: a Handler-posted runnable clears the UserHelper exit flag two seconds
 * after the first press, and onDestroy removes that post.
 */
package com.milaren.kuaidian.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.helpers.UserHelper;
import com.milaren.kuaidian.task.CommonTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.activities.campaign.ShareToOwnMoneyActivity;
import com.milaren.kuaidian.ui.activities.fragment.FirstMainFragment;
import com.milaren.kuaidian.ui.activities.fragment.SecondMainFragment;
import com.milaren.kuaidian.ui.activities.personalcenter.MessageNotifyActivity;
import com.milaren.kuaidian.ui.activities.personalcenter.SettingActivity;
import com.milaren.kuaidian.ui.widget.BadgeView;
import com.milaren.kuaidian.util.CGloable;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.ImageUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.NetworkUtils;
import com.milaren.kuaidian.util.PreferenceUtils;
import com.milaren.kuaidian.util.Response;
import com.milaren.kuaidian.util.UpdateManager;
import com.milaren.kuaidian.util.UpdateUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：app登录进来第一个Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter reads fragmentArrayList directly, so the list is filled before setAdapter runs
     * in onCreate.
     */
    private ViewPager mViewPager;

    /**
     * Index 0 is always the first fragment; a second page is added when the stored role is
     * "employer" or "employee". The pager count and the arrow logic both read this list's size.
     */
    private ArrayList<Fragment> fragmentArrayList;

    private DemoFragmentPagerAdapter mDemoFragmentPagerAdapter;

    //指示器
    private ImageView ivIndicatorLeft, ivIndicatorRight;

    //分享赚钱弹窗点击监听器
    private View.OnClickListener addWinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_go_to_see: {
                    Intent intent = new Intent(MainActivity.this, ShareToOwnMoneyActivity.class);
                    startActivity(intent);
                    shareToDialog.dismiss();
                    PreferenceUtils.setBoolean(MainActivity.this, "is_show_share_pop", false, "AppPref");
                }
                break;
                case R.id.tv_cancel: {
                    shareToDialog.dismiss();
                    PreferenceUtils.setBoolean(MainActivity.this, "is_show_share_pop", false, "AppPref");
                }
                break;
            }
        }
    };

    private boolean popFlag = true;

    //获取消息提示
    private BadgeView badgeView;

    /**
     * Runs the exit-reset runnable after a delay; onDestroy removes any pending post so it cannot
     * fire after the activity is gone.
     */
    private Handler handler;

    /**
     * Clears the UserHelper exit flag, which closes the window in which a second back press exits.
     */
    private Runnable runnable;

    private CommonTask commonTask;

    //当前页显示的是第几页
    private int selectedPosition = 0;

    /**
     * Stays null unless the prompt is due, because initShareToOwnDialog runs just before show().
     * Its buttons are the only way to reach addWinClickListener, so the listener always sees it
     * non-null.
     */
    private Dialog shareToDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);

        commonTask = new CommonTask();

        //退出控制
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                UserHelper.setIsExit(false);
            }
        };

        FrameLayout flMainContainer = (FrameLayout) findViewById(R.id.fl_main_container);
        //设置获取背景
        flMainContainer.setBackgroundResource(R.drawable.main_bg);


        ivIndicatorLeft = (ImageView) findViewById(R.id.iv_indicator_left);
        ivIndicatorRight = (ImageView) findViewById(R.id.iv_indicator_right);

        ivIndicatorLeft.setOnClickListener(this);
        ivIndicatorRight.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_main_content);
        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(FirstMainFragment.newInstance("first", "FirstMainFragment"));

        // A role that was never stored reads as an empty string, so equals is null-safe here. An
        // empty or unknown role leaves a single page.
        String role = PreferenceUtils.getString(mContext, "role", "", "AppPref");

        if (role.equals("employer")) {
            fragmentArrayList.add(SecondMainFragment.newInstance("second", "SecondMainFragment"));
        } else if (role.equals("employee")) {
            fragmentArrayList.add(SecondMainFragment.newInstance("second", "SecondMainFragment"));
        }


        // With one page both arrows are hidden. With two, the pager starts at page 0, so the left
        // arrow is hidden and the right one is shown.
        if (fragmentArrayList.size() == 1) {
            ivIndicatorLeft.setVisibility(View.GONE);
            ivIndicatorRight.setVisibility(View.GONE);
        } else if (fragmentArrayList.size() > 1) {
            ivIndicatorLeft.setVisibility(View.GONE);
            ivIndicatorRight.setVisibility(View.VISIBLE);
        }
        mDemoFragmentPagerAdapter = new DemoFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDemoFragmentPagerAdapter);

        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selectedPosition is what the arrow click handlers step from by one. With two
                // pages, position 0 shows the right arrow and position 1 (size - 1) shows the
                // left. A middle page in a longer list matches neither test and leaves the arrows
                // unchanged.
                selectedPosition = position;
                if (fragmentArrayList.size() == 1) {
                    ivIndicatorLeft.setVisibility(View.GONE);
                    ivIndicatorRight.setVisibility(View.GONE);
                } else if (fragmentArrayList.size() > 1) {
                    if (position == 0) {
                        ivIndicatorLeft.setVisibility(View.GONE);
                        ivIndicatorRight.setVisibility(View.VISIBLE);
                    }

                    if (position == (fragmentArrayList.size() - 1)) {
                        ivIndicatorLeft.setVisibility(View.VISIBLE);
                        ivIndicatorRight.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ImageView ivSetting = (ImageView) findViewById(R.id.iv_setting);
        ImageView ivShareToOwnMoney = (ImageView) findViewById(R.id.iv_share_to_own_money);

        //员工不显示分享赚钱入口
        if (role.equals("employee")) {
            ivShareToOwnMoney.setVisibility(View.GONE);
        }

        ImageView ivNotify = (ImageView) findViewById(R.id.iv_notify);

        // The badge is attached to the notify icon here; onResume decides whether it is shown.
        badgeView = ImageUtils.createBadgeView(this, ivNotify);

        ivSetting.setOnClickListener(this);
        ivShareToOwnMoney.setOnClickListener(this);
        ivNotify.setOnClickListener(this);

        //检查更新
        commonTask.checkVersion(new CheckVersionCallback());

        //分享赚钱弹窗，点过“去看看”或“取消”后不再显示
        if (PreferenceUtils.getBoolean(mContext, "is_show_share_pop", true, "AppPref")) {
            initShareToOwnDialog();
            shareToDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is re-read on every resume, so returning from another screen refreshes the badge. A
        // missing new_message key counts as true, so the badge shows by default. The value is also
        // copied into the static CGloable.hasNewMessage.
        CGloable.hasNewMessage = PreferenceUtils.getBoolean(this, "new_message", true, "AppPref");
        if (CGloable.hasNewMessage) {
            badgeView.show();
        }else{
            badgeView.hide();
        }
    }

    private void initShareToOwnDialog() {
        shareToDialog = new Dialog(this);
        // requestWindowFeature has to come before setContentView on the dialog, or the framework
        // throws.
        shareToDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        // The transparent window background lets the inflated layout show without the default
        // dialog frame.
        shareToDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View contentView = LayoutInflater.from(this).inflate(R.layout.go_to_share_to_own_money_pop_window, null);
        shareToDialog.setContentView(contentView);

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tvGoToSee = (TextView) contentView.findViewById(R.id.tv_go_to_see);

        tvCancel.setOnClickListener(addWinClickListener);
        tvGoToSee.setOnClickListener(addWinClickListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(runnable);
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
    protected int getContentViewLayoutID() {
        // This is the same layout that onCreate passes to setContentView.
        return R.layout.ac_main;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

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
        showToast("网络已断开，请检查网络设置");
    }


    /**
     * Handles the version request started in onCreate. Every callback, onStart included, hides the
     * loading dialog, so the check runs without a visible spinner.
     */
    class CheckVersionCallback implements ICallback {
        @Override
        public void onStart() {
            toggleLoadingDialog(false);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            toggleLoadingDialog(false);
        }

        @Override
        public void onDataSuccess(Object obj) {
            toggleLoadingDialog(false);

            JSONObject jsonObject = (JSONObject) obj;
            try {
                // getString throws JSONException when either key is missing. That lands in the
                // catch below and skips the update prompt.
                String latestAppVersion = jsonObject.getString("version");
                String latestAppDownloadUrl = jsonObject.getString("url");

                String appVersion = "v" + UpdateUtils.getAppVersionName(mContext);
                // Compared part by part as numbers against "v" plus the installed version name.
                // For example, "v1.10" is newer than "v1.9", so the update prompt is shown.
                // An equal or smaller value shows nothing.
                if (UpdateUtils.compareVersion(latestAppVersion, appVersion) > 0) {
                    // A new UpdateManager is made for each successful check and receives the
                    // download url and the prompt text.
                    UpdateManager updateManager = new UpdateManager(mContext);
                    updateManager.checkUpdateInfo(latestAppDownloadUrl, "发现新版本，是否立即更新？");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(Response response) {
            toggleLoadingDialog(false);
            // The error response goes to checkForReLogin before its message is toasted.
            CommonUtils.checkForReLogin(response, mContext);
            showToast(response.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_indicator_left: {
                // There is no bounds check here. The left arrow is hidden on page 0 and the right
                // one on the last page, and ViewPager clamps out-of-range indexes to the first or
                // last page.
                mViewPager.setCurrentItem(selectedPosition - 1, true);
            }
            break;
            case R.id.iv_indicator_right: {
                mViewPager.setCurrentItem(selectedPosition + 1, true);
            }
            break;
            case R.id.iv_notify: {
                // Notifications and the share page each open only after NetworkUtils reports a
                // connection; otherwise the network_error string is toasted. Settings opens
                // without this check.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent(this, MessageNotifyActivity.class);
                    startActivity(intent);
                } else
                    showToast(getResources().getString(R.string.network_error));
            }
            break;
            case R.id.iv_share_to_own_money: {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    Intent intent_1 = new Intent(this, ShareToOwnMoneyActivity.class);
                    startActivity(intent_1);
                } else
                    showToast(getResources().getString(R.string.network_error));
            }
            break;
            case R.id.iv_setting: {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
            break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is consumed for every action, so super never sees it and the default handler does
        // not finish the activity. The exit logic runs once per press, on the first ACTION_DOWN;
        // key repeats and ACTION_UP are ignored.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                onEventExit();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }


    /**
     * The first press sets the flag, shows a hint and schedules the reset; a second press while
     * the flag is still true calls the application's exit. Example: presses at 0 s and 1.5 s exit.
     * With presses at 0 s and 2.5 s, the flag was cleared at 2 s, so the second press opens a new
     * window.
     */
    protected void onEventExit() {
        if (!UserHelper.getIsExit()) {
            UserHelper.setIsExit(true); // 准备退出
            showToast("再按一次返回键退出");
            handler.postDelayed(runnable, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            KuaiDianApplication.getInstance().exit();
        }
    }

    /**
     * Pages come straight from fragmentArrayList and getCount is its size. FragmentPagerAdapter
     * keeps the fragments it has created in the FragmentManager, so getItem is asked for a page
     * when that page is first needed.
     */
    private class DemoFragmentPagerAdapter extends FragmentPagerAdapter {

        public DemoFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //将要显示的页获取
            if (fragmentArrayList.size() > 0) {
                return fragmentArrayList.get(position);
            } else {
                return FirstMainFragment.newInstance("first", "FirstMainFragment");
            }
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }
    }
}
