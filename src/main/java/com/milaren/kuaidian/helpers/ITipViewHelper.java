/*
 * Abstracts a page's layout host: inflating resources, showing a given view, and restoring the
 * original.
 */
package com.milaren.kuaidian.helpers;

import android.content.Context;
import android.view.View;

/**
 * 页面的布局，都在这里处理
 */
public interface ITipViewHelper {
    View getView();
    View getCurrentLayout();
    Context getContext();
    View inflate(int resource);
    void restoreView();
    void showLayout(View view);
}
