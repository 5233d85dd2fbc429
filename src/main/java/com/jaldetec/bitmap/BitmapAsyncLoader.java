/*
 * Decodes one image file into a BitmapData on its own thread, through a shared BitmapSpyManager.
 * start marks the data as loading and spawns the thread. run counts itself in a static counter
 * shared by every loader and, for a loader in a set, may wait while the global wait flag is on. It
 * then decodes natively first and in the VM second, and calls onDataLoaded once the data holds a
 * bitmap. init must run before loading begins, and stopAll blocks until the shared counter falls
 * to zero.
 */
package com.jaldetec.bitmap;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The interface for asynchronously loading bitmap
 * Before start any asynchronous loading, init() should be called
 * At the end, stopAll() should be called once be safe
 * when loading pictures concurrently, if one thread load over, call {@link #onDataLoaded()}
 */
public abstract class BitmapAsyncLoader implements Runnable {
	/**
	 * Shared by all loaders: while true, loaders in a set hold before decoding instead of
	 * proceeding.
	 */
	protected static boolean mWait;
	/**
	 * Shared by all loaders: while true, a waiting loader gives up instead of sleeping.
	 */
	protected static boolean mStop;
	/**
	 * Number of threads inside run. It is changed only by the synchronized helpers, and stopAll
	 * polls it.
	 */
	protected static volatile int mLoadThreadCount;
	
	private String mPath;
    private BitmapData mBD;
    private BitmapSpyManager mSpy;
    private Bitmap.Config mConfig;
    private int mKeepRadius;
    
    private BitmapDataSet mBDSet; //Null if it is not in a set
    private int mIndex; //It is useless if the BitmapDataSet is null 
    
    /**
     * Clears both flags and zeroes the counter, so a previous stopAll or waitAll cannot block new
     * loads.
     */
    public static void init(){
    	mWait = false;
    	mStop = false;
    	mLoadThreadCount = 0;
    }
    
    /**
     * Decodes already in progress still run to completion; only waiting loaders exit early. The
     * flags are reset after the count reaches zero, so loaders started later proceed normally.
     */
    public static void stopAll(){
    	mWait = true;
    	mStop = true;
    	// Polls every 100 ms and ignores interrupts, so this call blocks until each counted thread
    	// has passed a decLoadThreadCount.
    	while(mLoadThreadCount > 0){
    		try{
    			Thread.sleep(100);
    		}catch(InterruptedException ex){
    			
    		}
    	}
    	mStop = false;
    	mWait = false;
    }
    
    public static void waitAll(boolean wait){
    	mWait = wait;
    }
    
    public BitmapAsyncLoader(BitmapSpyManager spy, String path, BitmapData bd, Bitmap.Config config){
    	this(spy, path, bd, config, null, 0, 0);
    }
    
    public BitmapAsyncLoader(BitmapSpyManager spy, String path, BitmapData bd, Bitmap.Config config, BitmapDataSet set, int index, int keepRadius){
    	mPath = path;
    	mIndex = index;
    	mBD = bd;
    	mSpy = spy;
    	mConfig = config;
    	mBDSet = set;
    	mKeepRadius = keepRadius;
    }

    /**
     * bUpdate acts as a per-data busy flag: a second start on the same data while a load is
     * running is ignored.
     */
    public void start(){
    	if(mBD.bUpdate){
    		return;
    	}else{
    		mBD.bUpdate = true;
    		new Thread(this).start();
    	}
    }
    
    @Override
    public void run(){
    	// Each exit path below decrements once, keeping the counter balanced for stopAll.
    	incLoadThreadCount();
    	
    	if(mBD == null){
    		decLoadThreadCount();
    		return;
    	}
    		
    	// bUpdate is cleared on these exits so a later start can retry the same data.
    	if(mPath == null || (mBDSet != null && !isIndexInRange())){
    		decLoadThreadCount();
    		mBD.bUpdate = false;
    		return;
    	}
    	
    	if(mBDSet != null){
    		if(!isIndexInRange()){
    			decLoadThreadCount();
	    		mBD.bUpdate = false;
	    		return;
	    	}
    		// While waiting is on, the loader sleeps in 500 ms steps as long as it stays within
    		// the keep radius. For example, with center 10, index 13 and radius 2, the distance 3
    		// exceeds the radius and the loader gives up. With the default radius 0, only the
    		// center index waits.
    		while(true){
    			if(!mWait){
    				break;
    			}else{
    				if( Math.abs(getKeepDataCenterIndex() - mIndex) <= mKeepRadius && !mStop ){
    					try {
    						Thread.sleep(500);
    					} catch (InterruptedException e) {}
    				}else{
    					decLoadThreadCount();
    		    		mBD.bUpdate = false;
    		    		return;
    				}
    			}
    		}
    	}
		
		// A missing file ends the load without a decode attempt.
		File f = new File(mPath);
    	if(!f.exists()){
    		decLoadThreadCount();
			mBD.bUpdate = false;
    		return;
		}else{
			if(mBDSet == null){
				try{
    				BitmapData td = mBD;
    				if(td.bmp == null){
    					// The native decode is tried first. If it returns null, for example
    					// because the native budget is used up, the VM decode is tried next.
    					// Existing bitmaps are kept as they are.
    					td.bmp = mSpy.decodeFile(mPath, mConfig, false, true);
    					if(td.bmp == null){
    						td.bmp = mSpy.decodeFile(mPath, mConfig, true, true);
    					}
    					if(td.bmp == null){
    						decLoadThreadCount();
        					mBD.bUpdate = false;
        					return;
    					}
    				}
				}catch(OutOfMemoryError ex){
					decLoadThreadCount();
					mBD.bUpdate = false;
					return;
				}
    		}else{
    			// Locking on the set serialises decodes and releases within one set, so release
    			// does not run while a sibling is being decoded.
    			synchronized(mBDSet){
    				try{
	    				BitmapData td = mBD;
	    				if(td.bmp == null){
	    					td.bmp = mSpy.decodeFile(mPath, mConfig, false, true);
	    					if(td.bmp == null){
	    						td.bmp = mSpy.decodeFile(mPath, mConfig, true, true);
	    					}
	    					if(td.bmp == null){
	    						// Frees bitmaps outside the set's top..bottom using range, then
	    						// repeats both decode attempts once.
	    						mBDSet.release(false);
	    						td.bmp = mSpy.decodeFile(mPath, mConfig, false, true);
	    						if(td.bmp == null){
		    						td.bmp = mSpy.decodeFile(mPath, mConfig, true, true);
		    					}
	    						if(td.bmp == null){
	    							decLoadThreadCount();
	    	    					mBD.bUpdate = false;
	    	    					return;
	    						}
	    					}
	    				}
	    			}catch(OutOfMemoryError ex){
	    				decLoadThreadCount();
						mBD.bUpdate = false;
						return;
					}
    			}
    		}
		}
    	// bUpdate and the counter are cleared before the callback, so stopAll can return while
    	// onDataLoaded is still running.
    	mBD.bUpdate = false;
    	decLoadThreadCount();
    	onDataLoaded();
    };
    
    /**
     * Valid indexes run from 0 to size()-1. The set's size is read at call time, so shrinking the
     * set can invalidate a waiting loader.
     */
    private boolean isIndexInRange(){
    	return (mIndex >= 0 && mIndex < mBDSet.size());
    }
    
    /**
     * Static synchronized, so increments and decrements from different loader threads do not lose
     * updates.
     */
    private static synchronized void incLoadThreadCount(){
    	++mLoadThreadCount;
    }
    
    private static synchronized void decLoadThreadCount(){
    	--mLoadThreadCount;
    }
    
    protected abstract int getKeepDataCenterIndex();
    protected abstract void onDataLoaded();
}
