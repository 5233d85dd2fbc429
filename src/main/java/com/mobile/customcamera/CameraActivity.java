/*
 * Full-screen activity that takes a photo, or loads an image file, and lets the user crop it and
 * pick one of three renderings: original, black-and-white or sharpened. A brightness offset can be
 * applied on top of any of them. In camera mode the JPEG callback writes the shot to the intent's
 * EXTRA_OUTPUT file and opens the cropper on it. In file mode the cropper opens straight from the
 * intent data. Confirming the crop saves to the destination path and broadcasts code 200 through
 * AppModule; handleMessage reacts to that code by returning RESULT_OK with the path. The three
 * bitmaps are shared state that rotateImage, switchImage and setImageLight all keep aligned, and
 * release frees them.
 */
package com.mobile.customcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.mobile.customcamera.cropper.CropImageView;
import com.mobile.customcamera.view.CameraContainer;
import com.mobile.customcamera.view.CameraGuideView;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能：实现相机界面
 *
 */
public class CameraActivity extends Activity implements View.OnClickListener, IMsgHandler
{
	public static final String ISGUIDE = "isguide";
	public static final String ISPADDING = "ispadding";
	public static final String WIDTH_PADDING = "widthpadding";
	public static final String HEIGHT_PADDING = "heightpadding";
	
	/**
	 * Values of mImageType, which chooses the bitmap that is shown, rotated and brightened.
	 */
	private static final int TO_BLACK_WHITE = 1 ;
	private static final int TO_ORIGINAL = 2 ;
	private static final int TO_SHARPEN = 3 ;
	
	/**
	 * Source image, with two filtered copies built from it in cutPictureAction. rotateImage
	 * rotates all three together so they keep the same orientation.
	 */
	private Bitmap mSrcBitmap ;
	private Bitmap mBWBitmap ;
	private Bitmap mSharpenBitmap ;
	private ColorMatrix mBrightMatrix ; 
	private CameraContainer mCamera;
	private CropImageView mCropper;
	private CameraGuideView mGuider;
	private ImageView mLightView;
	private TextView mBrightView;
	private SeekBar mBrightBarView ;
	
	private ImageView ivBlackWhite ;
	private ImageView ivSharpen ;
	private ImageView ivOriginal ;
	
