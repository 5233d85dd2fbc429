/*
 * Decodes and creates bitmaps through BitmapFactory and records each result in one of two lists,
 * native or VM. Each list has a running byte total computed as width × height × bytes per pixel.
 * The decode methods reject a null source or a non-positive scale, and they refuse native decodes
 * once the native total reaches the 32 MB limit. Otherwise they read the bounds, let
 * prepareOptions choose a sample size and possibly switch to the VM, decode, and attach the result
 * to the matching list. recycle and destroy undo that bookkeeping, and the constructor and destroy
 * both clear the spy temp folder.
 */
package com.jaldetec.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Messenger;
import android.util.Log;

import com.jaldetec.apps.Settings;
import com.jaldetec.apps.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BitmapSpyManager {
	private final static String TAG = "BitmapSpy";
	
	/**
	 * Lock guarding both lists and both totals.
	 */
	Object mSync;
	Messenger mService;
	boolean mIsBound;
	/**
	 * Bitmaps decoded with the native allocation option. Their bytes are counted in mMemorySize.
	 */
	ArrayList<Bitmap> mBmpSet;
	ArrayList<Bitmap> mBmpSetVM;
	/**
	 * Byte size above which limited or VM decodes are downsampled.
	 */
	private int BITMAP_SIZE_LIMIT = 4096*1024; //4M
	
	Context mContext;
	int mMemorySize;
	int mMemorySizeVM;
	/**
	 * Only native decodes are checked against this limit; VM decodes are never refused for size.
	 */
	int mMemoryLimit;
	
	public BitmapSpyManager(Context context){
		mSync = new Object();
		mService = null;
		mIsBound = false;
		mBmpSet = new ArrayList<Bitmap>();
		mBmpSetVM = new ArrayList<Bitmap>();
		mMemorySize = 0;
		mMemorySizeVM = 0;
		mMemoryLimit = 32 * 1024 * 1024; //32M
		mContext = context;
		Util.cleanupFolder(Settings.SPY_TEMP_PATH, null);
	}
	
	/**
	 * The summary mode reads the totals without the lock. The detail mode logs each bitmap with an
	 * index that keeps counting across both lists.
	 */
	public void report(boolean detail){
		if(!detail){
			Log.i(TAG, String.format("Size --%d--|--%d-- Limit --%d--", mMemorySizeVM, mMemorySize, mMemoryLimit));
		}else{
			synchronized(mSync){
				int count = 0;
				Log.i(TAG, "Memory used out of the VM.");
				for(Bitmap p : mBmpSet){
					if(p != null){
						Log.i(TAG, String.format("Bitmap --%d--", count));
						Log.i(TAG, String.format("Width = %d", p.getWidth()));
						Log.i(TAG, String.format("Height = %d", p.getHeight()));
						Log.i(TAG, String.format("Size = %d", p.getWidth() * p.getHeight() * BitmapSpyManager.getPixelSize(p.getConfig())));
					}		
					++count;
				}
				Log.i(TAG, "Memory used in the VM.");
				for(Bitmap p : mBmpSetVM){
					if(p != null){
						Log.i(TAG, String.format("Bitmap --%d--", count));
						Log.i(TAG, String.format("Width = %d", p.getWidth()));
						Log.i(TAG, String.format("Height = %d", p.getHeight()));
						Log.i(TAG, String.format("Size = %d", p.getWidth() * p.getHeight() * BitmapSpyManager.getPixelSize(p.getConfig())));
					}		
					++count;
				}
				// The percentages are of mMemoryLimit: for example, 8 MB used out of 32 MB logs
				// 25.
				Log.i(TAG, String.format("Totle --%d-- Size --%d:%d--|--%d:%d-- Limit --%d--", count, mMemorySizeVM, mMemorySizeVM * 100 / mMemoryLimit, mMemorySize, mMemorySize * 100 / mMemoryLimit, mMemoryLimit));
			}
		}
	}
	
	/**
	 * Sets the inNativeAlloc field through reflection. If the field is missing or inaccessible, it
	 * returns null, and the caller falls back to a VM decode.
	 */
	private BitmapFactory.Options prepareSpyOptions(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
        Class c = opt.getClass();
        Field f;
        try {
            f = c.getField("inNativeAlloc");
            f.setBoolean(opt, true);
        } catch(IllegalArgumentException  | IllegalAccessException  | SecurityException | NoSuchFieldException e) {
        	opt = null;
        }
        return opt;
	}
	
	/**
	 * Picks decode options from the bounds in dp and may switch dp to a VM decode. The caller
	 * reads dp.mInVM afterwards to choose the list.
	 */
	private BitmapFactory.Options prepareOptions(DecodeParameters dp){
		BitmapFactory.Options opt = null;
		if(!dp.mInVM){
			opt = prepareSpyOptions();
		}
		int w = dp.mSize.x;
		int h = dp.mSize.y;
		int size = w * h * getPixelSize(dp.mConfig);
		// Limited decodes keep native options when these are available. Only VM requests or a
		// failed reflection lookup get plain options and mark dp.mInVM.
		if(opt == null  || dp.mLimited){
			if(opt == null || (dp.mInVM)){
		    	opt = new BitmapFactory.Options();
		    	dp.mInVM = true;
		    }
			// Samples by the larger of the integer ratio size/limit and 1/scale. For example,
			// 2000×1500 ARGB_8888 is 12,000,000 bytes; 12,000,000 / 4,194,304 gives 2, so with
			// scale 1 the rounding gives 2 before nextPowerOf2.
			if(size > BITMAP_SIZE_LIMIT){
				float sScale = 1.0f / dp.mScaleRate;
				float sSize = size / BITMAP_SIZE_LIMIT;
				float sS = Math.max(sSize, sScale);
				int samplesize = (int)(sS + 0.5f);
	        	samplesize = Util.nextPowerOf2(samplesize);
	        	opt.inDither = true;
	        	opt.inSampleSize = samplesize;
			}else if(dp.mScaleRate != 1.0f){
	        	float sSize = (1.0f / dp.mScaleRate);
	        	int sampleSize = (int)(sSize+0.5f);

	        	sampleSize = Util.nextPowerOf2(sampleSize);
	        	opt.inDither = true;
	        	opt.inSampleSize = sampleSize;
	        } 
		}else{
			// Unlimited native decodes ignore the byte limit and sample only by scale.
			if(dp.mScaleRate != 1.0f){
	        	float sSize = (1.0f / dp.mScaleRate);
	        	int sampleSize = (int)(sSize+0.5f);

	        	sampleSize = Util.nextPowerOf2(sampleSize);
	        	opt.inDither = true;
	        	opt.inSampleSize = sampleSize;
	        } 
		}
        opt.inPreferredConfig = dp.mConfig;
        return opt;
	}
	
	/**
	 * Each getBitmapSize overload sets inJustDecodeBounds, so only the dimensions are read and no
	 * pixels are allocated. A null argument leaves pSize unchanged.
	 */
	public static void getBitmapSize(Point pSize, Resources pRes, int pID){
		if(pSize != null && pRes != null){
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(pRes, pID, opt);
			pSize.set(opt.outWidth, opt.outHeight);
		}
	}
	
	public static void getBitmapSize(Point pSize, byte[] data, int pOffset, int pLength){
		if(pSize != null && data != null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, pOffset, pLength, opt);
			pSize.set(opt.outWidth, opt.outHeight);
		}
	}
	
	public static void getBitmapSize(Point pSize, String pPathName){
		if(pSize != null && pPathName != null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pPathName, opt);
			pSize.set(opt.outWidth, opt.outHeight);
		}
	}
	
	/**
	 * This overload consumes the stream, which is why decodeStream reads the bytes into memory
	 * before measuring.
	 */
	public static void getBitmapSize(Point pSize, InputStream is){
		if(pSize != null && is != null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			pSize.set(opt.outWidth, opt.outHeight);
		}
	}
	
	/**
	 * Carries one decode request from the decode method into prepareOptions, which may rewrite
	 * mInVM.
	 */
	class DecodeParameters{
		Point mSize;
		Bitmap.Config mConfig;
		float mScaleRate;//(0 - 1]
		boolean mInVM;
		boolean mLimited;
		
		DecodeParameters(Bitmap.Config pConfig, float pScaleRate, boolean pInVM, boolean pLimited){
			mSize = new Point();
			mConfig = pConfig;
			mInVM = pInVM;
			mLimited = pLimited;
			// Clamps the scale into [0, 1], so the scale-based sample size is never below 1. The
			// callers have already rejected 0.
			if(pScaleRate < 0){
				pScaleRate = 0;
			}else if(pScaleRate > 1){
				pScaleRate = 1;
			}
			mScaleRate = pScaleRate;
		}
	}

	/**
	 * Always counts the result as a VM bitmap. On out-of-memory or invalid arguments it returns
	 * null, and attach then records nothing.
	 */
	public Bitmap createBitmap(int pWidth, int pHeight, Bitmap.Config pConfig){
		Bitmap bmp;
		try{
			bmp = Bitmap.createBitmap(pWidth, pHeight, pConfig);
		}catch(OutOfMemoryError e){
			bmp = null;
			Log.w(TAG, e.toString());
		}catch(IllegalArgumentException e){
			bmp = null;
			Log.w(TAG, e.toString());
		}
		attach(bmp, true); 
		return bmp;
	}
	
	public Bitmap decodeResouce(Resources pRes, int pID, Bitmap.Config pConfig, boolean pInVM, boolean pLimited){
		return decodeResouce(pRes, pID, pConfig, 1.0f, pInVM, pLimited);
	}
	
	/**
	 * The checks run in order: missing resource, non-positive scale, then the native budget. The
	 * budget check applies only when a native decode is requested.
	 */
	public Bitmap decodeResouce(Resources pRes, int pID, Bitmap.Config pConfig, float pScaleRate, boolean pInVM, boolean pLimited){
		Bitmap bmp = null;
		if(pRes == null){
			bmp = null;
		}else if(pScaleRate <= 0){
			bmp = null;
		}else if(!pInVM && mMemorySize >= mMemoryLimit){
			bmp = null;
			Log.w(TAG, "Out of the limited memory! Cannot decode resource " + String.valueOf(pID));
			report(false);
		}else{
			DecodeParameters param = new DecodeParameters(pConfig, pScaleRate, pInVM, pLimited);
			// Bounds are read first so prepareOptions can estimate size.
			getBitmapSize(param.mSize, pRes, pID);
			
			// Requires param.mSize to be filled in already, because the byte estimate uses it.
			BitmapFactory.Options opt = prepareOptions(param);
			try{
				bmp = BitmapFactory.decodeResource(pRes, pID, opt);
			}catch(OutOfMemoryError e){
				bmp = null;
				report(false);
				Log.w(TAG, "Not enough memory! Fail to decode resource " + pID);
			}
			// param.mInVM may have been switched by prepareOptions, so the bitmap is counted in
			// the list it was actually decoded into.
			attach(bmp, param.mInVM); 
		}
		return bmp;
	}
	
	public Bitmap decodeByteArray(byte[] data, int pOffset, int pLength, Bitmap.Config pConfig, boolean pInVM, boolean pLimited){
		return decodeByteArray(data, pOffset, pLength, pConfig, 1.0f, pInVM, pLimited);
	}
	
	public Bitmap decodeByteArray(byte[] data, int pOffset, int pLength, Bitmap.Config pConfig, float pScaleRate, boolean pInVM, boolean pLimited){
		Bitmap bmp = null;
		if(data == null){
			bmp = null;
		}else if(pScaleRate <= 0){
			bmp = null;
		}else if(!pInVM && mMemorySize >= mMemoryLimit){
			bmp = null;
			Log.w(TAG, "Out of the limited memory! Cannot decode byte array!");
			report(false);
		}else{
			DecodeParameters decodeParam = new DecodeParameters(pConfig, pScaleRate, pInVM, pLimited);
			getBitmapSize(decodeParam.mSize, data, pOffset, pLength);
			
			BitmapFactory.Options opt = prepareOptions(decodeParam);
			try{
				bmp = BitmapFactory.decodeByteArray(data, pOffset, pLength, opt);
			}catch(OutOfMemoryError e){
				bmp = null;
				report(false);
				Log.w(TAG, "Not enough memory! Fail to decode byte array!");
			}
			attach(bmp, decodeParam.mInVM); 
		}
		return bmp;
	}
	
	public Bitmap decodeFile(String pPathName, Bitmap.Config pConfig, boolean pInVM, boolean pLimited){
		return decodeFile(pPathName, pConfig, 1.0f, pInVM, pLimited);
	}
	
	public Bitmap decodeFile(String pPathName, Bitmap.Config pConfig, float pScaleRate, boolean pInVM, boolean pLimited){
		Bitmap bmp = null;
		if(pPathName == null){
			bmp = null;
		}else if(pScaleRate <= 0){
			bmp = null;
		}else if(!pInVM && mMemorySize >= mMemoryLimit){
			bmp = null;
			Log.w(TAG, "Out of the limited memory! Cannot decode file " + pPathName);
			report(false);
		}else{
			DecodeParameters decodeParam = new DecodeParameters(pConfig, pScaleRate, pInVM, pLimited);
			getBitmapSize(decodeParam.mSize, pPathName);
			
			BitmapFactory.Options opt = prepareOptions(decodeParam);
			try{
				bmp = BitmapFactory.decodeFile(pPathName, opt);
			}catch(OutOfMemoryError e){
				bmp = null;
				report(false);
				Log.w(TAG, "Not enough memory! Fail to decode" + pPathName);
			}
			attach(bmp, decodeParam.mInVM); 
		}
		return bmp;
	}
	
	public Bitmap decodeStream(InputStream is, Bitmap.Config pConfig, boolean pInVM, boolean pLimited){
		return decodeStream(is, pConfig, 1.0f, pInVM, pLimited);
	}
	
	public Bitmap decodeStream(InputStream is, Bitmap.Config pConfig, float pScaleRate, boolean pInVM, boolean pLimited){
		Bitmap bmp = null;
		if(is == null){
			bmp = null;
		}else if(pScaleRate <= 0){
			bmp = null;
		}else if(!pInVM && mMemorySize >= mMemoryLimit){
			bmp = null;
			Log.w(TAG, "Out of the limited memory! Cannot decode stream ");
			report(false);
		}else{
			DecodeParameters decodeParam = new DecodeParameters(pConfig, pScaleRate, pInVM, pLimited);
			// The stream is buffered once so that the same bytes can be measured and then decoded.
			byte[] data = readAll(is);
			getBitmapSize(decodeParam.mSize, data, 0, data.length);
			
			BitmapFactory.Options opt = prepareOptions(decodeParam);
			try{
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			}catch(OutOfMemoryError e){
				bmp = null;
				report(false);
				Log.w(TAG, "Not enough memory! Fail to decode");
			}
			attach(bmp, decodeParam.mInVM); 
		}
		return bmp;
	}
	
	/**
	 * Reads in 16 KB chunks until end of stream.
	 */
	private static byte[] readAll(InputStream is){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16 * 1024];
		try{
			int n;
			while((n = is.read(buf)) != -1){
				out.write(buf, 0, n);
			}
		}catch(IOException e){
			Log.w(TAG, e.toString());
			// On a read error, the bytes read so far are dropped and an empty array is returned.
			return new byte[0];
		}
		return out.toByteArray();
	}
	
	/**
	 * Bytes per pixel for the accounted configs. Any other config, or null, yields 0, so such
	 * bitmaps add nothing to the totals. For example, 100×100 ARGB_8888 counts as 40,000 bytes.
	 */
	public static int getPixelSize(Bitmap.Config config){
		int ret = 0;
		if(config == Bitmap.Config.ARGB_4444){
			ret = 2;
		}else if(config == Bitmap.Config.ALPHA_8){
			ret = 1;
		}else if(config == Bitmap.Config.ARGB_8888){
			ret = 4;
		}else if(config == Bitmap.Config.RGB_565){
			ret = 2;
		}
		
		return ret;
	}
	
	/**
	 * Finds the bitmap with equals-based lookup and subtracts its size from whichever list holds
	 * it. A bitmap in neither list is still recycled.
	 */
	public void recycle(Bitmap pBmp){
		if(pBmp != null){
			int size = pBmp.getWidth() * pBmp.getHeight() * getPixelSize(pBmp.getConfig());
			synchronized(mSync){
				if(mBmpSet.indexOf(pBmp) >= 0){
					mBmpSet.remove(pBmp);
					mMemorySize -= size;
				}else if(mBmpSetVM.indexOf(pBmp) >= 0){
					mBmpSetVM.remove(pBmp);
					mMemorySizeVM -= size;
				}
			}
			if(!pBmp.isRecycled()){
				pBmp.recycle();
			}
		}
	}
	
	/**
	 * Adds the bitmap's size to the chosen total and appends it to the list, without checking for
	 * duplicates. Null is ignored.
	 */
	public void attach(Bitmap bmp, boolean inVM){
		if(bmp != null){
			synchronized(mSync){
				if(!inVM){
					mMemorySize += bmp.getWidth() * bmp.getHeight() * getPixelSize(bmp.getConfig());
					mBmpSet.add(bmp);
				}else{
					mMemorySizeVM += bmp.getWidth() * bmp.getHeight() * getPixelSize(bmp.getConfig());
					mBmpSetVM.add(bmp);
				}
			}
		}
	}
	
	/**
	 * Compares by reference across both lists under the lock.
	 */
	public boolean hasBitmap(Bitmap pBmp){
		if(pBmp != null){
			synchronized(mSync){
				for(Bitmap p : mBmpSet){
					if(p == pBmp)
						return true;
				}
				for(Bitmap p : mBmpSetVM){
					if(p == pBmp)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Recycles every tracked bitmap, subtracts each size and empties both lists.
	 */
	public void destroy() {
		synchronized(mSync){
			for(Bitmap p : mBmpSet){
				int size = p.getWidth() * p.getHeight() *  getPixelSize(p.getConfig());
				mMemorySize -= size;
				if(!p.isRecycled()){
					p.recycle();
				}
			}
			mBmpSet.clear();
			for(Bitmap p : mBmpSetVM){
				int size = p.getWidth() * p.getHeight() *  getPixelSize(p.getConfig());
				mMemorySizeVM -= size;
				if(!p.isRecycled()){
					p.recycle();
				}
			}
			mBmpSetVM.clear();
		}
		// Totals left nonzero after every tracked size has been subtracted mean the totals and
		// lists had diverged, so this is logged.
		if(mMemorySize != 0 || mMemorySizeVM != 0){
			report(false);
			Log.w(TAG, "It may have memory leak!!!");
		}
		
		Util.cleanupFolder(Settings.SPY_TEMP_PATH, null);
	}

	/**
	 * Values below 4096 bytes are raised to 4096.
	 */
	public void setBitmapSizeLimit(int pLimit) {
		if(pLimit < (4096)){
			BITMAP_SIZE_LIMIT = (4096);
		}else{
			BITMAP_SIZE_LIMIT = pLimit;
		}
	}
}
