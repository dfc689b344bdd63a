/*
 * Custom-drawn on/off switch. Its state lives in toggleOn: a click goes through toggle, which
 * flips the state, redraws and notifies the listener. setToggleOn and setToggleOff only change the
 * state and redraw. Colors and border width come from XML attributes, with defaults. onDraw paints
 * a pill-shaped track and a round knob, both sized from the view height.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.milaren.kuaidian.R;

/**
 * 开关按钮：点击切换开/关并通知监听器；代码设置状态不通知监听器
 */
public class ToggleButton extends View {

    /**
     * 开关状态改变的监听器
     */
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    /**
     * The switch starts in the off state.
     */
    private boolean toggleOn = false;
    private OnToggleChanged listener;

    private int onColor;
    private int offColor;
    private int offBorderColor;
    private int spotColor;
    private float borderWidth;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        // The default border is 2dp converted to pixels, for example 4px at density 2.
        borderWidth = a.getDimension(R.styleable.ToggleButton_tb_borderWidth, 2 * density);
        offBorderColor = a.getColor(R.styleable.ToggleButton_tb_offBorderColor, 0xFFDADBDA);
        offColor = a.getColor(R.styleable.ToggleButton_tb_offColor, 0xFFFFFFFF);
        onColor = a.getColor(R.styleable.ToggleButton_tb_onColor, 0xFF4EBB7F);
        spotColor = a.getColor(R.styleable.ToggleButton_tb_spotColor, 0xFFFFFFFF);
        // The TypedArray is recycled once all attributes are read; it must not be used after this.
        a.recycle();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * 切换状态并通知监听器
     */
    private void toggle() {
        toggleOn = !toggleOn;
        // Requests a redraw before notifying, so the new state is drawn whatever the listener
        // does.
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /**
     * 设为开，不通知监听器
     */
    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    /**
     * 设为关，不通知监听器
     */
    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认大小50dp×30dp
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the 50x30dp default when the spec is UNSPECIFIED, the smaller of the
        // default and the limit under AT_MOST, and the given size under EXACTLY. At density 3 the
        // default is 150x90px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A radius of half the height makes the track ends semicircles. The knob is centered one
        // radius from an edge, so the width should be at least the height.
        float radius = h / 2f;
        // 底色：开为开启色，关为边框色加关闭色
        paint.setColor(toggleOn ? onColor : offBorderColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // When off, the track is filled in the border color and then an inset fill in offColor is
        // drawn, leaving a ring borderWidth thick.
        if (!toggleOn) {
            paint.setColor(offColor);
            rect.set(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
            canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
        }
        // 圆点：开在右边，关在左边（关时带一圈边框色）
        float cx = toggleOn ? w - radius : radius;
        if (!toggleOn) {
            paint.setColor(offBorderColor);
            // A full-radius circle in the border color under the smaller spot circle gives the off
            // knob an outline borderWidth thick.
            canvas.drawCircle(cx, radius, radius, paint);
        }
        paint.setColor(spotColor);
        canvas.drawCircle(cx, radius, radius - borderWidth, paint);
    }
}
