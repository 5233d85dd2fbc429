/*
 * Page container used by GalleryPagerAdapter that holds one data item and a listener, and asks the
 * listener for a custom child view for that item. The adapter calls setListener and setData, then
 * getCustomView, which adds the content as a full-size child the first time. When the page becomes
 * primary, loadCustomView lets the listener fill the content. clearView lets the listener release
 * the content and drops the listener and context, so a pooled view must be bound again before
 * reuse.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;

/**
 * GalleryTouchView 可以加载相应布局的容器
 *
 */
public class GalleryTouchView<E> extends BaseRelativeView {

    protected ViewGroup mCustomView = null;
    private GalleryPagerAdapter.IPagerListener<E> mListener = null;
    protected Context mContext = null;
    protected E mInfo = null;
    private boolean mDrawStart = false;

    public GalleryTouchView(Context ctx) {
        super(ctx);
        this.mContext = ctx;
    }

    public GalleryTouchView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.mContext = ctx;
    }

    /**
     * Get Info Object
     *
     * @return Info the object relative to this view
     */
    public E getObject() {
        return mInfo;
    }

    /**
     * 还原当前的事件监听器和对象
     */
    public void clearView() {
        if (mListener != null) {
            // A true result discards the content, so the next getCustomView builds it anew. A
            // false result keeps it to be passed back as oldView.
            if (mListener.clearCustomView(mInfo, mCustomView)) {
                mCustomView = null;
            }
        }
        mListener = null;
        mContext = null;
    }

    /**
     * 设置事件监听器
     */
    public void setListener(GalleryPagerAdapter.IPagerListener<E> listener) {
        mListener = listener;
    }

    /**
     * 设置数据对象
     *
     * @param obj
     *            待设置数据对象
     */
    public void setData(E obj) {
        mInfo = obj;
    }

    /**
     * Get CustomView
     *
     * @return ViewGroup CustomView
     */
    public ViewGroup getCustomView() {
        // Returns null while no listener is bound.
        ViewGroup group = null;
        if (this.mListener != null) {
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ViewGroup origin = this.mCustomView;
            if (origin != null) {
                // The listener may return a different view, but it replaces the field without
                // being added as a child; only the first build is attached.
                this.mCustomView = mListener.getView(this, mInfo, origin);
                group = this.mCustomView;
            } else {
                this.mCustomView = mListener.getView(this, mInfo, null);
                // origin is null on this branch, so the content is added whenever the listener
                // returned a non-null view.
                if(origin != this.mCustomView){
                    this.addView(this.mCustomView, params);
                    this.mCustomView.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw()
                        {
                            // mDrawStart is never reset, so a pooled view reports the size only
                            // for the first content it ever draws.
                            if(!mDrawStart)
                            {
                                if(mListener != null)
                                {
                                    mListener.changeSize(mCustomView.getWidth(), mCustomView.getHeight());
                                }
                                mDrawStart = true;
                            }
                            return true;
                        }
                    });
                }
                group = this.mCustomView;
            }
        }
        return group;
    }

    /**
     * Fill CustomView with Object Info
     */
    public void loadCustomView() {
        // Both content and listener are required; a cleared or unbuilt page skips loading.
        if (this.mCustomView != null && mListener != null) {
            mListener.loadView(this.mInfo, this.mCustomView);
        }
    }
}
