package com.iflytek.time.widget;

/**
 * Adapter interface for wheel items given as strings
 */
public interface WheelAdapter {

	/***
	 * the items count order by the list
	 * @return
	 */
	int getItemsCount();
	/**
	 * index is expected in the range 0 to getItemsCount() - 1.
	 */
	String getItem(int index);
	int getMaximumLength();
}
