// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which has no served package.
// A plain working view: it holds the refreshable view, and a drag down at its top or up at its end
// past a threshold calls the refresh listener until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing = false;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 列表是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 列表是否已到底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - mDownY;
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			if (!mRefreshing && mOnRefreshListener2 != null) {
				if (dy > threshold && isReadyForPullStart()) {
					mRefreshing = true;
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else if (-dy > threshold && isReadyForPullEnd()) {
					mRefreshing = true;
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
			break;
		}
		// Never intercepts, unlike the library, which takes the gesture over to drag its header;
		// here the list keeps every event.
		return false;
	}
}
