package com.milaren.kuaidian.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milaren.kuaidian.R;

/**
 * 加载中/空数据/错误提示. A tip takes the place of the target view inside the target's parent, with
 * the target's layout params; each show* replaces whatever is shown, and restore() puts the target
 * back.
 */
public class TipViewHelperController implements ITipViewHelper {

    private View view;
    private ViewGroup parentView;
    private int viewIndex;
    private ViewGroup.LayoutParams params;
    private View currentView;

    public TipViewHelperController(View view) {
        this.view = view;
        params = view.getLayoutParams();
        parentView = (ViewGroup) view.getParent();
        viewIndex = parentView.indexOfChild(view);
        currentView = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public View getCurrentLayout() {
        return currentView;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public View inflate(int resource) {
        return LayoutInflater.from(getContext()).inflate(resource, parentView, false);
    }

    @Override
    public void restoreView() {
        showLayout(view);
    }

    @Override
    public void showLayout(View view) {
        if (currentView == view) {
            return;
        }
        parentView.removeViewAt(viewIndex);
        parentView.addView(view, viewIndex, params);
        currentView = view;
    }

    /**
     * 显示加载中
     */
    public void showLoading(String msg) {
        View layout = inflate(R.layout.tip_loading);
        ((TextView) layout.findViewById(R.id.loading_msg)).setText(msg);
        showLayout(layout);
    }

    /**
     * 显示空数据提示, imgResId -1 for no image; the listener takes clicks on the whole tip
     */
    public void showEmpty(String msg, int imgResId, View.OnClickListener l) {
        showMessage(msg, imgResId, l);
    }

    /**
     * 显示错误提示, a click on the tip retries
     */
    public void showError(String msg, View.OnClickListener retry) {
        showMessage(msg, -1, retry);
    }

    /**
     * 显示网络错误提示, a click on the tip retries
     */
    public void showNetworkError(View.OnClickListener retry) {
        showMessage(getContext().getString(R.string.network_error), -1, retry);
    }

    /**
     * 恢复显示目标View
     */
    public void restore() {
        restoreView();
    }

    private void showMessage(String msg, int imgResId, View.OnClickListener l) {
        View layout = inflate(R.layout.tip_message);
        ((TextView) layout.findViewById(R.id.message_info)).setText(msg);
        ImageView ivIcon = (ImageView) layout.findViewById(R.id.message_icon);
        if (imgResId != -1) {
            ivIcon.setImageResource(imgResId);
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        if (l != null) {
            layout.setOnClickListener(l);
        }
        showLayout(layout);
    }
}
