/*
 * Base PagerAdapter that reuses page views. destroyItem removes a page from the container and
 * pushes its view onto scrapViews, and instantiateItem pops the most recent scrap view and passes
 * it to the subclass's getView as convertView. The page view itself is the key object the pager
 * keeps, so isViewFromObject is an identity check. The pool has one kind of view, so getView
 * should expect any page view it made before as convertView.
 */
package com.milaren.kuaidian.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 复用页面视图的PagerAdapter：移出的页面视图放进回收列表，新页面优先用回收的视图，子类只需实现getView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * 回收的页面视图
     */
    private ArrayList<View> scrapViews = new ArrayList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the last scrap view, or null when the pool is empty, in which case getView must
        // create a new view.
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        // The adapter adds the view to the container itself, so getView must return a view that
        // has no parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Destroyed pages wait here for the next instantiateItem instead of being dropped.
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key object, so identity is enough.
        return view == object;
    }

    /**
     * 获得指定位置的页面视图
     *
     * @param position    位置
     * @param convertView 可复用的视图，可能为空
     * @param parent      父视图
     * @return 页面视图
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
