package com.elnevex.hxj.view.custom.face;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible for showing a visual indicator of the total
 * number of pages and visualizing which is the currently visible page. This can
 * be as simple as a sequence of circles, a
 * sequence of squares, or more complicated line and triangle shapes. However
 * new PageIndicators are inevitable, we can not enumerate them specifically.
 * Thus, instead, a uniform public interface becomes necessary feature that this
 * interface strengthens.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * </p>
     * 
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
