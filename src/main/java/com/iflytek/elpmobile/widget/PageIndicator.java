package com.iflytek.elpmobile.widget;

import android.support.v4.view.ViewPager;

/**
 * Interface for other components that need to implement the Android Support library ViewPager.OnPageChangeListener interface.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the indicator to a specific item in the viewpager.</p>
     *
     * <p>This is equivalent to calling {@link ViewPager#setCurrentItem(int)}. Use with {@link #setViewPager(ViewPager)},
     * {@link #setViewPager(ViewPager, int)} or {@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)} to
     * update the ViewPager.</p>
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

}
