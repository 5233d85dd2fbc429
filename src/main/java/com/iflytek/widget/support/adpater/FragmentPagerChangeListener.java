/*
 * Declares a callback pair, keyed by a string tag, for creating and destroying pager items.
 */
package com.iflytek.widget.support.adpater;

/**
 * 该监听用与adapter实例化子部件时回调Fragment
 */
public interface FragmentPagerChangeListener
{
	void instantiate(String tag);
	void destroy(String tag);
}
