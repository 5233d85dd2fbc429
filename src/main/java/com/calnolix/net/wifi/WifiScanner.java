/*
 * Wraps WifiManager scanning behind a listener list: the constructor registers a ScanReceiver,
 * requestScan either starts a scan or replays the cached results, and the receiver fills the cache
 * and notifies listeners when a requested scan completes. mDataSync guards the cached lists and
 * mWSCLs the listeners, and whenever both are held mDataSync is taken first. While Wi-Fi is
 * enabling, requestScan re-runs itself one second later on the main thread until the state
 * changes. destroy empties the cache and listeners and unregisters the receiver.
 */
package com.calnolix.net.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WifiScanner {

    Context mContext;
    Object mDataSync = new Object();
    ArrayList<WifiScanCompleteListener> mWSCLs;
    private ScanReceiver mWSBR;
    List<ScanResult> mScanResults;
    List<WifiConfiguration> mWifiConfigurations;
    Calendar mLastScanTime;
    private Timer mRetryTimer;
    /**
     * Checked only by ScanReceiver; pausing stops delivery of results but not requestScan.
     */
    boolean mPause = false;

    // number of started scans whose results are still awaited
    int mScanCount = 0;

    public WifiScanner(Context context){
        mContext = context;
        mLastScanTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.ENGLISH);
        // Epoch zero, so the first requestScan is never throttled.
        mLastScanTime.setTimeInMillis(0);
        mRetryTimer = null;
        mScanResults = null;
        mWifiConfigurations = null;
        mWSBR = new ScanReceiver( this );
        mWSCLs = new ArrayList<WifiScanCompleteListener>();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(mWSBR, intentFilter);

    }

    public void destroy(){
        synchronized( mDataSync ){
            if( null != mScanResults ){
                mScanResults.clear();
                mScanResults = null;
            }
            if( null != mWifiConfigurations ){
                mWifiConfigurations.clear();
                mWifiConfigurations = null;
            }
        }
        synchronized(mWSCLs){
            mWSCLs.clear();
        }
        // The null check makes a second destroy skip unregistering.
        if( null != mWSBR ){
            mContext.unregisterReceiver( mWSBR );
            mWSBR = null;
        }
    }

    public void pause(){
        mPause = true;
    }

    public void resume(){
        mPause = false;
    }

    TimerTask mRescanTask = null;
    public void requestScan(boolean bDoImmediateUpdate){
        // Cancelling first leaves at most one retry pending however often requestScan is called.
        if( null != mRetryTimer ){
            mRetryTimer.cancel();
            mRetryTimer = null;
        }
        if( null != mRescanTask ){
            mRescanTask.cancel();
            mRescanTask = null;
        }
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wm.getWifiState();
        // The timer fires after 1000 ms on its own thread, so the retry is posted to the main
        // looper and calls requestScan(false), which does not replay the cache again.
        if( wifiState == WifiManager.WIFI_STATE_ENABLING ){
            mRetryTimer = new Timer();
            mRescanTask = new TimerTask() {
                @Override
                public void run() {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            requestScan(false);
                        }
                    });
                }
            };
            mRetryTimer.schedule(
                    mRescanTask, 1000);
            // Listeners get whatever is cached now, null before the first completed scan.
            if( bDoImmediateUpdate ){
                synchronized(mDataSync ){
                    synchronized(mWSCLs){
                        for( WifiScanCompleteListener wscl : mWSCLs ){
                            wscl.onComplete(mScanResults, mWifiConfigurations);
                        }
                    }
                }
            }
        }else if( wifiState != WifiManager.WIFI_STATE_ENABLED ){
            // Wi-Fi off or in another state: no scan is started and listeners at most get the
            // cache.
            if( bDoImmediateUpdate ){
                synchronized(mDataSync ){
                    synchronized(mWSCLs){
                        for( WifiScanCompleteListener wscl : mWSCLs ){
                            wscl.onComplete(mScanResults, mWifiConfigurations);
                        }
                    }
                }
            }
        }else{
            Calendar rightnow = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.ENGLISH);
            long lNow = rightnow.getTimeInMillis();
            // A request within 1000 ms of the last started scan, for example 400 ms later, replays
            // the cache instead of scanning; abs treats a clock set back by under a second the
            // same way.
            if( Math.abs( lNow - mLastScanTime.getTimeInMillis() ) < 1000 ){
                synchronized(mDataSync ){
                    synchronized(mWSCLs){
                        for( WifiScanCompleteListener wscl : mWSCLs ){
                            wscl.onComplete(mScanResults, mWifiConfigurations);
                        }
                    }
                }
            }else{
                mLastScanTime.setTimeInMillis(lNow);
                // Incremented before startScan so ScanReceiver accepts the resulting broadcast.
                mScanCount++;
                wm.startScan();
            }
        }
    }

    public void register(WifiScanCompleteListener wscl){
        // Null and duplicate listeners are ignored.
        if( null != wscl ){
            synchronized(mWSCLs){
                if( !mWSCLs.contains(wscl) ){
                    mWSCLs.add(wscl);
                }
            }
        }
    }

    public void unregister(WifiScanCompleteListener wscl){
        if( null != wscl ){
            synchronized(mWSCLs){
                mWSCLs.remove(wscl);
            }
        }
    }
}
