/*
 * Contract for a ViewPager page indicator: bind a pager, optionally at a start page, refresh when
 * the data changes, and relay page-change events.
 */
package com.milaren.kuaidian.ui.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
