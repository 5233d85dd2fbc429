/*
 * Shows an image, named by the "path" extra of the launching intent, in a crop view. The user can
 * rotate it and change its brightness, and the cropped region is then written to a JPEG file whose
 * path is handed back. onCreate reads the intent extras before it loads the bitmap, because the
 * load needs mSrcPath. The decoded source bitmap mSrcBmp is shared state: brightness filters draw
 * new copies from it, onStop recycles it and onResume decodes it again. The saved path is handed
 * back either as broadcast message 200, which handleMessage finishes on, or as a direct activity
 * result, depending on the "mbBrodcast" extra.
 */
package com.mobile.customcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ImageProcessingUtils;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.mobile.customcamera.cropper.CropImageView;

import java.io.File;
import java.math.BigDecimal;

public class CropperActivity extends Activity implements View.OnClickListener,IMsgHandler {

	private static String TAG = "CropperActivity";
	
	private CropImageView mCropper =null;	
	
	private TextView mBrightView =null;
	
	private SeekBar mBrightBarView =null;
	
	/**
	 * Created on first use in setImageLight and reset on later calls, so one matrix serves every
	 * brightness change.
	 */
	private ColorMatrix mBrightMatrix = null;
	
	private String mSrcPath = null;
	
	/**
	 * Decoded, orientation-corrected source. Filters never modify it; they draw into new bitmaps,
	 * so it stays the reference for resetting the display.
	 */
	private Bitmap mSrcBmp =null;
	
	/**
	 * When true, cancel sets RESULT_CANCELED and message 200 returns the path under "uri".
	 * onDestroy then unregisters the shell and ends the whole process.
	 */
	private boolean isFirActivity=false;
	
	private TextView mGray=null;//灰色按钮
	
	private TextView mOrig=null;//原始
	
	private TextView mBlackWhite=null;//黑白按钮
	
	private TextView mStrengthen=null;//加强
		
	/**
	 * Set by seekbarListener in steps from 1.2 to 2.2.
	 */
	private float mLightValue=1.9f;//美化时的亮化值
	
	private PopupWindow mPopWindow=null;
	
	private SeekBar mPbar=null;
	
	/**
	 * Zero means no click has been accepted yet.
	 */
	private long mLastClickTime=0;
	
	/**
	 * Unsnapped progress of the popup bar. LightImg uses it as the contrast value, and
	 * showProDialog restores the bar from it.
	 */
	private int mNewLightValue=1;
	
	/**
	 * Defaults to true and is overwritten at the end of onCreate. It is only read when saving,
	 * which can happen only after onCreate.
	 */
	private boolean mbBrodcast=true; 
	public final static int CUT_SAVE_REQUEST = 1;
	/**
	 * The "imagePosition" extra, -1 when absent. It is returned unchanged together with the crop
	 * path.
	 */
	private int mPosition=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared network context is set to this activity only when none has been set yet.
		if(NetworkUtils.getApplicationContext()==null){
			NetworkUtils.onInitContext(this);
		}
		IniUtils.createFile(getBaseContext().getPackageName());
		AppModule.instace().RegisterShell(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_cropper_customui);
		
