package com.iflytek.mcv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 翻页容器：一次显示一页，页的视图由BaseAssistent提供。
 * 每页放在一个RelativeLayout里（getCurrentView()），页视图是它的第一个子视图；
 * 两个容器轮流使用，翻页时旧页的视图交给assistent复用。
 */
public class SlideSwitcher extends FrameLayout {

    /** 页数据的提供者 */
    public static abstract class BaseAssistent {
        public abstract int getCount();

        public abstract Object getItem(int position);

        /** convertView为可复用的旧页视图，可能为null */
        public abstract View getView(int position, View convertView);
    }

    /** 换了assistent时回调 */
    public interface IDataChangeListener {
        void onChange(BaseAssistent assistent);
    }

    private static final int ANIM_DURATION = 300;

    private BaseAssistent mAssistent = null;
    private IDataChangeListener mDataChangeListener = null;
    /**
     * The two containers alternate. mCurrent is the one shown; the other holds the previous page's
     * view for reuse.
     */
    private RelativeLayout[] mContainers = new RelativeLayout[2];
    private int mCurrent = 0;
    private int mCurrentIndex = 0;

    public SlideSwitcher(Context context) {
        super(context);
        init(context);
    }

    public SlideSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        for (int i = 0; i < mContainers.length; i++) {
            mContainers[i] = new RelativeLayout(context);
            addView(mContainers[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only the first container shows until a page is shown.
        mContainers[1].setVisibility(View.GONE);
    }

    public void setDataChangeListener(IDataChangeListener l) {
        mDataChangeListener = l;
    }

    public BaseAssistent getAssistent() {
        return mAssistent;
    }

    public void setAssistant(BaseAssistent assistent) {
        setAssistant(assistent, 0);
    }

    /**
     * 换上assistent并显示第index页（超出范围时取最近的一页）。
     */
    public void setAssistant(BaseAssistent assistent, int index) {
        mAssistent = assistent;
        if (mDataChangeListener != null) {
            mDataChangeListener.onChange(assistent);
        }
        showPage(clamp(index), null, 0);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** 当前页的容器（RelativeLayout），页视图是它的第一个子视图 */
    public View getCurrentView() {
        return mContainers[mCurrent];
    }

    public void switchToNext(Animation.AnimationListener listener) {
        if (mAssistent != null && mCurrentIndex + 1 < mAssistent.getCount()) {
            showPage(mCurrentIndex + 1, listener, 1);
        }
    }

    public void switchToPrevious(Animation.AnimationListener listener) {
        if (mAssistent != null && mCurrentIndex > 0) {
            showPage(mCurrentIndex - 1, listener, -1);
        }
    }

    public void switchToPage(int index) {
        if (mAssistent != null && index >= 0 && index < mAssistent.getCount()) {
            showPage(index, null, 0);
        }
    }

    private int clamp(int index) {
        // With count 5, index 7 gives 4 and -2 gives 0. With no pages it gives 0.
        int count = mAssistent != null ? mAssistent.getCount() : 0;
        if (index >= count) {
            index = count - 1;
        }
        return index < 0 ? 0 : index;
    }

    /**
     * direction: 1 下一页，-1 上一页，0 不做动画。
     */
    private void showPage(int index, Animation.AnimationListener listener, int direction) {
        // The index is stored even when there is nothing to show.
        mCurrentIndex = index;
        if (mAssistent == null || mAssistent.getCount() == 0) {
            return;
        }
        RelativeLayout oldContainer = mContainers[mCurrent];
        RelativeLayout newContainer = mContainers[1 - mCurrent];
        // 先取当前页视图，assistent在getView里可能要保存它的内容
        View old = oldContainer.getChildCount() > 0 ? oldContainer.getChildAt(0) : null;
        View recycle = newContainer.getChildCount() > 0 ? newContainer.getChildAt(0) : null;
        View view = mAssistent.getView(index, recycle);
        // A returned recycled view stays where it is. Any other view, including the one now shown,
        // is moved into the new container; a view can have only one parent, hence the removeView.
        if (view != recycle || view == old) {
            newContainer.removeAllViews();
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                newContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        newContainer.setVisibility(View.VISIBLE);
        oldContainer.setVisibility(View.GONE);
        // The new container is drawn above the old one.
        bringChildToFront(newContainer);
        mCurrent = 1 - mCurrent;
        if (direction != 0 && getWidth() > 0) {
            // direction 1 slides the page in from the right, and -1 slides it in from the left.
            Animation anim = new TranslateAnimation(direction * getWidth(), 0, 0, 0);
            anim.setDuration(ANIM_DURATION);
            if (listener != null) {
                anim.setAnimationListener(listener);
            }
            newContainer.startAnimation(anim);
        } else if (listener != null) {
            // Without an animation the listener is called at once with a null Animation.
            listener.onAnimationEnd(null);
        }
    }

    /** 释放各页视图 */
    public void release() {
        for (RelativeLayout container : mContainers) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TouchView) {
                    ((TouchView) child).release();
                }
            }
            container.removeAllViews();
        }
        mAssistent = null;
        mCurrentIndex = 0;
    }
}