	private boolean isFlashMode = false;
	/**
	 * Starts true so it matches the brightness button, which initView marks as selected.
	 */
	private boolean isBrightMode = true; 
	private int mImageType = TO_BLACK_WHITE ; 
	private boolean isFromFile = false ;
	/**
	 * Time of the last shutter tap, used by takePictureAction to ignore rapid repeats.
	 */
	private long mTakePicLastTime = 0;
	/**
	 * Fixed step for each rotate tap. A 1200x1600 image becomes 1600x1200.
	 */
	private int rotateDegree = 90 ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets up the NetworkUtils context only on first use. The IniUtils file is created here,
		// before initData, because initCameraGuide reads its first-run flag.
		if (NetworkUtils.getApplicationContext() == null)
		{
			NetworkUtils.onInitContext(CameraActivity.this);
		}
		IniUtils.createFile(getBaseContext().getPackageName());
		// Registers this activity with AppModule, which saveCutPictureAction later broadcasts
		// through.
		AppModule.instace().RegisterShell(this);
		setContentView(R.layout.camera_activity_layout);
		// Views must be looked up first, because the seek bar listener and initData both use them.
		initView();
		loadBrightBarView() ;
		initData();
	}
	
	private void initView()
	{

		mCamera = (CameraContainer) findViewById(R.id.camera_container);
		mCropper = (CropImageView) findViewById(R.id.cropper_view);
		mGuider = (CameraGuideView) findViewById(R.id.camera_guider);
		mLightView = ((ImageView) findViewById(R.id.camera_light));
		mBrightView = (TextView) findViewById(R.id.bright_tv) ; 
		mBrightBarView = (SeekBar) findViewById(R.id.bright_sbar) ; 
		findViewById(R.id.camera_guidance).setOnClickListener(this);
		findViewById(R.id.camera_cancel).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		
		findViewById(R.id.cropper_cancel).setOnClickListener(this);
		findViewById(R.id.cropper_sure).setOnClickListener(this);
		findViewById(R.id.cropper_rotate).setOnClickListener(this);
		
		ivBlackWhite = (ImageView) findViewById(R.id.white_black) ; 
		ivBlackWhite.setOnClickListener(this);
		ivSharpen = (ImageView) findViewById(R.id.iv_sharp_img) ; 
		ivSharpen.setOnClickListener(this);
		ivOriginal =(ImageView) findViewById(R.id.iv_ori_img) ;
		ivOriginal.setOnClickListener(this);
		
		findViewById(R.id.bright_cancel_tv).setOnClickListener(this);
		
		findViewById(R.id.close).setOnClickListener(this);
		mLightView.setOnClickListener(this);
		mBrightView.setOnClickListener(this); 
				
		mLightView.setSelected(isFlashMode);
		mBrightView.setSelected(true); 
	}
	
	private void initData()
	{
		// With no intent the guide button is hidden and every crop option keeps its default.
		if(getIntent() == null )
		{
			findViewById(R.id.camera_guidance).setVisibility(View.GONE);
		}else
		{
			boolean isGuide = getIntent().getBooleanExtra(ISGUIDE, false);
			 if(isGuide)
			 {
				 findViewById(R.id.camera_guidance).setVisibility(View.VISIBLE);
				 initCameraGuide(); 
			 }else
			 {
				 findViewById(R.id.camera_guidance).setVisibility(View.GONE);
			 }
			 // A padding extra of 0 is treated as not passed. Only a nonzero width or height
			 // replaces the cropper's default padding.
			 boolean ispadding = getIntent().getBooleanExtra(ISPADDING, true);
			 mCropper.setInitAspectPadding(ispadding);
			 float widthpadding = getIntent().getFloatExtra(WIDTH_PADDING, 0);
			 float heightpadding = getIntent().getFloatExtra(HEIGHT_PADDING, 0);
			 if(widthpadding != 0 || heightpadding != 0)
			 {
				 float []values = {widthpadding,heightpadding};
				 mCropper.setPaddingValues(values);
			 }
			 // File mode skips the camera entirely. The data URI is both the image that is read
			 // and the path that saveCutPictureAction overwrites.
			 isFromFile = getIntent().getBooleanExtra("fromFile", false);
			 if(isFromFile)
			 {
				 mCropper.setInitAspectPadding(false);
				 Uri path = getIntent().getData();
				 cutPictureAction(path.getPath()); 
			 }
		}
	}
	
	private void loadBrightBarView(){
		mBrightBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Brightness is only applied once an image has been loaded into the cropper.
				if(mSrcBitmap != null)
				{
					setImageLight(progress) ;
				}
			}
		});
	}
	
	private void setDisplayImage(){
		if(mImageType == TO_BLACK_WHITE){
			mCropper.setChangeBitmap(mBWBitmap);
		}
		else if(mImageType == TO_ORIGINAL){
			mCropper.setChangeBitmap(mSrcBitmap);
		}else if(mImageType == TO_SHARPEN){
			mCropper.setChangeBitmap(mSharpenBitmap);
		}
	}
	
	/**
	 * Builds a new bitmap rotated by the matrix, with filtering on. The input bitmap is left as it
	 * is.
	 */
	private Bitmap rotateImage(int degrees , Bitmap mBitmap){
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap temp = Bitmap.createBitmap(mBitmap, 0, 0, 
				mBitmap.getWidth() , mBitmap.getHeight() , 
				matrix, true);
		return temp ; 
	}
	private void rotateImage()
	{
		mBWBitmap = rotateImage(rotateDegree, mBWBitmap) ; 
		mSharpenBitmap = rotateImage(rotateDegree, mSharpenBitmap) ; 
		mSrcBitmap = rotateImage(rotateDegree, mSrcBitmap) ; 
		if( mImageType == TO_ORIGINAL ){
			mCropper.setImageBitmap(mSrcBitmap);
		}else if( mImageType == TO_BLACK_WHITE )
		{
			mCropper.setImageBitmap(mBWBitmap);
		}else if( mImageType == TO_SHARPEN  ){
			mCropper.setImageBitmap(mSharpenBitmap);
		}
		// The rotated bitmaps lose the brightness adjustment, so the current slider value is
		// applied again.
		setImageLight( mBrightBarView.getProgress() ) ; 
	}
	
	@SuppressLint("NewApi")
	private void switchImage(int imageType){
		// Updates the selection icons, then brightens the newly chosen bitmap at the current
		// slider value.
		mImageType = imageType ; 
		if( mImageType == TO_ORIGINAL){
			mCropper.setChangeBitmap(mSrcBitmap);
			ivBlackWhite.setBackground(getResources().getDrawable(R.drawable.photo_ic_bw_nor)) ;
			ivOriginal.setBackground(getResources().getDrawable(R.drawable.photo_ic_origin_sel)) ;
			ivSharpen.setBackground(getResources().getDrawable(R.drawable.photo_ic_light_nor)) ;
		}else if( mImageType == TO_BLACK_WHITE )
		{
			mCropper.setChangeBitmap(mBWBitmap);
			ivBlackWhite.setBackground(getResources().getDrawable(R.drawable.photo_ic_bw_sel)) ;
			ivOriginal.setBackground(getResources().getDrawable(R.drawable.photo_ic_origin_nor)) ;
			ivSharpen.setBackground(getResources().getDrawable(R.drawable.photo_ic_light_nor)) ;
		}
		else if( mImageType == TO_SHARPEN ){
			mCropper.setChangeBitmap(mSharpenBitmap);
			ivBlackWhite.setBackground(getResources().getDrawable(R.drawable.photo_ic_bw_nor)) ;
			ivOriginal.setBackground(getResources().getDrawable(R.drawable.photo_ic_origin_nor)) ;
			ivSharpen.setBackground(getResources().getDrawable(R.drawable.photo_ic_light_sel)) ;
		}
		setImageLight( mBrightBarView.getProgress() ) ;
	}
	
	/**
	 * Redraws the selected bitmap into a new ARGB_8888 bitmap the size of mSrcBitmap, through a
	 * colour matrix that adds value to red, green and blue while leaving alpha alone. Progress 50
	 * gives offset 0, and progress 80 adds 30 to each channel on the 0–255 scale. If memory runs
	 * out, the plain selected bitmap is shown with no brightness change.
	 */
	private void setImageLight(int progress){
		try{
			Bitmap bmp = Bitmap.createBitmap(mSrcBitmap.getWidth(),
					mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			if(mBrightMatrix == null){
				mBrightMatrix = new ColorMatrix();
			}else{
				mBrightMatrix.reset(); 
			} 
			int value = progress - 50;  
			mBrightMatrix.setSaturation(0) ;
			mBrightMatrix.set(new float[]{ 
					1, 0, 0, 0, value, 
					0, 1, 0, 0, value, 
					0, 0, 1, 0, value, 
					0, 0, 0, 1, 0}); 
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter( mBrightMatrix));
			Canvas canvas = new Canvas(bmp);
			if( mImageType == TO_BLACK_WHITE){
				canvas.drawBitmap(mBWBitmap, 0, 0, paint);
			}else if( mImageType == TO_ORIGINAL){
				canvas.drawBitmap(mSrcBitmap, 0, 0, paint);
			}else{
				canvas.drawBitmap(mSharpenBitmap, 0, 0, paint);
			}
			mCropper.setChangeBitmap(bmp) ;
		}catch(OutOfMemoryError exception){
			setDisplayImage() ;
			return ; 
		}finally{
			System.gc();
		}
	}
	
	private void initCameraGuide()
	{
		// The guide opens automatically only once. The flag is stored as false before the guide is
		// shown.
		boolean isfirstrun =  IniUtils.getBoolean("isFirstRun", true);
		if (isfirstrun) 
        {
			IniUtils.putBoolean("isFirstRun", false);
            openCameraGuide(true);    
        }
	}
	private void openCameraGuide(boolean isopen)
	{
		if(isopen)
		{
			// The camera is closed while the guide covers the screen. Shutter, cancel and flash
			// stay disabled until the guide is dismissed.
			if(mCamera != null)
			{
				mCamera.closeCamera();
			}
			mGuider.loadView(getBaseContext());
			mGuider.setVisibility(View.VISIBLE);
			
			findViewById(R.id.camera_cancel).setEnabled(false);
			findViewById(R.id.camera_btn).setEnabled(false);
			mLightView.setEnabled(false);
		}else
		{
			mGuider.clearView();
			mGuider.setVisibility(View.GONE);
			// Reopening the camera resets the flash flag and icon to off, and applies the current
			// zoom again.
			if(mCamera != null)
			{
				mCamera.openCamera();
				mCamera.setZoom(mCamera.getZoom());
				isFlashMode = false;
				mLightView.setSelected(isFlashMode);
			}
			findViewById(R.id.camera_cancel).setEnabled(true);
			findViewById(R.id.camera_btn).setEnabled(true);
			mLightView.setEnabled(true);
		}
	}
	public void onClick(View v) {
		if( v.getId() == R.id.close ){
			openCameraGuide(false);
		}else if( v.getId() == R.id.camera_guidance ){
			openCameraGuide(true);
		}else if( v.getId() == R.id.camera_light ){
			setFlashModeClick();
		}else if( v.getId() == R.id.bright_tv ){
			setBrightClick() ;
		}else if( v.getId() == R.id.camera_cancel ){
			finishActor();
		}else if( v.getId() == R.id.camera_btn ){
			takePictureAction();
		}else if( v.getId() == R.id.cropper_cancel ){
			closeCutPictureAction();
		}else if( v.getId() == R.id.cropper_sure ){
			saveCutPictureAction();
		}else if(v.getId() == R.id.cropper_rotate){
		    rotateImage() ;
		}else if(v.getId() == R.id.bright_cancel_tv){
			
		}else if(v.getId() == R.id.white_black){
			switchImage(TO_BLACK_WHITE) ;
		}else if(v.getId() == R.id.iv_ori_img){
			switchImage(TO_ORIGINAL) ;
		}else if(v.getId() == R.id.iv_sharp_img){
			switchImage(TO_SHARPEN) ;
		}
	}
	
	/**
	 * Shows or hides the brightness slider panel and keeps the button's selected state in step
	 * with it.
	 */
	private void setBrightClick(){
		if(isBrightMode){
			findViewById(R.id.bright_rl).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bright_rl).setVisibility(View.VISIBLE);
		}
		isBrightMode = !isBrightMode ;
		mBrightView.setSelected(isBrightMode); 
	}
	
	private void setFlashModeClick(){
		if (isFlashMode){
			mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}else{
			// Torch mode keeps the light on continuously during the preview.
			mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); 
		}
		isFlashMode = !isFlashMode;
		mLightView.setSelected(isFlashMode);
	}
	
	private void takePictureAction()
	{
		long curTime = System.currentTimeMillis();
		// The timestamp is updated on every tap, including ignored ones, so the shutter only fires
		// after a full second with no taps.
		if(curTime - mTakePicLastTime > 1000)
		{
			try
			{
				mCamera.takePicture(null, null, mJpegCallback);
			}
			catch (Exception e)
			{
			}
		}
		mTakePicLastTime = curTime;
	}
	
	private void saveCutPictureAction()
	{
		// The crop is recycled and the activity finished in the finally block, whether or not the
		// save succeeds.
		Bitmap bp = mCropper.getCroppedImage();
		try
		{
			// File mode writes back to the source URI, and camera mode to EXTRA_OUTPUT.
			Uri uri = (Uri)(isFromFile?(getIntent().getData()):getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)) ;
			String despath = uri.getPath();
			FileUtils.saveCameraBitmap(bp, despath);
			// Code 200 is the message handleMessage turns into RESULT_OK.
			AppModule.instace().broadcast(this, 200, despath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if(bp != null){
				bp.recycle(); 
			}
			finish();
		}
	}
	
	private void closeCutPictureAction()
	{
		// Camera mode goes back to a live preview. File mode has nothing to go back to, so it
		// finishes as cancelled.
		if( ! isFromFile )
		{
			findViewById(R.id.camera_customui).setVisibility(View.VISIBLE);
			findViewById(R.id.cropper_container).setVisibility(View.GONE);
			mCropper.setImageBitmap(null);
			mCamera.openCamera();
			mCamera.setZoom(mCamera.getZoom());
			isFlashMode = false;
			mLightView.setSelected(isFlashMode);
		}else
		{
			finishActor(); 
		}
		// The filtered bitmaps are freed in both cases. The isRecycled checks in release allow
		// onDestroy to call it again.
		release();
	}
	
	private void cutPictureAction(String path)
	{
		findViewById(R.id.camera_customui).setVisibility(View.GONE);
		findViewById(R.id.cropper_container).setVisibility(View.VISIBLE);
		try
		{
			Bitmap bp = BitmapUtils.revitionImageSize(path); 
			// The image is passed through BitmapUtils.revitionImageSize, then rotated by
			// getRotateImg using the same path.
			bp = BitmapUtils.getRotateImg(path, bp) ; 
			if(bp == null)
			{
				ToastUtil.showShort(this, "图片获取失败");
				closeCutPictureAction();
			}
			else
			{
				mSrcBitmap = bp ; 
				// The sharpened and black-and-white copies come from the source bitmap. The
				// sharpened view is shown first, and the slider is set to 50 so the brightness
				// offset starts at 0.
				mSharpenBitmap = ScanActivity.getMagicColorBitmap(bp, 1.9f, -90.0f) ;
				mBWBitmap = ScanActivity.getBWBitmap(mSrcBitmap, 25, 20) ;	
				switchImage(TO_SHARPEN); 
				mBrightBarView.setProgress(50) ;
			}
		}
		catch (Exception e)
		{
			ToastUtil.showShort(this, "图片获取失败");
			closeCutPictureAction();
		}
	}
	
	private void finishActor()
	{
		if(mCamera!= null)
		{
			mCamera.closeCamera();
		}
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The preview camera is opened on every resume and closed on every pause, so it is only held
	 * while the activity is in front.
	 */
	public void onResume()
	{
		super.onResume();
		if(mCamera!= null )
		{
			mCamera.openCamera();
		}
	}
	
	public void onPause()
	{
		super.onPause();
		if(mCamera!= null)
		{
			mCamera.closeCamera();
		}
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		release() ;
	}
	
	private void release(){
		if(mSharpenBitmap != null && !mSharpenBitmap.isRecycled()){
			mSharpenBitmap.recycle();
		}
		if(mSrcBitmap != null && ! mSrcBitmap.isRecycled()){
			mSrcBitmap.recycle() ;
		}
		if(mBWBitmap != null && !mBWBitmap.isRecycled()){
			mBWBitmap.recycle() ;
		}
	}
	
	/**
	 * Saves the raw JPEG bytes to EXTRA_OUTPUT, closes the camera, then opens the cropper on that
	 * same file. Any failure shows a toast and returns to the preview.
	 */
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback()
	{
		
		public void onPictureTaken(byte[] data, Camera camera)
		{
			Uri path = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try
			{
				FileOutputStream fos = new FileOutputStream(new File(path.getPath()));
				fos.write(data);
				fos.close();
				mCamera.closeCamera();
				cutPictureAction(path.getPath());
			}
			catch (Exception e)
			{
				ToastUtil.showShort(CameraActivity.this, "图片获取失败");
				closeCutPictureAction();
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back closes whatever is on top: first the guide, then the cropper, otherwise the
			// activity finishes as cancelled. The back key is always reported as consumed.
			if(mGuider.getVisibility() == View.VISIBLE)
			{
				openCameraGuide(false);
			}else if(this.findViewById(R.id.cropper_container).getVisibility() == View.VISIBLE)
			{
				closeCutPictureAction();
			}else{
				finishActor(); 
			}
		}
		else
		{
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
	@Override
	public boolean handleMessage(Context context, int what, Object obj)
	{
		// Returns the saved path, sent as the message object, to the caller under the extra "uri"
		// on the launching intent. Every message code is reported as handled.
		if(what == 200)
		{
			Bundle extras = new Bundle();
			extras.putString("uri", obj.toString());
			setResult(Activity.RESULT_OK, getIntent().putExtras(extras));
			release();
			finish();
		}
		return true;
	}

}
