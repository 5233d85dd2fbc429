/*
 * Custom view that loads one image from a path and shows it in one of four renderings: original,
 * grey, black-and-white or contrast-adjusted. The constructors run init, which inflates the layout
 * and finds the target ImageView; setImgPath then loads the bitmap into mBitmap and renders the
 * mode last stored under the scanner key. Every rendering is written to mTempBmp, and that is what
 * saveBitmap writes to the destination path. In contrast mode a popup with a 0 to 100 slider and
 * step buttons edits mLightValue between 1.2 and 2.2. Each change re-renders through
 * clickLightImg, which re-shows the popup and syncs the slider.
 */
package com.mobile.customcamera.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ImageProcessingUtils;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;

import java.math.BigDecimal;

public class ShowScanResultFragment extends LinearLayout{
    
    private ImageView mResultIv = null;
    /**
     * Source bitmap loaded from mResPath; every mode renders from it, never from an earlier
     * rendering.
     */
    private Bitmap mBitmap = null;
    /**
     * The rendering currently displayed; in original mode it is the same object as mBitmap.
     */
    private Bitmap mTempBmp = null;
    private String mResPath = null;
    private String mDesPath = null;
    private PopupWindow mPopWindow = null;
    private SeekBar mPbar = null;
    /**
     * Anchor view for the contrast popup, supplied by setImgPath; showProDialog needs it set
     * before it runs.
     */
    private ImageView mLightView = null;
    /**
     * Contrast passed to getContrastBitmap; slider progress is 100 times its distance above 1.2,
     * so the default 1.9 sits at 70.
     */
    private float mLightValue = 1.9f;
    private int mNewLightValue = 1;
    
    public ShowScanResultFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ShowScanResultFragment(Context context) {
        super(context);
        init();
    }

    public void setImgPath(String respath, String despath, ImageView prgrootview) {
        mResPath = respath;
        mDesPath = despath;
        // Loaded once per call, and every mode branch below reads this bitmap.
        mBitmap = BitmapUtils.getBitmap(mResPath);
        mLightView = prgrootview;
        String scan = IniUtils.getString(ScannerActivity.SCANNER, ScannerActivity.LIG_IMG);
        if (StringUtils.isEqual(scan, ScannerActivity.LIG_IMG)) {
            // The light mode renders with mLightValue, which is reset first so that it also places
            // the slider at 70 in showProDialog.
            mLightValue = 1.9f;
            mTempBmp = ImageProcessingUtils.getContrastBitmap(mBitmap, mLightValue, null);
            mResultIv.setImageBitmap(mTempBmp);
            showProDialog();
        } else if (StringUtils.isEqual(scan, ScannerActivity.BLA_IMG)) {
            clickBlaImg();
        } else if (StringUtils.isEqual(scan, ScannerActivity.GRE_IMG)) {
            clickGreyImg();
        } else {
            clickResImg();
        }
    }
    
    /**
     * Inflates the result layout to fill this view and keeps its changeimg_iv as the display
     * target; both constructors call it, so mResultIv is set before any click method runs.
     */
    private void init() {
        View view = ActivityCenter.getView(getContext(), R.layout.scanner_result_layout);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mResultIv = (ImageView)view.findViewById(R.id.changeimg_iv);
    }
    
    /**
     * Shows the source bitmap itself, so mTempBmp and mBitmap then refer to the same object; like
     * grey and black-and-white, this mode closes the popup.
     */
    public void clickResImg() {
        mTempBmp = mBitmap;
        mResultIv.setImageBitmap(mTempBmp);
        dismissDialog();
    }
    
    public void clickGreyImg() {
        mTempBmp = ImageProcessingUtils.getGrayBitmap(mBitmap, null);
        mResultIv.setImageBitmap(mTempBmp);
        dismissDialog();
    }
    
    /**
     * Re-renders from the source with the current mLightValue and re-shows the popup, which also
     * moves the slider to match; the seekbar and the step buttons call this after changing
     * mLightValue.
     */
    public void clickLightImg() {
        mTempBmp = ImageProcessingUtils.getContrastBitmap(mBitmap, mLightValue, null);
        mResultIv.setImageBitmap(mTempBmp);
        showProDialog();
    }
    
    public void clickBlaImg() {
        mTempBmp = ImageProcessingUtils.getBWBitmap(mBitmap, null);
        mResultIv.setImageBitmap(mTempBmp);
        dismissDialog();
    }
    
    /**
     * Writes the displayed rendering to mDesPath and then recycles both bitmaps, so the click
     * methods have no source to render from until setImgPath loads one again.
     */
    public void saveBitmap() {
        FileUtils.saveBitmap(mTempBmp, mDesPath);
        clearBitmap();
    }
    
