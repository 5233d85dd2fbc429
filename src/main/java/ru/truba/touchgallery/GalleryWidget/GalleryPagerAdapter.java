/*
 * Feeds a GalleryViewPager with GalleryTouchView pages, one per entry in the adapter's own
 * resource list. instantiateItem takes a view from a recycle pool or creates one, binds it to the
 * current listener and its item, and adds it to the pager. destroyItem clears the view and returns
 * it to the pool. setPrimaryItem has the page load its custom content and tells the pager which
 * custom view is current. Set the listener before pages are instantiated, because each view copies
 * it only at that moment, and the container must be a GalleryViewPager for the casts to hold.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter для загрузки GalleryTouchView-объектов в ViewPager-класс
 *
 *
 */
public class GalleryPagerAdapter<E> extends PagerAdapter {

    /**
     * Callbacks a GalleryTouchView makes: getView builds or reuses content, loadView fills it when
     * its page becomes primary, clearCustomView returns true when the content should be dropped,
     * and changeSize reports the first drawn size.
     */
    public interface IPagerListener<E> {
        /**
         * 有CustomView之前，即初始化存储位置
         * @param view
         */
        public void loadView(E info, ViewGroup view);

        /**
         * 获取Info对象中的entity信息的逻辑
         * @param view
         * @param info
         */
        public ViewGroup getView(ViewGroup view, E info, View oldView);

        /**
         * 清防自己Item中的缓存页面的时的事件
         */
        public boolean clearCustomView(E info, ViewGroup view);

        /**
         * change gallery view size
         */
        public void changeSize(int width, int height);
    }

	private List<E> mResources = null;
	private Context mContext = null;
	private IPagerListener<E> mListener = null;
	/**
	 * Pool of destroyed page views reused by instantiateItem so pages do not rebuild their
	 * container.
	 */
	private List<GalleryTouchView> mViews = null;

	/**
	 * {@link GalleryPagerAdapter} Constructor
	 * @param context
	 */
	public GalleryPagerAdapter(Context context) {
		mContext = context;
		mResources = new ArrayList<E>();
		mViews = new ArrayList<GalleryTouchView>();
	}

    /**
     * 设置资源数据列表
     *
     * @param resources
     *            资源列表
     */
	public void setResources(List<E> resources) {
		// A null list leaves the current data untouched. Otherwise the entries are copied into the
		// adapter's own list, so later edits to the caller's list have no effect.
		if (resources != null) {
			mResources.clear();
			mResources.addAll(resources);
			super.notifyDataSetChanged();
		}
	}

    /**
     * 设置事件监听器
     *
     * @param listener
     *            监听器
     */
	public void setListener(IPagerListener<E> listener) {
		mListener = listener;
	}

    /**
     * 移除指点对象
     *
     * @param obj
     *            需要移除的对象
     */
	public void removeObject(Object obj) {
        if (mResources != null) {
		    // Removes only the first entry equal to obj; the count shrinks at once.
		    mResources.remove(obj);
        }
	}

    /**
     * 得到第location个位置的对象
     *
     * @param location
     */
	public E getObject(int location) {
		// An out-of-range location throws IndexOutOfBoundsException from the list.
		return mResources == null ? null : mResources.get(location);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager can call this repeatedly for the same page, so loadCustomView runs on each
		// call.
		if (object instanceof  GalleryTouchView){
			GalleryTouchView<E> view = (GalleryTouchView<E>) object;
			view.loadCustomView();
			((GalleryViewPager) container).setCurrentView(view.getCustomView());
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		GalleryTouchView<E> iv = null;
		// Reuse the oldest pooled view before creating a new one.
		if (mViews.isEmpty()) {
 			iv = new GalleryTouchView<E>(mContext);
		} else {
			iv = mViews.get(0);
			mViews.remove(0);
		}
		// The listener and data must be set before getCustomView runs on the next lines, because
		// with no listener it returns null.
		iv.setListener(mListener);
		iv.setData(mResources.get(position));
		((GalleryViewPager) collection).addView(iv, 0);
		((GalleryViewPager) collection).setCurrentView(iv.getCustomView());

		// Pages fill the pager's width and take their content's height.
		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.width = ViewPager.LayoutParams.MATCH_PARENT;
		lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
        iv.setLayoutParams(lp);
		return iv;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		// Clears the view before pooling it so a reused view carries no listener or context from
		// its old page.
		if(view instanceof GalleryTouchView) {
			((GalleryTouchView)view).clearView();
			((GalleryTouchView)view).destroyDrawingCache();
			mViews.add((GalleryTouchView) view);
		}
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself.
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so pages are rebuilt from the resource list after restore.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

}
