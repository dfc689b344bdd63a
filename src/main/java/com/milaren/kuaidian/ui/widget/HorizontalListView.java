/*
 * Horizontal list built on AdapterView. It creates one child view for every adapter item and keeps
 * them all, with no recycling beyond reusing old views by position. A change in the adapter or its
 * data sets dataChanged. The next onMeasure then rebuilds the children, and onLayout places them
 * side by side, offset by scrollX. Drags change scrollX directly, and a fling drives a Scroller
 * that onLayout reads and keeps polling by posting requestLayout. onLayout always clamps scrollX
 * to 0..maxScrollX and applies any position passed to setSelection.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的条目从左到右排开，手指左右滑动滚动，单击触发条目点击
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The adapter currently observed by dataObserver. It is replaced only through setAdapter,
     * which moves the registration.
     */
    private ListAdapter adapter;
    /**
     * 当前横向滚动距离
     */
    private int scrollX = 0;
    /**
     * 最大滚动距离
     */
    private int maxScrollX = 0;
    /**
     * 待滚动到的位置，-1表示没有
     */
    private int pendingSelection = -1;
    /**
     * 数据是否改变，需要重新取条目视图
     */
    private boolean dataChanged = false;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Both callbacks only mark the children stale. The rebuild itself happens in the next
     * onMeasure.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a finger lands. Returning true makes the detector
                // report the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps the parent from taking over the touch stream once a drag starts, e.g. a
                // vertical ScrollView around this list.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which scrolls the content
                // toward later items.
                scrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a finger moving right means scrolling back
                // toward 0. The fling is bounded to 0..maxScrollX.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child hit rects are in this view's coordinates, the same as the event's. Since
                // there is one child per adapter item in order, child index i equals adapter
                // position i.
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detach from the old adapter so its changes no longer trigger rebuilds here.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the left edge, and its children are built on the next measure.
        scrollX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // This list has no selected item, so there is no view to return.
        return null;
    }

    /**
     * 滚动到指定位置的条目（尽量放在最左边）
     */
    @Override
    public void setSelection(int position) {
        // Stored and applied in the next onLayout, once the children and their widths are known.
        pendingSelection = position;
        requestLayout();
    }

    /**
     * 数据改变后重新向适配器取全部条目视图，旧视图按位置复用
     */
    private void refillChildren() {
        // Old children are offered back by index, e.g. with 5 old views and 7 items, positions 0
        // to 4 get old views as convertView and positions 5 and 6 get null.
        int oldCount = getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = getChildAt(i);
        }
        // The ...InLayout variants change the children without requesting another layout while
        // measuring is under way.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < oldCount ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // The final true tells addViewInLayout not to request another layout.
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size from the specs first. The height may be replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            refillChildren();
        }
        int padV = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly. MATCH_PARENT and WRAP_CONTENT, both negative, get an
            // unspecified spec, so each child takes its natural width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, padV, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // When the height is not exact, it becomes the tallest child plus vertical padding,
        // limited by the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize(maxHeight + padV, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        // starts holds running sums of child widths, e.g. widths 100, 150 and 80 give starts 0,
        // 100 and 250 and a total of 330.
        int[] starts = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            starts[i] = total;
            total += getChildAt(i).getMeasuredWidth();
        }
        // e.g. a total of 330 in an inner width of 200 gives 130. Content narrower than the view
        // gives 0, so it cannot scroll.
        maxScrollX = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
        // A position outside 0..count-1 stays pending and is tried again at a later layout. A
        // valid one may still be clamped, e.g. start 250 becomes 130 in the example above.
        if (pendingSelection >= 0 && pendingSelection < count) {
            scrollX = starts[pendingSelection];
            pendingSelection = -1;
            scroller.forceFinished(true);
        }
        // While a fling runs, the scroller's current position replaces scrollX.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
        }
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
        // Children are placed at their starts shifted left by scrollX and top-aligned inside the
        // padding.
        int x = getPaddingLeft() - scrollX;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(x + starts[i], getPaddingTop(),
                    x + starts[i] + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // 惯性滑动未结束时继续重新布局
        if (!scroller.isFinished()) {
            // Posting schedules the next frame's layout, where computeScrollOffset moves the fling
            // on.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, then the gesture detector. The event counts as handled if
        // either used it, so taps on clickable children still reach the drag and fling logic.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
