/*
 * Holds process-wide screen metrics and a few UI flags in static fields, filled by initSize from
 * the default display. onCreate measures once and stores the instance that context() returns.
 * setGridActivityInstances measures again through the given activity. The scale factors are ratios
 * of measured pixels to a 1920×1080 design size.
 */
package com.iflytek.mcv.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.elpmobile.utils.BaseApplication;

/**
 * Application类
 */
public class MyApplication extends BaseApplication
{
	private static int mVideoType;/*标示 普通精品  //  音阶  课外 ,0:普通精品课*/
	private static float xdpi;
	private static float ydpi;
	private static int wpixels;
	private static int hpixels;
	private static Display mDisplay;// 屏幕和分辨率
	private static final int DESIGN_UI_WIDTH = 1920;// 全局变量 获取屏幕大小 ,最初设计基准分辨率,可以修改
	private static final int DESIGN_UI_HEIGHT = 1080;
	private static float mSWR = 0f;
	private static float mSHR = 0f;
	/**
	 * The smaller of the two ratios, so a size scaled by it fits both dimensions.
	 */
	private static float mSR = 0f;
	
	public static boolean bIsEpg = false;//区分微课
	private static int mTopH = 0;
	private static int mLeftW =0;
	
	private static MyApplication _context = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		initSize(this);
		_context = this;
	}
	
	public static synchronized MyApplication context()
	{
		// Returns null until onCreate has run.
		return _context;
	}

	//------------------------------------------------------------------------
	// 屏幕属性相关
	//--------------------------------------------------------------------------
	public static int getVideoType(){
		return mVideoType;
	}
	public static void setVideoType(int type){
		mVideoType = type;
	}
	
	public static float getXDPI(){
		return xdpi;
	}
	public static float getYDPI(){
		return ydpi;
	}
	
	public static int getWPixels(){
		return wpixels;
	}
	public static int getHPixels(){
		return hpixels;
	}
	
	public static float getSWR(){
		return mSWR;
	}
	
	public static float getSHR(){
		return mSHR;
	}
	
	public static float getSR(){
		return mSR;
	}
	
	//------------------------------------------------------------------------
	// PPT 话题课堂activity处理
	//--------------------------------------------------------------------------
	private BaseGridActivity mGridActivity = null;
	public void setGridActivityInstances(BaseGridActivity instances)
	{
		mGridActivity = instances;
		// Measures again through the activity's window manager; a null activity is still stored
		// but initSize skips it.
		initSize(mGridActivity);
	}
	public  BaseGridActivity getGridActivityInstances()
	{
		return mGridActivity;
	}
	
	
	
	public static int getTopH() {
		return mTopH;
	}
	public static void setTopH(int topH) {
		mTopH = topH;
	}
	
	public static int getLeftW() {
		return mLeftW;
	}
	public static void setLeftW(int leftW) {
		mLeftW = leftW;
	}
	
	public static void initSize(Context context){
		if(context != null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mDisplay = wm.getDefaultDisplay();
			int dw = mDisplay.getWidth();// 获取显示器的分辨率 ,要用到的参数
			int dh = mDisplay.getHeight();
			// Only a landscape display with nonzero width updates the values; in portrait every
			// field keeps what an earlier call stored, or zero if none did.
			if (dw !=0 && dw >= dh){
				DisplayMetrics dm = new DisplayMetrics();// 获取坐标
				mDisplay.getMetrics(dm);
				xdpi = dm.xdpi;
				ydpi = dm.ydpi;
				wpixels = dm.widthPixels;
				hpixels = dm.heightPixels;

				// Example: a 1280×800 display gives mSWR 0.667 and mSHR 0.741, so mSR becomes
				// 0.667.
				mSWR = (float)wpixels/DESIGN_UI_WIDTH;// 缩放系数获取
				mSHR = (float)hpixels/DESIGN_UI_HEIGHT;
				mSR = (mSWR > mSHR)?mSHR:mSWR;
				
				// Each successful measurement resets the video type to 0, overwriting any earlier
				// setVideoType.
				mVideoType = 0;
			}
		}
	}
}
