/*
 * Red dot badge that wraps its target in a FrameLayout. The constructor sets an oval red
 * background, hides the dot and calls applyTo. applyTo puts a new FrameLayout in the target's
 * place in its parent, moves the target into it and overlays the dot at its top-right corner. show
 * and hide only switch visibility.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 附在目标视图右上角的红点提示。创建时把目标视图放进一个FrameLayout，红点叠在其右上角
 */
public class BadgeView extends TextView {

    /**
     * 红点直径，dp
     */
    private static final int DOT_SIZE_DP = 8;

    /**
     * 构造函数，目标视图必须已有父容器
     *
     * @param context 上下文
     * @param target  目标视图
     */
    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // An opaque ARGB color, full alpha.
        dot.setColor(0xFFFF3333);
        setBackgroundDrawable(dot);
        // Hidden until show() is called.
        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * 用FrameLayout替换目标视图在父容器中的位置，目标视图和红点都放进去
     */
    private void applyTo(View target) {
        // The target must already be attached to a parent and have layout params, or these lookups
        // and lp.width below fail.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        // The container takes the target's index and layout params, so it sits where the target
        // was, sized as the target was.
        parent.removeView(target);
        parent.addView(container, index, lp);
        // 目标视图在容器中保持原来的宽高
        container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
        // Converts dp to pixels with rounding, e.g. 8dp at density 2.0 gives 16px and at 1.5 gives
        // 12px.
        int size = (int) (DOT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        container.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        parent.invalidate();
    }

    /**
     * 显示红点
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏红点
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
