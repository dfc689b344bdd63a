package com.milaren.kuaidian.ui.widget.indicator;

/**
 * Supplies one icon per page; getCount mirrors PagerAdapter's method.
 */
public interface IconPagerAdapter {
	/**
	 * Get idle icon resource at <code>index</code> position
	 * 
	 * @param index
	 * @return
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Return the number of views available.
	 */
	int getCount();
}
