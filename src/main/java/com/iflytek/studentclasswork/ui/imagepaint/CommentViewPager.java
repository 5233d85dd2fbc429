/*
 * A LazyViewPager whose swiping can be switched off and whose item clicks are passed on to a
 * registered listener. As a ViewContainer scroll listener it gets setScrollable and setItemClick
 * calls.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.iflytek.studentclasswork.ui.view.widget.LazyViewPager;

public class CommentViewPager extends LazyViewPager implements ViewContainer.ScrollListener {

	/**
	 * While false, both touch handlers return false without calling the superclass, so no paging
	 * gesture starts.
	 */
	private boolean isScrollable = true;
	private CommentViewListener mListener;
	
	public interface CommentViewListener{
		void setOnItemClick();
	}
	
	
	public void setCommentViewClick(CommentViewListener listener){
		this.mListener = listener;
	}

	public CommentViewPager(Context context) {
		super(context);
	}

	public CommentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isScrollable) {
			// An exception from the pager's touch handling is swallowed, and the event is reported
			// as unhandled.
			try {
				return super.onTouchEvent(event);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isScrollable) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	@Override
	public void setItemClick() {
		// No null check: setCommentViewClick must run first, or a click throws
		// NullPointerException.
		mListener.setOnItemClick();
	}
	
	

}