    /**
     * Recycles and drops each bitmap that is not null, then requests a garbage collection.
     */
    public void clearBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mTempBmp != null) {
            mTempBmp.recycle();
            mTempBmp = null;
        }
        System.gc();
    }
    
    /**
     * Acts only when the user lets go of the thumb; onProgressChanged is empty, so dragging alone
     * does not re-render.
     */
    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at 43 snaps the thumb to 50 and sets mLightValue to 1.7; a progress p in
            // (10k-10, 10k] snaps to 10k and gives a contrast of 1.2 + 0.1k.
            int progress = seekBar.getProgress();
            // The raw progress is kept before snapping, while mLightValue is what
            // clickLightImg passes as the contrast value.
            mNewLightValue = progress;
            // snap to the next step of 10 and map it to a contrast value
            if (progress > 0 && progress <= 10) {
                seekBar.setProgress(10);
                mLightValue = 1.3f;
            } else if (progress > 10 && progress <= 20) {
                seekBar.setProgress(20);
                mLightValue = 1.4f;
            } else if (progress > 20 && progress <= 30) {
                seekBar.setProgress(30);
                mLightValue = 1.5f;
            } else if (progress > 30 && progress <= 40) {
                seekBar.setProgress(40);
                mLightValue = 1.6f;
            } else if (progress > 40 && progress <= 50) {
                seekBar.setProgress(50);
                mLightValue = 1.7f;
            } else if (progress > 50 && progress <= 60) {
                seekBar.setProgress(60);
                mLightValue = 1.8f;
            } else if (progress > 60 && progress <= 70) {
                seekBar.setProgress(70);
                mLightValue = 1.9f;
            } else if (progress > 70 && progress <= 80) {
                seekBar.setProgress(80);
                mLightValue = 2.0f;
            } else if (progress > 80 && progress <= 90) {
                seekBar.setProgress(90);
                mLightValue = 2.1f;
            } else if (progress > 90 && progress <= 100) {
                seekBar.setProgress(100);
                mLightValue = 2.2f;
            } else {
                // Progress 0 lands here and gives the lowest contrast, 1.2.
                seekBar.setProgress(0);
                mLightValue = 1.2f;
            }
            // Re-rendering also re-runs showProDialog, which sets the slider from mLightValue; 1.7
            // gives progress 50, which agrees with the snap.
            clickLightImg();
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    
    /**
     * The popup, its slider and its listeners are built on first use and reused afterwards.
     */
    private void showProDialog() {
        if (mPopWindow == null) {
            View view = ActivityCenter.getView(getContext(), R.layout.scanlight_progress_layout);
            mPopWindow = new PopupWindow(view, (int)getContext().getResources().getDimension(R.dimen.camera_scanlight_progress_width)
                    , (int)getContext().getResources().getDimension(R.dimen.camera_scanlight_progress_height));
            view.findViewById(R.id.close_iv).setOnClickListener(dialogListener);
            view.findViewById(R.id.scanreduce_tv).setOnClickListener(dialogListener);
            view.findViewById(R.id.scanstrong_tv).setOnClickListener(dialogListener);
            mPbar = (SeekBar)view.findViewById(R.id.scanpgb_bar);
            mPbar.setOnSeekBarChangeListener(seekbarListener);
            mPbar.setMax(100);
        }
        // Converts mLightValue back to a slider position: 1.9 minus 1.2 is 0.7, and 0.7 times 100
        // gives 70.
        mPbar.setProgress((int) (100 * addreduceValue(mLightValue, false, 1.2f)));
        // Horizontal offset that centres the popup under mLightView; a 200-pixel anchor and a
        // 300-pixel popup give -50.
        int x = (mLightView.getMeasuredWidth() - mPopWindow.getWidth()) / 2;
        mPopWindow.showAsDropDown(mLightView, x, 0);
    }
    
    View.OnClickListener dialogListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The minus and plus buttons step mLightValue by 0.1 and re-render; the guards stop
            // minus at 1.3 and plus at 2.2, so 2.1 plus 0.1 gives 2.2 and further presses do
            // nothing.
            if (v.getId() == R.id.close_iv) {
                dismissDialog();
            } else if (v.getId() == R.id.scanreduce_tv) {
                if (mLightValue > 1.3) {
                    mLightValue = addreduceValue(mLightValue, false, 0.1f);
                    clickLightImg();
                }
            } else if (v.getId() == R.id.scanstrong_tv) {
                if (mLightValue < 2.2) {
                    mLightValue = addreduceValue(mLightValue, true, 0.1f);
                    clickLightImg();
                }
            }
        }
    };
    
    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissDialog() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }
    
    // adds or subtracts via BigDecimal to avoid float rounding artifacts
    private float addreduceValue(float resvalue, boolean isadd, float value) {
        // Float.toString gives the shortest decimal form, so 1.9f becomes 1.9 and the arithmetic
        // works on that decimal rather than on the float's binary value.
        BigDecimal b1 = new BigDecimal(Float.toString(resvalue));
        BigDecimal b2 = new BigDecimal(Float.toString(value));
        float result;
        if (isadd) {
            result = b1.add(b2).floatValue();
        } else {
            result = b1.subtract(b2).floatValue();
        }
        return result;
    }
}
