/*
 * Combines a row of tab views with a GalleryViewPager and a cursor image that slides under the
 * selected tab. The caller supplies tab views and weights, plus either layout ids or class names
 * through setResourcesIds, and then calls loadView. loadView lays out the tabs, wires click and
 * page-change listeners, attaches the existing adapter, and defers cursor placement to the first
 * pre-draw, when widths are known. A page change slides the cursor with a short translation. If
 * the cursor is not ready or the pager's getIsCanScroll is false, it snaps the pager back to the
 * current index. ITabGalleryLister callbacks report page views as they are created, cleared and
 * selected.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class TabGalleryWidget extends LinearLayout {

    /**
     * Per-tab layout weights; missing entries default to 1.0 in getWeigth.
     */
    private float[] mTabWeights = null;
    private int[] mResIds = null;

    private int mTextColor = 0;
    private float mTextSize = 0.0f;

    /** 底部滚动条是否已初始化 */
    private boolean mIsLoading = false;

    /** 当前被选中的标签页的下标 */
    private int mCurrentIdex = 0;
    /** 每一个顶部标签页的宽度 */
    private int mBmpWidth = 0;
    /** 当前标签的偏移量 */
    private int mBmpOffset = 0;

    /** 底部小滚动条的View */
    private ImageView mImageView = null;
    /** ViewPager容器 */
    private GalleryViewPager mGalleryViewPager = null;
    /** 顶部标签View数组 */
    private View[] mViews = null;
    /** 底部滚动条的图片 */
    private int mResourceId = R.drawable.gallery_cursor_image;

    /**
     * Only one adapter is attached; if both exist, loadView prefers the id adapter.
     */
    private GalleryPagerAdapter<Integer> mPagerAdapterId = null;
    private GalleryPagerAdapter<String> mPagerAdapterCls = null;

    /**
     * PagerIdsListener for ViewPager
     *
     */
    public class PagerIdsListener implements GalleryPagerAdapter.IPagerListener<Integer>{

        @Override
        public ViewGroup getView(ViewGroup view, Integer ctrl_id, View oldView) {
            // oldView is ignored, so each call asks ActivityCenter for a fresh view for the id.
            ViewGroup v = (ViewGroup)ActivityCenter.getView(getContext(), ctrl_id);
            if (mGalleryIdsLister != null) {
                mGalleryIdsLister.onGetView(ctrl_id, v);
            }
            return v;
        }

        @Override
        public boolean clearCustomView(Integer ctrl_id, ViewGroup view) {
            // A null view returns false, leaving nothing for the touch view to drop.
            if(view == null)
                return false;
            if (mGalleryIdsLister != null) {
                mGalleryIdsLister.onClearView(ctrl_id, view);
            }
            return true;
        }

        @Override
        public void loadView(Integer info, ViewGroup view) {
        }

        @Override
        public void changeSize(int width, int height){

        }
    }

    public class PagerClsListener implements GalleryPagerAdapter.IPagerListener<String>{

        @Override
        public ViewGroup getView(ViewGroup view, String ctrl_id, View oldView) {
            try {
                // The name must resolve to a class with a public Context constructor that yields a
                // ViewGroup. Any failure is printed and yields null, so the page gets no child.
                Class<?> clz = Class.forName(ctrl_id);
                Constructor<?> c = clz.getConstructor(Context.class);
                Object obj = c.newInstance(view.getContext());
                if(obj instanceof ViewGroup)
                {
                    if (mGalleryClsLister != null) {
                        mGalleryClsLister.onGetView(ctrl_id, (ViewGroup)obj);
                    }
                    return (ViewGroup)obj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public boolean clearCustomView(String ctrl_id, ViewGroup view) {
            if(view == null)
                return false;
            if (mGalleryClsLister != null) {
                mGalleryClsLister.onClearView(ctrl_id, view);
            }
            return true;
        }

        @Override
        public void loadView(String info, ViewGroup view) {
        }

        @Override
        public void changeSize(int width, int height){

        }
    }

    /**
     * The flag goes to the pager, and onPageSelected consults the pager's getIsCanScroll.
     */
    public void setCancelScroll(boolean isCancel){
        if(mGalleryViewPager != null)
            mGalleryViewPager.setScanScroll(isCancel);
    }

    private ITabGalleryLister<Integer> mGalleryIdsLister = null;

    private ITabGalleryLister<String> mGalleryClsLister = null;

    public void setTabGalleryIdsLister(ITabGalleryLister<Integer> galleryLister)
    {
        mGalleryIdsLister = galleryLister;
    }

    public void setTabGalleryClsLister(ITabGalleryLister<String> galleryLister)
    {
        mGalleryClsLister = galleryLister;
    }


    /**
     * TabGalleryWidget Constructor
     *
     * @param context
     *            Application Context
     * @param attr
     *            XML Attribute Set
     */
    public TabGalleryWidget(Context context, AttributeSet attr) {
        super(context, attr);

        // The text colour defaults to black and the size to 22 when the XML omits them.
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.TabGalleryWidget);
        mTextColor = typedArray.getColor(R.styleable.TabGalleryWidget_textColor, Color.parseColor("#000000"));
        mTextSize = typedArray.getDimension(R.styleable.TabGalleryWidget_textSize, 22.0f);

        // loadView and InitImageView later look up the head row, pager and cursor ids in the
        // hierarchy built here.
        ActivityCenter.getView(context, R.layout.gallery_table, this);
    }

    /**
     * Takes effect on the first page and cursor position only if called before loadView.
     */
    public void setmPageIndex(int pageIndex){
        this.mCurrentIdex = pageIndex;
    }

    /**
     * Set Tab Views
     *
     * @param views
     *            Tab View Group
     * @param weights
     *            Tab Weight Array
     *
     */
    public void setTabViews(View[] views, float[] weights) {
        mViews = views;
        mTabWeights = weights;
    }

    /**
     * Set View Resource
     *
     * @param ids
     *            ID Array
     */
    public void setResourcesIds(int[] ids) {
        // Each call builds a new adapter. If loadView has already found the pager, the adapter is
        // attached now; otherwise loadView attaches it.
        List<Integer> list = new ArrayList<Integer>(ids.length);
        for(int i = 0; i < ids.length; i++) {
            list.add(ids[i]);
        }
        mPagerAdapterId = new GalleryPagerAdapter<Integer>(getContext());
        mPagerAdapterId.setResources(list);

        if(mGalleryViewPager != null) {
            mGalleryViewPager.setAdapter(mPagerAdapterId);
            mPagerAdapterId.notifyDataSetChanged();
        }

        // Set All Gallery List Data
        mPagerAdapterId.setListener(new PagerIdsListener());
    }

    public void setResourcesIds(String[] values) {
        List<String> list = new ArrayList<String>(values.length);

        for(int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }

        mPagerAdapterCls = new GalleryPagerAdapter<String>(getContext());
        mPagerAdapterCls.setResources(list);

        if(mGalleryViewPager != null) {
            mGalleryViewPager.setAdapter(mPagerAdapterCls);
            mPagerAdapterCls.notifyDataSetChanged();
        }

        // Set All Gallery List
        mPagerAdapterCls.setListener(new PagerClsListener());
    }

    /**
     * Set Tab Area Distance
     *
     * @param left
     *            Distance of Left
     * @param top
     *            Distance of Top
     * @param right
     *            Distance of Right
     * @param bottom
     *            Distance of Bottom
     */
    public void setHeadPadding(int left, int top, int right, int bottom) {
        // The left margin set here is also added to every cursor translation.
        LinearLayout ll = (LinearLayout) findViewById(R.id.table_gallery_head);
        MarginLayoutParams lp = (MarginLayoutParams) ll.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        ll.setLayoutParams(lp);
    }

    /**
     * Create Tab Subview
     */
    public void loadView() {
        // Clearing the head row lets loadView run again without duplicating tabs.
        LinearLayout ll = (LinearLayout) findViewById(R.id.table_gallery_head);
        if (ll.getChildCount() != 0) {
            ll.removeAllViews();
        }

        // 获取ViewPager容器并赋值
        mGalleryViewPager = (GalleryViewPager) findViewById(R.id.gallery_view_page);

        //设置TabView
        for (int i = 0; i < mViews.length; i++) {
            // Tabs share the row by weight; for example, weights 1 and 2 give a third and two
            // thirds of the row.
            float w = getWeigth(i);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, w);
            mViews[i].setLayoutParams(lp);
            mViews[i].setBackgroundResource(R.drawable.gallery_menu_btn);
            ll.addView(mViews[i]);
            mViews[i].setOnClickListener(new MyOnClickListener(i));
        }

        //初始化被选择了pager的页数
        mGalleryViewPager.setCurrentItem(mCurrentIdex);
        // Widths are zero until layout, so the cursor is placed at the first pre-draw. The
        // listener stays registered, but mIsLoading stops repeats.
        ViewTreeObserver obs = this.getViewTreeObserver();
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if( !mIsLoading) {
                    InitImageView();
                }
                mIsLoading = true;
                return true;
            }
        });

        // Registered before the adapter is attached so page selections reach
        // MyOnPageChangeListener.
        mGalleryViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        //add Adapter for ViewPager
        if(mPagerAdapterId != null) {
            mGalleryViewPager.setAdapter(mPagerAdapterId);
        } else if(mPagerAdapterCls != null) {
            mGalleryViewPager.setAdapter(mPagerAdapterCls);
        }

    }

    public GalleryViewPager getGalleryViewPager()
    {
        return mGalleryViewPager;
    }

    /**
     * With weights {1,2}, index 2 is past the array and gets 1.0.
     */
    private float getWeigth(int i) {
         float weight = 1.0f;

        if (mTabWeights != null) {
            if (i < mTabWeights.length) {
                weight = mTabWeights[i];
            }
        }

        return weight;
    }

    /**
     * Centres the cursor under tab i. For example, a tab 200 wide with a 180 cursor gives 10, and
     * a narrower tab clamps to 0.
     */
    private int getOffset(int i) {
        int offset = 0;
        if (i < mViews.length) {
            offset = (mViews[i].getWidth() - mBmpWidth) / 2;
            if (offset < 0) {
                offset = 0;
            }
        }

        return offset;
    }

    /**
     * Sums the widths of tabs before i; tabs 200 and 300 wide give 500 for i=2.
     */
    private int getPosition(int i) {

        int pos = 0;
        for (int j = 0; j < i; j++) {
            if (j < mViews.length) {
                pos += mViews[j].getWidth();
            }
        }

        return pos;
    }

    /**
     * Set Tab Bottom Animation Image
     *
     * @param resId  图片资源ID
     */
    public void setAniImage(int resId){
        this.mResourceId = resId;
    }

    private void InitImageView() {
        mImageView = (ImageView) findViewById(R.id.table_gallery_image);

        mImageView.setBackgroundResource(mResourceId);

        LinearLayout ll = (LinearLayout) findViewById(R.id.table_gallery_head);
        MarginLayoutParams marginParams = (MarginLayoutParams) ll.getLayoutParams();
        int left = marginParams.leftMargin;

        // The cursor is an equal share of the row; for example, a 600-wide row with 3 tabs gives
        // 200.
        mBmpWidth = ll.getWidth() / mViews.length;
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(mBmpWidth,
                LayoutParams.WRAP_CONTENT);
        // Keeps the cursor on the bottom edge of the tab row.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.table_gallery_head);

        mImageView.setLayoutParams(params);

        // With tabs 200 wide and a 200 cursor, index 2 gives 400+0=400.
        mBmpOffset = getPosition(mCurrentIdex) + getOffset(mCurrentIdex);
        // A 1 ms animation with fill-after effectively jumps the cursor to its start place.
        Animation animation = new TranslateAnimation(0, mBmpOffset + left, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(1);
        mImageView.startAnimation(animation);
    }

    /**
     * Create MyOnClickListener
     *
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        /**
         * Constructor of MyOnClickListener
         *
         * @param i
         *            position
         */
        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Clicks update the index before the pager reports the page change.
            mCurrentIdex = index;
            mGalleryViewPager.setCurrentItem(index);
        }
    }

    /**
     * Create MyOnPageChangeListener
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            LinearLayout ll = (LinearLayout) findViewById(R.id.table_gallery_head);
            MarginLayoutParams marginParams = (MarginLayoutParams) ll.getLayoutParams();
            int left = marginParams.leftMargin;
            // Offsets are absolute because the animation starts from the
            // view's laid-out position, not from the last translation.
            int curOffset = getPosition(mCurrentIdex) + getOffset(mCurrentIdex);
            int toOffset = getPosition(position) + getOffset(position);

            // Without a cursor or while scrolling is disabled, the selection is undone by
            // returning to mCurrentIdex.
            if (mImageView != null && mGalleryViewPager.getIsCanScroll()) {

                mCurrentIdex = position;

                // Translations are from the laid-out position, so both ends include the head row's
                // left margin.
                Animation animation = new TranslateAnimation(left + curOffset, left + toOffset, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(30);
                mImageView.startAnimation(animation);
            } else {
                mGalleryViewPager.setCurrentItem(mCurrentIdex);
            }

            // The class-name listener takes precedence; only one listener hears each selection.
            ViewGroup v = mGalleryViewPager.getCurrentView();
            if(mGalleryClsLister != null)
            {
                mGalleryClsLister.onPageSelected(position, v);
            }
            else if(mGalleryIdsLister != null){
                mGalleryIdsLister.onPageSelected(position, v);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * ITabGalleryandListener
     *
     */
    public interface ITabGalleryLister<E>{
        /**
         * Called after a page view is built for ctrl_id.
         */
        public void onGetView(E ctrl_id, ViewGroup viewRoot);
        /**
         * Called before a page's content is dropped from its container.
         */
        public void onClearView(E ctrl_id, ViewGroup viewRoot);
        /**
         * Receives the new position and the pager's current custom view.
         */
        public void onPageSelected(int added, View currentView);
    }
}
