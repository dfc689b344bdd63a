/*
 * ViewPager that moves on one page after each interval through a self-rescheduling Handler
 * message. startAutoScroll schedules the first message. Each message scrolls once and schedules
 * the next, until stopAutoScroll removes the pending message or the view is detached. After the
 * last page it jumps back to page 0 without animation.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager，按设定的间隔翻到下一页，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * 轮播消息
     */
    private static final int SCROLL_WHAT = 0;
    /**
     * 轮播间隔，毫秒
     */
    private long interval = 3000;

    /**
     * Each SCROLL_WHAT message scrolls once and then queues the next one, which keeps the loop
     * running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT) {
                scrollOnce();
                sendScrollMessage();
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置轮播间隔
     *
     * @param interval 间隔，毫秒
     */
    public void setInterval(long interval) {
        // Takes effect from the next message queued. A message already pending keeps the old
        // delay.
        this.interval = interval;
    }

    /**
     * 开始自动轮播，重复调用只保留一个计时
     */
    public void startAutoScroll() {
        sendScrollMessage();
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        handler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage() {
        // Removing any pending message first keeps at most one in the queue, so repeated start
        // calls do not speed up the scrolling.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
    }

    /**
     * 翻到下一页，没有页面时不动
     */
    private void scrollOnce() {
        // With no adapter or at most one page nothing moves, but the handler still reschedules, so
        // scrolling starts once pages exist.
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // e.g. with 3 pages at index 2, next is 3, so it jumps to 0 without animation. From index
        // 0 or 1 it slides to the next page.
        if (next >= getAdapter().getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口后不再轮播，避免泄漏
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
