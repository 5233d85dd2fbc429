package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * ViewPager для GalleryTouchView: remembers the custom view of the current page and can stop
 * paging by touch.
 */
public class GalleryViewPager extends ViewPager {

    private ViewGroup mCurrentView = null;
    /**
     * While false the pager ignores touches, so pages change only through setCurrentItem.
     */
    private boolean mIsCanScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentView(ViewGroup view) {
        mCurrentView = view;
    }

    public ViewGroup getCurrentView() {
        return mCurrentView;
    }

    public void setScanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }

    public boolean getIsCanScroll() {
        return mIsCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsCanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsCanScroll && super.onTouchEvent(event);
    }
}
