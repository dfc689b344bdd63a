/*
 * Endless-scroll list that asks its listener for the next page when the last data row comes into
 * view. The constructor wraps a footer layout in an outer LinearLayout and adds it as the only
 * footer, which cannot be selected and starts hidden. When the last data row shows, no load is
 * running and more can be loaded, onScroll sets isLoading, shows the spinner footer and posts the
 * listener call. The caller must then call onLoadMoreComplete to clear isLoading, or no further
 * load starts. setIsLastPage(true) must come before onLoadMoreComplete for the "all loaded"
 * message to appear; called after it, the footer is just hidden.
 */
package com.milaren.kuaidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milaren.kuaidian.R;

/**
 * 滑到底部自动加载更多的ListView。只加一个不可点击的脚视图，不加头视图，条目位置与数据下标一致
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 加载更多的监听器
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * When null, onScroll never starts a load. When set, it is invoked through post on the view's
     * message queue.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * 是否还能加载更多，首页数据返回前为false
     */
    private boolean canLoadMore = false;
    /**
     * 是否正在加载
     */
    private boolean isLoading = false;

    private View footerContainer;
    private TextView footerMsg;
    private View footerProgress;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 脚视图放在一个外层容器里，隐藏时不占高度
        LinearLayout footer = new LinearLayout(context);
        // attachToRoot is true, so the inflated views become children of the wrapper and are
        // looked up through it.
        LayoutInflater.from(context).inflate(R.layout.common_load_more_footer, footer, true);
        footerContainer = footer.findViewById(R.id.common_load_more_footer_container);
        footerMsg = (TextView) footer.findViewById(R.id.common_load_more_footer_msg);
        footerProgress = footer.findViewById(R.id.common_load_more_footer_progress);
        // Only the inner container is set to GONE, so the wrapper collapses to zero height but
        // stays in place as the footer row.
        footerContainer.setVisibility(View.GONE);
        // isSelectable is false, so taps on the footer do nothing. The footer still counts in
        // getCount, which is why the footer count is subtracted in the checks below.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置是否还能加载更多
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // While a load is running, the footer is left alone so that onLoadMoreComplete decides
        // what it shows.
        if (!canLoadMore && !isLoading) {
            footerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否已是最后一页：最后一页时不再加载，并在底部提示
     */
    public void setIsLastPage(boolean isLastPage) {
        setCanLoadMore(!isLastPage);
    }

    /**
     * 一次加载完成，复位脚视图；没有更多时提示已全部加载
     */
    public void onLoadMoreComplete() {
        isLoading = false;
        if (canLoadMore) {
            footerContainer.setVisibility(View.GONE);
        } else if (getCount() > getFooterViewsCount()) {
            footerProgress.setVisibility(View.GONE);
            footerMsg.setText("已经全部加载完毕");
            footerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后一条（脚视图之前）已露出，且可以加载时，开始加载下一页
        if (canLoadMore && !isLoading && onLoadMoreListener != null
                && totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
            // Set before posting, so scroll callbacks that arrive before the listener runs cannot
            // start a second load.
            isLoading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerMsg.setText("正在加载...");
            footerContainer.setVisibility(View.VISIBLE);
            // 可能在布局过程中回调，推迟到布局之后再通知加载
            post(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }
}