		// Views must be bound first, because initData configures mCropper, and initData must set
		// mSrcPath before cutPictureAction loads it.
		initCropperView();
		initData();
		loadBrightBarView();
		cutPictureAction(mSrcPath);	
		WindowManager m=getWindowManager();
		Display d =m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window is one pixel shorter than the display and exactly as wide, since a width
		// times 1.0 cast back to int is unchanged.
		p.height = d.getHeight()-1;
		p.width=(int)(d.getWidth()*1.0);
		p.alpha=1.0f;       
		getWindow().setAttributes(p);
		mbBrodcast=getIntent().getBooleanExtra("mbBrodcast", true);
	}
	  
	private void initCropperView(){
		mCropper=(CropImageView)findViewById(R.id.cropper_view);

		mBrightView=(TextView)findViewById(R.id.bright_tv);
		mBrightBarView=(SeekBar)findViewById(R.id.bright_sbar);

		findViewById(R.id.cropper_cancel).setOnClickListener(this);
		findViewById(R.id.cropper_sure).setOnClickListener(this);
		findViewById(R.id.cropper_rotate).setOnClickListener(this);
		findViewById(R.id.bright_cancel_tv).setOnClickListener(this);
	}
	  

	private void initData(){	  
	    if(getIntent()!=null){
	    	Intent data=getIntent();
	    	// These extras are keyed by string resources, not literals.
	    	isFirActivity = data.getBooleanExtra(getString(R.string.isfirstactivity), false);
	    	boolean ispadding=data.getBooleanExtra(getString(R.string.ispadding), true);
	    	mCropper.setInitAspectPadding(ispadding);	    	
	    	float widthpadding=data.getFloatExtra(getString(R.string.widthpadding), 0);
	    	float heightpadding=data.getFloatExtra(getString(R.string.heightpadding), 0);
	    	// Padding values are passed only when at least one is nonzero; two zeros leave the
	    	// cropper's own padding in place.
	    	if(widthpadding!=0||heightpadding!=0){
	    		float [] values={widthpadding,heightpadding};
	    		mCropper.setPaddingValues(values);  
	    	}
	    	mSrcPath=data.getStringExtra("path");
	    	mPosition=data.getIntExtra("imagePosition", -1);
		    
	    }
	}
	
	private void loadBrightBarView(){
		mBrightBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 shows the untouched source instead of a copy filtered with no offset.
				if(progress==0){
	    			 mCropper.setChangeBitmap(mSrcBmp);
	    		 }else{
	    			 setImageLight(progress);
	    		 }
			}
		});
	}
	
	private void setImageLight(int progress){		
    	try{
    		 // A new full-size ARGB_8888 bitmap is allocated on each change.
    		 Bitmap higBmp= Bitmap.createBitmap(mSrcBmp.getWidth(),mSrcBmp.getHeight(),Bitmap.Config.ARGB_8888);
			 if(mBrightMatrix==null){
				 mBrightMatrix = new ColorMatrix();
			 }else{
				 mBrightMatrix.reset();
			 }
			 int value=progress;
			 // The matrix adds the progress value to red, green and blue and leaves alpha alone.
			 // For example, progress 40 turns pixel (100,150,250) into (140,190,255), because
			 // ColorMatrix clamps each channel to 255.
			 mBrightMatrix.set(new float[] { 1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0 });
			 Paint paint = new Paint();
			 paint.setColorFilter(new ColorMatrixColorFilter(mBrightMatrix));
 			 Canvas canvas = new Canvas(higBmp);
 			 canvas.drawBitmap(mSrcBmp, 0, 0, paint);			
 			 mCropper.setChangeBitmap(higBmp);
    	}catch(OutOfMemoryError e){
    		// Running out of memory falls back to showing the unfiltered source.
    		mCropper.setChangeBitmap(mSrcBmp);
    	}finally{
    		System.gc();
    	}
	}
	
	/**
	 * 裁剪保存图片操作
	 */
    private void saveCutPictureAction(){
    	try{	
    		ManageLog.A(TAG,"saveCutPictureAction start!"); 
    		Bitmap bp=mCropper.getCroppedImage();
    		ManageLog.A(TAG,"saveCutPictureAction getCroppedImage end");
    		String respath=getTempPath(); 
    		// The crop is written at JPEG quality 90.
    		BitmapUtils.saveFile(bp, respath, Bitmap.CompressFormat.JPEG, 90);
    		ManageLog.A(TAG,"saveCutPictureAction  saveFile end");
    		// The cropped bitmap is recycled once its file is written.
    		bp.recycle();
    		// In broadcast mode the activity does not finish here; handleMessage finishes it when
    		// message 200 arrives.
    		if(mbBrodcast){
    			AppModule.instace().broadcast(this, 200, respath);
    		}else{
        		getIntent().putExtra("imagePosition", mPosition);
        		getIntent().putExtra("croppath", respath);
        		setResult(Activity.RESULT_OK, getIntent());	
        		ManageLog.A(TAG,"CropperActivity finish success!");
        		finish();
    		}		
    	}catch(OutOfMemoryError e){
    		
    	}finally{
    		// If cropping or saving runs out of memory, no path is returned and the activity stays
    		// open.
    		System.gc();
    	} 
    	ManageLog.A(TAG,"saveCutPictureAction end!"); 
	}
    
    private String getTempPath(){
    	String packname=getPackageName();
        // The directory is <sdcard>/HomeWork/<package>/ and is created when it is missing.
        File f=new File(OSUtils.getSdCardDirectory()+File.separator+"HomeWork"+File.separator+packname+File.separator);
		if(!f.exists())
			f.mkdirs();
		// Names are "scantemp" plus the current milliseconds, so two saves within the same
		// millisecond would get the same name.
		return f.getAbsolutePath()+File.separator+"scantemp"+String.valueOf(System.currentTimeMillis())+".jpg";
    }
	
    /**
     * 关闭操作
     */
    private void closeCutPictureAction(){    
    	// The cropper releases its bitmap before the activity finishes.
    	mCropper.releaseBitmap();
        // Only the first activity sets a result explicitly here.
        if(isFirActivity){
        	setResult(Activity.RESULT_CANCELED);
        }
    	finish();
    }
    
    /**
     * 图片裁剪操作
     */
    private void cutPictureAction(String path){	 	
    	 try{ 
    		 setSrcBitmap(path);
    	 }catch(Exception e){
    		 ToastUtil.showShort(this,"图片获取失败");
    		 closeCutPictureAction();
    	 }
    }
    	
	private void setSrcBitmap(String path) {
		try {
			// The image is decoded by revitionImageSize, then passed with its path to
			// getRotateImg. A null result, an error or an exception each shows the toast and
			// closes the activity.
			mSrcBmp = BitmapUtils.revitionImageSize(path);
			mSrcBmp = BitmapUtils.getRotateImg(path, mSrcBmp);
			if (mSrcBmp == null) {
				ToastUtil.showShort(this, "图片获取失败");
				closeCutPictureAction();
			} else {
				mCropper.setImageBitmap(mSrcBmp);	
			}
		} catch (OutOfMemoryError e) {
			ToastUtil.showShort(this, "图片获取失败");
			closeCutPictureAction();
		} catch (Exception e) {
			ToastUtil.showShort(this, "图片获取失败");
			closeCutPictureAction();
		}
	}

	@Override
	public boolean handleMessage(Context context, int what, Object obj) {
		// 200 is the code saveCutPictureAction broadcasts; obj carries the saved path. The method
		// returns true for every message.
		if(what==200){
			if(isFirActivity){
        		setResult(Activity.RESULT_OK,getIntent().putExtra("uri", obj.toString()));
        	}
			finish();
		}
		return true;
	}
	
	
	/**
	 * Clicks less than 1000 ms after the last accepted click are rejected and do not move the
	 * timer. For example, after a click accepted at T, a click at T+600 fails and one at T+1100
	 * passes.
	 */
	private boolean isClickValid(){
		boolean bClickVaild=true;
		if(mLastClickTime==0){
			mLastClickTime=System.currentTimeMillis();
		}else{
			if((System.currentTimeMillis()-mLastClickTime)<1000){
				bClickVaild=false;
			}else{
				mLastClickTime=System.currentTimeMillis();
			}			
		}
		return bClickVaild;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.cropper_cancel){
			closeCutPictureAction();
		}else if(v.getId()==R.id.cropper_sure){
			saveCutPictureAction();			
		}else if(v.getId()==R.id.cropper_rotate){
			mCropper.rotateImage(90);			
		}else if(v.getId()==R.id.bright_cancel_tv){	
			// Both the image and the bar return to their unfiltered state.
			mCropper.setChangeBitmap(mSrcBmp);
			mBrightBarView.setProgress(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mSrcBmp is null here after every onStop, or after a failed load, so the image is
		// decoded again from the stored path.
		if(mSrcBmp==null)//做一个异常恢复
			setSrcBitmap(mSrcPath);
		// The image is set again even when it was not reloaded, and the bar is reset so that it
		// matches the unfiltered image.
		mCropper.setImageBitmap(mSrcBmp);
		mBrightBarView.setProgress(0);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The source bitmap is recycled while the activity is stopped. onResume depends on this
		// null check to decode the image again from mSrcPath.
		if(mSrcBmp!=null){
			mSrcBmp.recycle();
			mSrcBmp=null;
			System.gc();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view tree is swapped for an empty layout before the source bitmap is recycled.
		setContentView(R.layout.xml_null);		
		if(mSrcBmp!=null){
			mSrcBmp.recycle();
			mSrcBmp=null;
			System.gc();
		}		 
		// For the first activity, the shell is unregistered and then the whole process is ended.
		if(isFirActivity){
			AppModule.instace().UnRegisterShell(this);
		    android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// closeCutPictureAction already calls finish, and the default
		// handling runs afterwards anyway.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeCutPictureAction();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Progress is rounded up to the next multiple of 10, and each step picks a light
			// value. For example, 37 snaps to 40 with 1.6, while 0 stays 0 with 1.2.
			// mNewLightValue keeps the raw 37 for LightImg.
			int progress=seekBar.getProgress();
			mNewLightValue=progress;
			if(progress>0&&progress<=10){
				seekBar.setProgress(10);
				mLightValue=1.3f;
			}else if(progress>10&&progress<=20){
				seekBar.setProgress(20);
				mLightValue=1.4f;
			}else if(progress>20&&progress<=30){
				seekBar.setProgress(30);
				mLightValue=1.5f;
			}else if(progress>30&&progress<=40){
				seekBar.setProgress(40);
				mLightValue=1.6f;
			}else if(progress>40&&progress<=50){
				seekBar.setProgress(50);
				mLightValue=1.7f;
			}else if(progress>50&&progress<=60){
				seekBar.setProgress(60);
				mLightValue=1.8f;
			}else if(progress>60&&progress<=70){
				seekBar.setProgress(70);
				mLightValue=1.9f;
			}else if(progress>70&&progress<=80){
				seekBar.setProgress(80);
				mLightValue=2.0f;
			}else if(progress>80&&progress<=90){
				seekBar.setProgress(90);
				mLightValue=2.1f;
			}else if(progress>90&&progress<=100){
				seekBar.setProgress(100);
				mLightValue=2.2f;
			}else{
				seekBar.setProgress(0);	
				mLightValue=1.2f;
			}	
			LightImg();
		}
	};
	
	/**
	 * The popup is dismissed only when it exists and is currently showing.
	 */
	public void dismissDialog(){
		if(mPopWindow!=null&&mPopWindow.isShowing())			
			mPopWindow.dismiss();
	}
	
	/**
	 * The sum or difference is computed on the decimal strings of both floats. For example, 1.9
	 * and 0.1 give exactly 2.0 before the result is converted back to float.
	 */
	private float addreduceValue(float resvalue,boolean isadd,float value){
		BigDecimal b1=new BigDecimal(Float.toString(resvalue));
		BigDecimal b2=new BigDecimal(Float.toString(value));
		float result;
		if (isadd)
			result = b1.add(b2).floatValue();
		else
			result = b1.subtract(b2).floatValue();
		return result;
	}
	
	View.OnClickListener dialogListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The minus and plus buttons both call LightImg in the same way, and both are
			// rate-limited by isClickValid.
			if (v.getId() == R.id.close_iv) {
				dismissDialog();
			} else if (v.getId() == R.id.scanreduce_tv) {// 减号
				if (isClickValid()) {
					LightImg();
				}
			} else if (v.getId() == R.id.scanstrong_tv) {// 加号
				if (isClickValid()) {
					LightImg();
				}
			}
		}
	};
	
	public void LightImg() {
		// This filters the current source bitmap, which is null after onStop. The contrast is
		// mNewLightValue, not mLightValue.
		Bitmap mTempBmp = ImageProcessingUtils.getContrastBitmap(mSrcBmp, mNewLightValue, null);
		// The filtered copy is shown, and the popup bar is opened or refreshed.
		mCropper.setChangeBitmap(mTempBmp);	
		showProDialog();
	}

	private void showProDialog() {
		// The popup and its bar are built once and reused on later calls.
		if (mPopWindow == null) {
			View view = ActivityCenter.getView(getBaseContext(), R.layout.scanlight_progress_layout);
			mPopWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.camera_scanlight_progress_width),(int) getResources().getDimension(R.dimen.camera_scanlight_progress_height));
			view.findViewById(R.id.close_iv).setOnClickListener(dialogListener);
			view.findViewById(R.id.scanreduce_tv).setOnClickListener(dialogListener);
			view.findViewById(R.id.scanstrong_tv).setOnClickListener(dialogListener);

			mPbar = (SeekBar) view.findViewById(R.id.scanpgb_bar);
			mPbar.setOnSeekBarChangeListener(seekbarListener);
			mPbar.setMax(100);
		}
		// The bar is set to the last raw progress each time the popup is shown.
		mPbar.setProgress(mNewLightValue);
		// This offset centres the popup under the anchor. For example, an anchor 200 wide and a
		// popup 300 wide give x = -50.
		int x = (mStrengthen.getMeasuredWidth() - mPopWindow.getWidth()) / 2;
		mPopWindow.showAsDropDown(mStrengthen, x, 0);
	}				
}
