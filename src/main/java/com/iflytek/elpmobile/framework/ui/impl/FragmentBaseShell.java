/*
 * An activity base that joins the app-wide AppModule registry and drives a set of registered view
 * groups, called actors, through the activity lifecycle. onCreate registers the shell, marks it as
 * the displayed shell, runs the onCreateShell hook, registers with the SD card receiver center and
 * caches the IMobileApkEvent callback. onResume and onPause pass that callback the shell, then
 * load or close the actors and call onLoadShell or onCloseShell. onDestroy unregisters the shell,
 * releases every actor and calls onReleaseShell. Options-menu callbacks are handed to mBaseMenu
 * when one is set.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.entity.SDCardBroadCastReceiverCenter;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;
import com.iflytek.elpmobile.utils.NetworkUtils;

import java.util.Collection;
import java.util.HashMap;

public abstract class FragmentBaseShell extends FragmentActivity implements IBaseShell, IMsgHandler{
	

	/**
	 * Screen wake lock while the screen is kept on; null means none has been acquired through
	 * acquireWakeLock.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Read at the end of onCreate and used without a null check in onResume and onPause, so
	 * AppModule must supply a callback by then.
	 */
	private IMobileApkEvent mIMobileApkEvent = null;
	
	/**
	 * While null, every options-menu callback returns false or does nothing, so a subclass sets
	 * this to show a menu.
	 */
	protected IBaseMenu 	mBaseMenu 	= null;
	/**
	 * True from the end of onResume until the end of onPause.
	 */
	protected boolean      mIsShow = false;
	
	/**
	 * Pre-incremented for each registered actor, so the first gets index 1 and the second 2; it is
	 * never reset or lowered when actors are removed.
	 */
	private int    mIndex = 0;
	
	/**
	 * Keyed by instance name: registering a second actor with the same instance name replaces the
	 * first, which then gets no further load, close or release calls.
	 */
	protected HashMap<String, IBaseViewGroup> mPlayActors = 
			new HashMap<String, IBaseViewGroup>();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
        // The shell registers before onCreateShell runs, so the hook can already use AppModule and
        // register actors; those actors are loaded by the first onResume.
        AppModule.instace().RegisterShell(this);
        AppModule.instace().setDisplayShell(this);
        onCreateShell(savedInstanceState);
        
        
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Paired with unRegister in onDestroy.
        SDCardBroadCastReceiverCenter.getInstance().register(this);
     
        mIMobileApkEvent = AppModule.instace().getMobileApkEvent();
    }
    
    /**
     * Hands this activity to NetworkUtils, both as an activity and as a context; it runs on create
     * and again on restart.
     */
    private void initData() {
        NetworkUtils.onInitActivity(this);
        NetworkUtils.onInitContext(this);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        this.initData();
        // onPause has already closed the actors before the stop, so loaded actors get onCloseView
        // and the shell gets onCloseShell a second time here, before onResume loads them again.
        closeViewGroups();
        onCloseShell();
    }
    @Override
    public void onDestroy() {
    	// The shell leaves the registry and the receiver center first; actors are released next
    	// and super.onDestroy runs last.
    	AppModule.instace().UnRegisterShell(this);
    	SDCardBroadCastReceiverCenter.getInstance().unRegister(this);
    	releaseViewGroups();
    	onReleaseShell();
        super.onDestroy();
    } 
    
    @Override
    protected void onResume()
    {
    	// Set before super.onResume so a shell coming back to the front becomes the displayed
    	// shell again.
    	AppModule.instace().setDisplayShell(this);
    	super.onResume();
    	// Order: notify the callback, load the actors, run the subclass hook, then set the flag.
    	mIMobileApkEvent.onShellResume(this);
    	loadViewGroups();
    	onLoadShell();
    	mIsShow = true;
    }
    
    @Override
    protected void onPause()
    {
    	// Mirrors onResume: the callback is told first, then the actors close, then the hook runs.
    	super.onPause();
    	mIMobileApkEvent.onShellPause(this);
    	closeViewGroups();
    	onCloseShell();
    	mIsShow = false;
    }
    
    /**
     * The actor is only stored here and is not loaded; its onLoadView runs on the next onResume,
     * if isLoadView is true.
     */
    public void registerActor(IBaseViewGroup baseViewGroup)
    {
    	baseViewGroup.setViewIndex(++ mIndex);
    	// The view name is mapped to the actor's class in AppModule, while the local map uses the
    	// instance name.
    	AppModule.instace().registerControllor(baseViewGroup.getViewName(), baseViewGroup.getClass());
    	mPlayActors.put(baseViewGroup.getInstanceName(), baseViewGroup);
    }

	public void unRegisterActor(IBaseViewGroup baseViewGroup)
	{
    	// Only drops the entry; no close or release callback is made for the removed actor.
    	mPlayActors.remove(baseViewGroup.getInstanceName());
	}
    
    /**
	 * 请求屏幕常亮
	 */
	protected void acquireWakeLock()
	{
		// Only the first call acquires a lock; later calls do nothing until releaseWakeLock clears
		// the field.
		if (mWakeLock == null) {
			Log.i("PaperDictate WakeLock is:", "acquiring!"); 
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen on at full brightness; the canonical class name
			// serves as the lock's tag.
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}
    
    /**
	 * 取消屏幕常亮
	 */
	protected void releaseWakeLock() 
	{
		// If the lock exists but is no longer held, the field stays set, and acquireWakeLock then
		// skips acquiring.
		if (mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
			mWakeLock = null;
        }
    }

	@Override
	public AppModule getAppModule() {
		return AppModule.instace();
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	public String getShellName() {
		// getSimpleName returns an empty string for an anonymous subclass.
		return getClass().getSimpleName();
	}
	
	/**
	 * Hooks with empty defaults: onCreateShell runs once from onCreate, onLoadShell after actors
	 * load in onResume, onCloseShell after actors close in onPause and onRestart, and
	 * onReleaseShell after actors are released in onDestroy.
	 */
	@Override
	public void onCreateShell(Bundle saveInstanceState) {
		
	}

	@Override
	public void onLoadShell() {
		
	}

	@Override
	public void onCloseShell() {
		
	}

	@Override
	public void onReleaseShell() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when there is no mBaseMenu tells Android not to show a menu.
		return mBaseMenu != null ? mBaseMenu.onCreateOptionsMenu(menu) : false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mBaseMenu != null ? mBaseMenu.onOptionsItemSelected(item) : false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
		if (mBaseMenu != null)
		{
			mBaseMenu.onOptionsMenuClosed(menu);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mBaseMenu != null ? mBaseMenu.onPrepareOptionsMenu(menu) : false;
	}

	
	/**
	 * HashMap order is unspecified, so actors are not visited in view-index order; registering or
	 * unregistering actors from inside these callbacks changes the map mid-loop, which HashMap
	 * reports with ConcurrentModificationException.
	 */
	private void loadViewGroups()
	{
		Collection<IBaseViewGroup> tmp = mPlayActors.values();
		for(IBaseViewGroup itr : tmp)
		{
			if(itr.isLoadView())
				itr.onLoadView();
		}
	}
	/**
	 * Public, so others can close the loaded actors; actors whose isLoadView is false are skipped,
	 * as they are in loadViewGroups.
	 */
	public void closeViewGroups()
	{
		Collection<IBaseViewGroup> tmp = mPlayActors.values();
		for(IBaseViewGroup itr : tmp)
		{
			if(itr.isLoadView())
				itr.onCloseView();
		}
	}

	
	private void releaseViewGroups()
	{
		Collection<IBaseViewGroup> tmp = mPlayActors.values();
		// Every actor is released, whatever isLoadView returns, and the map is emptied only after
		// the loop.
		for(IBaseViewGroup itr : tmp)
		{
			itr.onReleaseView();;
		}
		mPlayActors.clear();
	}
	
	
	/**
	 * 截图功能
	 */
	public Bitmap getDrawingCache() {
		 // Turning the cache on and then dropping any old one makes getDrawingCache build a fresh
		 // bitmap of the whole window; Android returns null if the bitmap cannot be built.
		 getWindow().getDecorView().setDrawingCacheEnabled(true);
		 getWindow().getDecorView().destroyDrawingCache();
		 return getWindow().getDecorView().getDrawingCache();
	}
}
