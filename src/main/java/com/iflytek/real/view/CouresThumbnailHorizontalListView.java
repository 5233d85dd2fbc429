package com.iflytek.real.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.customcamera.view.HorizontalListView;

/**
 * 课件缩略图横向列表，可滚动到指定页
 */
public class CouresThumbnailHorizontalListView extends HorizontalListView {

	public CouresThumbnailHorizontalListView(Context context) {
		super(context);
	}

	public CouresThumbnailHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 把第pos项滚动到列表最左边；尚未布局时在布局后再滚动
	 */
	public void setStartPos(final int pos) {
		post(new Runnable() {
			@Override
			public void run() {
				ViewGroup container = (ViewGroup) getChildAt(0);
				// An out-of-range pos, or a list with no item views yet, is ignored without
				// scrolling.
				if (container != null && pos >= 0 && pos < container.getChildCount()) {
					View item = container.getChildAt(pos);
					smoothScrollTo(item.getLeft(), 0);
				}
			}
		});
	}
}
