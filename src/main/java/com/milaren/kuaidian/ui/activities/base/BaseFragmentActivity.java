/*
 * Base screen that keeps each activity registered in the application's activity list from onCreate
 * until finish() or onDestroy. It also supplies a bitmap loader, a spinning progress dialog and
 * toast helpers. initTitleBar looks up the shared title-bar views and is only useful once a layout
 * holding those ids has been set. dispatchTouchEvent hides the soft keyboard when a touch lands
 * outside the focused EditText, as long as mAutoHideSoftInput stays true.
 */
package com.milaren.kuaidian.ui.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.milaren.kuaidian.KuaiDianApplication;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.helpers.TipViewHelperController;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;

/**
 * Subclasses get the title-bar fields, the loading dialog and keyboard auto-hiding without extra
 * wiring beyond calling initTitleBar.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected BitmapUtils bitmapUtils;
    protected SweetAlertDialog loadingDialog;
    // 标题栏所有组件
    protected RelativeLayout titleBarContainer, titleBarContainerLeft, titleBarContainerRight;
    protected LinearLayout titleBarContainerMiddle;
    protected ImageView titleBarImageLeft, titleBarImageRight, titleBarImageCenter;
    protected TextView titleBarTextLeft, titleBarTextRight, titleBarTextCenter;
    /**
     * When true, a touch-down outside the focused EditText hides the keyboard; a subclass sets it
     * to false to keep the keyboard open on such taps.
     */
    protected boolean mAutoHideSoftInput = true;
    protected Context mContext;
    protected TipViewHelperController mTipViewHelperController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 将Activity添加到列表中
        KuaiDianApplication.getInstance().addActivity(this);
        // The activity is added to the application list before the framework's own onCreate work
        // runs.
        super.onCreate(savedInstanceState);
        bitmapUtils = new BitmapUtils(this);
        // The toast and dialog helpers use mContext, so they only work once onCreate has run.
        mContext = this;

        // 转圈样式的加载对话框
        loadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE, "");

    }

    /**
     * Removal from the application list happens through finish(), and again in onDestroy for a
     * screen destroyed without finish().
     */
    @Override
    public void finish() {
        super.finish();
        // 将Activity从列表中移除
        KuaiDianApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KuaiDianApplication.getInstance().removeActivity(this);
    }


    /**
     * The one-argument form always uses the long duration.
     */
    protected void showToast(String message) {
        showToast(message, true);
    }

    /**
     * 显示Toast
     *
     * @param message 显示内容
     * @param isLong  是否长时间显示(3.5S)
     */
    protected void showToast(String message, boolean isLong) {
        if (isLong) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 显示/隐藏 转圈提示
     *
     * @param isShow true:显示,false:隐藏
     */
    protected void toggleLoadingDialog(boolean isShow) {
        // The isShowing checks make repeated calls harmless: a second show does not stack another
        // dialog, and hiding an already hidden dialog does nothing; the null checks cover calls
        // made before onCreate.
        if (isShow) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 初始化标题
     */
    public void initTitleBar() {
        // Each lookup returns null if the current content view lacks that id, so call this after
        // setContentView and only with a layout that includes the title bar.
        titleBarContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        titleBarContainerLeft = (RelativeLayout) findViewById(R.id.rl_title_left_container);
        titleBarContainerRight = (RelativeLayout) findViewById(R.id.rl_title_right_container);
        titleBarContainerMiddle = (LinearLayout) findViewById(R.id.ll_title_center_container);
        titleBarImageLeft = (ImageView) findViewById(R.id.iv_title_left);
        titleBarTextLeft = (TextView) findViewById(R.id.tv_title_left);
        titleBarImageRight = (ImageView) findViewById(R.id.iv_title_right);
        titleBarTextRight = (TextView) findViewById(R.id.tv_title_right);
        titleBarImageCenter = (ImageView) findViewById(R.id.iv_title_center);
        titleBarTextCenter = (TextView) findViewById(R.id.tv_title_center);
    }


    //***********************************点击空白处隐藏键盘************************************************

    /*
        隐藏键盘,默认隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The keyboard is hidden before the down event is passed on, so the tapped view still
        // receives the touch. Other actions go straight to the window's view tree and fall back to
        // onTouchEvent when no view consumes them, the same order Activity.dispatchTouchEvent
        // follows after its down-only step.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // The focused view may be null; isShouldHideInput returns false in that case, so
            // view.getWindowToken is reached only with a non-null EditText.
            if (isShouldHideInput(view, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                // 如果没有View处理事件，则自己处理onTouchEvent
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * 根据一个MotionEvent判断是否需要隐藏输入法。
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (mAutoHideSoftInput) {
            if (v != null && (v instanceof EditText)) {
                // The EditText's window position is compared with the event's coordinates, using
                // strict bounds. Example: a field at (40,200) sized 300x60 covers x 40..340 and y
                // 200..260. A tap at (100,230) keeps the keyboard, a tap at (100,300) hides it,
                // and a tap exactly on x=40 counts as outside.
                int[] leftTop = {0, 0};
                // 获取输入框当前的location位置
                v.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                    // 点击的是输入框区域，保留点击EditText的事件
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Focus on anything other than an EditText, or auto-hide switched off, leaves the keyboard
        // as it is.
        return false;
    }

}
