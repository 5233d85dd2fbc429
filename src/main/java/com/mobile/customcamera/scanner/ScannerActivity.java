/*
 * Full-screen activity that shows a scanned image, lets the user switch between original, light,
 * black-and-white and grey renderings, and then saves or discards the result. On create it reads
 * the despath and respath intent extras, wires the buttons, and posts onScanFinish, which swaps
 * the start area for a ShowScanResultFragment view built from the source image. Each filter button
 * first goes through selectId, which marks that button and stores its mode under the scanner key
 * via IniUtils, so the next scan opens in the same mode; then it asks the fragment to re-render.
 * Confirming saves through the fragment and broadcasts the destination path, while the back button
 * or back key tears the result view down and finishes.
 */
package com.mobile.customcamera.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScannerActivity extends Activity implements IScanner,View.OnClickListener {
    
    /**
     * Mode values stored under the SCANNER key; ShowScanResultFragment compares against the same
     * constants, so both classes must agree on them for a stored mode to be recognised.
     */
    public static final String LIG_IMG = "lig";
    public static final String BLA_IMG = "bla";
    public static final String GRE_IMG = "gre";
    public static final String RES_IMG = "res";
    public static final String SCANNER = "scanner";
    
	private ImageView mSourceIv = null;
	private PolygonView mPointView = null;
	/**
	 * Destination path from the despath extra; it is handed to the fragment for saving and
	 * broadcast on confirm.
	 */
	private String mDesPath = null;
	private FrameLayout mReusltFl = null;
	/**
	 * Created in onScanFinish; onClick, clickBack and clickSaveBitmap dereference it, so they
	 * depend on the posted onScanFinish having already run.
	 */
	private ShowScanResultFragment mResultFragment = null;
	/**
	 * Light-mode button; the fragment anchors its contrast popup to it and centres the popup under
	 * it.
	 */
	private ImageView mLightIv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.scanner_layout);
	    
	    WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = d.getHeight() - 1;
        p.width = d.getWidth() * 1;
        p.alpha = 1.0f;
        this.getWindow().setAttributes(p);
	    
	    if (getIntent() != null) {
	        mDesPath = getIntent().getStringExtra("despath");
    	    mSourceIv = (ImageView)findViewById(R.id.sourceimgiv);
    	    mPointView = (PolygonView)findViewById(R.id.pointview);
    	    mReusltFl = (FrameLayout)findViewById(R.id.result_fl);
    	    findViewById(R.id.back_iv).setOnClickListener(this);
    	    findViewById(R.id.sure_iv).setOnClickListener(this);
    	    findViewById(R.id.resimg_iv).setOnClickListener(this);
    	    mLightIv = (ImageView)findViewById(R.id.lightimg_iv);
    	    mLightIv.setOnClickListener(this);
    	    findViewById(R.id.blaimg_iv).setOnClickListener(this);
    	    findViewById(R.id.greyimg_iv).setOnClickListener(this);
    	    
    	    // Deferred with post so the result view is built once the layout is attached; in light
    	    // mode setImgPath shows a popup anchored to mLightIv and centred using its measured
    	    // width.
    	    mSourceIv.post(new Runnable() {
                @Override
                public void run() {
                    String respath = getIntent().getStringExtra("respath");
                    onScanFinish(respath);
                }
            });
	    }
	}

	@SuppressLint("UseSparseArrays")
	private Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap) {
		Map<Integer, PointF> outlinePoints = new HashMap<Integer, PointF>();
		outlinePoints.put(0, new PointF(0, 0));
		outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 0));
		outlinePoints.put(2, new PointF(0, tempBitmap.getHeight()));
		outlinePoints.put(3,
				new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
		return outlinePoints;
	}

	/**
	 * Orders the given points through mPointView and falls back to the full-bitmap corners
	 * whenever isValidShape rejects that ordering.
	 */
	private Map<Integer, PointF> orderedValidEdgePoints(Bitmap tempBitmap,
			List<PointF> pointFs) {
		Map<Integer, PointF> orderedPoints = mPointView
				.getOrderedPoints(pointFs);
		if (!mPointView.isValidShape(orderedPoints)) {
			orderedPoints = getOutlinePoints(tempBitmap);
		}
		return orderedPoints;
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            clickBack();
        } else if (v.getId() == R.id.sure_iv) {
            clickSaveBitmap();
        } else if (v.getId() == R.id.resimg_iv) {
            selectId(R.id.resimg_iv);
            mResultFragment.clickResImg();
        } else if (v.getId() == R.id.lightimg_iv) {
            selectId(R.id.lightimg_iv);
            mResultFragment.clickLightImg();
        } else if (v.getId() == R.id.blaimg_iv) {
            selectId(R.id.blaimg_iv);
            mResultFragment.clickBlaImg();
        } else if (v.getId() == R.id.greyimg_iv) {
            selectId(R.id.greyimg_iv);
            mResultFragment.clickGreyImg();
        }
    }

    /**
     * Empties and hides the result container, closes the contrast popup and recycles the
     * fragment's bitmaps before finishing, without saving anything.
     */
    private void clickBack() {
        mReusltFl.removeAllViews();
        mReusltFl.setVisibility(View.GONE);
        mResultFragment.dismissDialog();
        mResultFragment.clearBitmap();
        findViewById(R.id.scanresult_ll).setVisibility(View.INVISIBLE);
        findViewById(R.id.start_fl).setVisibility(View.VISIBLE);
        finish();
    }
    
    /**
     * Saves the current rendering to mDesPath and recycles the bitmaps, then broadcasts that path
     * with code 200 and finishes.
     */
    private void clickSaveBitmap() {
        mResultFragment.saveBitmap();
        AppModule.instace().broadcast(this, 200, mDesPath);
        finish();
    }
    
    @Override
    public void onBitmapSelect(String bitmapPath) {
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to clickBack and reported as handled; all other keys keep their
        // default handling.
        boolean isscandown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
        } else {
            isscandown = super.onKeyDown(keyCode, event);
        }
        return isscandown;
    }

    @Override
    public void onScanFinish(String bitmapPath) {
        findViewById(R.id.scanresult_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.start_fl).setVisibility(View.GONE);
        mResultFragment = new ShowScanResultFragment(this);
        mResultFragment.setImgPath(bitmapPath, mDesPath, mLightIv);
        mReusltFl.addView(mResultFragment);
        mReusltFl.setVisibility(View.VISIBLE);
        // With nothing stored, the default is LIG_IMG; any stored value other than the three named
        // modes, including res, selects the original-image button and stores RES_IMG, which
        // matches the fragment's fallback to clickResImg.
        String scan = IniUtils.getString(SCANNER, LIG_IMG);
        if (StringUtils.isEqual(scan, LIG_IMG)) {
            selectId(R.id.lightimg_iv);
        } else if (StringUtils.isEqual(scan, BLA_IMG)) {
            selectId(R.id.blaimg_iv);
        } else if (StringUtils.isEqual(scan, GRE_IMG)) {
            selectId(R.id.greyimg_iv);
        } else {
            selectId(R.id.resimg_iv);
        }
    }
    
    /**
     * Exactly one of the four mode buttons ends up selected; any id other than the first three
     * falls into the grey branch, which selects grey and stores GRE_IMG.
     */
    private void selectId(int resId) {
        if (resId == R.id.resimg_iv) {
            findViewById(R.id.resimg_iv).setSelected(true);
            findViewById(R.id.lightimg_iv).setSelected(false);
            findViewById(R.id.blaimg_iv).setSelected(false);
            findViewById(R.id.greyimg_iv).setSelected(false);
            IniUtils.putString(SCANNER, RES_IMG);
        } else if (resId == R.id.lightimg_iv) {
            findViewById(R.id.resimg_iv).setSelected(false);
            findViewById(R.id.lightimg_iv).setSelected(true);
            findViewById(R.id.blaimg_iv).setSelected(false);
            findViewById(R.id.greyimg_iv).setSelected(false);
            IniUtils.putString(SCANNER, LIG_IMG);
        } else if (resId == R.id.blaimg_iv) {
            findViewById(R.id.resimg_iv).setSelected(false);
            findViewById(R.id.lightimg_iv).setSelected(false);
            findViewById(R.id.blaimg_iv).setSelected(true);
            findViewById(R.id.greyimg_iv).setSelected(false);
            IniUtils.putString(SCANNER, BLA_IMG);
        } else {
            findViewById(R.id.resimg_iv).setSelected(false);
            findViewById(R.id.lightimg_iv).setSelected(false);
            findViewById(R.id.blaimg_iv).setSelected(false);
            findViewById(R.id.greyimg_iv).setSelected(true);
            IniUtils.putString(SCANNER, GRE_IMG);
        }
    }
}
