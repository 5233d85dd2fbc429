/*
 * Dialog that shows a list of image paths or URLs in a pager of SmoothImageViews. Each view
 * animates in from the screen bounds of the view that was tapped, and a "current/total" indicator
 * tracks the page. It must be opened with show(View, List, int), which stores the data, a 1-based
 * position and the source bounds before super.show runs onCreate; the plain show() throws. Back
 * presses and throttled clicks on an image play transformOut on the current page and dismiss once
 * the transform reports mode 2.
 */
package com.iflytek.studentclasswork.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.studentclasswork.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;


public class SmoothImageDialog extends Dialog implements SmoothImageView.onDiscontinuousClick, ViewPager.OnPageChangeListener {

    /** 图标数据源 */
    private List<String> mDatas;

    /** 当前点击位置 */
    private int mPosition;

    /** 当前view图层所在x坐标 */
    private int mLocationX;

    /** 当前view图层所在y坐标 */
    private int mLocationY;

    /** 当前view图层宽 */
    private int mWidth;

    /** 当前view图层高 */
    private int mHeight;

    /**
     * Reference to this dialog so the adapter can register it as each image's click listener.
     */
    private SmoothImageDialog mSmoothImageDialog;

    /* 动画层 */
    private SmoothImageView[] mImageViews;
    private ViewPager viewPager;
    private RelativeLayout mImageSmoothLayout;
    private TextView mTxtCurrNum;
    private TextView mTxtTotal;

    /**
     * The time of the last accepted close click, used to throttle closing to once per 3 seconds.
     */
    private long lastClickTime = 0;
    private long endClickTime = 0;

    /**
     * Lets only the first load of the initially selected page keep a transparent background.
     */
    private boolean isFirst = true;

    private ISmoothImageDialog mListener;

    private MyAdapter mMyAdapter;
    private Context mContext;

    public SmoothImageDialog(Context context) {
        super(context, R.style.Transparent);
        mContext = context;
    }

    public void setISmoothImageDialog(ISmoothImageDialog l) {
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smooth_image_layout);
        mSmoothImageDialog = this;
        viewPager = (ViewPager) findViewById(R.id.img_viewPager);

        mTxtCurrNum = (TextView) findViewById(R.id.page_indexer_current);
        mTxtTotal = (TextView) findViewById(R.id.page_indexer_total);

        // mPosition is already 1-based, so a tap on index 0 shows "1".
        mTxtCurrNum.setText("" + mPosition);
        mTxtTotal.setText("/" + mDatas.size());
        
        mImageSmoothLayout = (RelativeLayout) findViewById(R.id.image_smooth_layout);

        // The array length fixes the page count for the adapter and the total in the indicator.
        mImageViews = new SmoothImageView[mDatas.size()];
        // Keeps up to three pages on each side attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mMyAdapter = new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        // Converts back to the 0-based pager index.
        viewPager.setCurrentItem(mPosition - 1);
    }

    @Override
    public void onBackPressed() {
        // Closes from the page last reported by setPrimaryItem. The background is made transparent
        // during the out-animation, and dismiss runs only when the transform reports mode 2.
        mImageViews[mMyAdapter.getCurrItemPostion()].setOnTransformListener(new SmoothImageView.TransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                if (mode == 2) {
                    dismiss();
                }
            }
        });
        mImageViews[mMyAdapter.getCurrItemPostion()].setBackgroundColor(0x00ffffff);
        mImageViews[mMyAdapter.getCurrItemPostion()].transformOut();
    }

    @Override
    public void discontinuousClick() {
        // Accepts a click only if more than 3000 ms have passed since the last accepted one. With
        // endClickTime at 0, a click at 10000 closes the dialog and sets endClickTime to 10000; a
        // click at 12000 is then ignored.
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - endClickTime > 3000) {
            onBackPressed();
            endClickTime = lastClickTime;
        }
    }

    public void show(View view, List<String> uriList, int position) {
        mDatas = uriList;
        // Stored 1-based, so onCreate subtracts 1 for the pager.
        this.mPosition = position + 1;

        int[] location = new int[2];
        // Screen coordinates and size of the source view become the start rectangle of every
        // page's enter animation.
        view.getLocationOnScreen(location);
        mLocationX = location[0];
        mLocationY = location[1];

        mWidth = view.getWidth();
        mHeight = view.getHeight();

        super.show();
    }

    @Override
    public void show() {
        // Blocks opening without data and source bounds.
        throw new RuntimeException("该方法不能调用");
    }

    public interface ISmoothImageDialog {

        void closeSmoothImageDialog(int mPosition);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is 0-based, so page 0 shows "1".
        int page = position + 1;
        mTxtCurrNum.setText("" + page);
        mTxtTotal.setText("/" + mImageViews.length);
    }

    public class MyAdapter extends PagerAdapter {

        /**
         * Set by setPrimaryItem; onBackPressed reads it to pick the view that animates out.
         */
        private int mCurrItemPos = 0;

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final int pos = position;

            // A new view replaces the array slot on every instantiation, and each one starts its
            // enter animation from the source bounds.
            mImageViews[position] = new SmoothImageView(mContext);
            mImageViews[position].setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            mImageViews[position].transformIn();

            mImageViews[position].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mImageViews[position].setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(toUri(mDatas.get(pos)), mImageViews[position], new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.e("imgload", "smooth : " + imageUri);
                    // The very first load of the initially selected page keeps a transparent
                    // background. Every other page, and any reload of that one, gets white.
                    if (pos == mPosition - 1 && isFirst) {
                        isFirst = !isFirst;
                    } else {
                        mImageViews[position].setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load shows the failure drawable on white.
                    mImageViews[pos].setBackgroundColor(Color.parseColor("#ffffff"));
                    mImageViews[pos].setImageResource(R.drawable.studentpage_btn_fail);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });

            mImageViews[position].setIsDiscontinuousClick(false);
            // Routes this image's clicks to discontinuousClick.
            mImageViews[position].setOnDiscontinuousClick(mSmoothImageDialog);
            ((ViewPager) container).addView(mImageViews[position], 0);

            return mImageViews[position];
        }

        /**
         * 转成Uri
         */
        private String toUri(String uri) {
            if (TextUtils.isEmpty(uri)) {
                uri = "";
            } else if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            return uri;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrItemPos = position;
        }

        public int getCurrItemPostion() {
            return mCurrItemPos;
        }
    }
}
