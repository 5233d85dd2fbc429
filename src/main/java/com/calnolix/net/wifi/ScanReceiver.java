/*
 * Receives scan-completed broadcasts for one WifiScanner, stores the latest results and saved
 * networks in it, and passes both to every registered listener.
 */
package com.calnolix.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class ScanReceiver extends BroadcastReceiver {
    ScanReceiver(WifiScanner ws){
        mWS = ws;
    }
    WifiScanner mWS;
    public void onReceive(Context c, Intent intent) {
        // Handles only broadcasts while a started scan is outstanding; while paused nothing is
        // stored and the count stays.
        if( !mWS.mPause && mWS.mScanCount > 0 ){
            mWS.mScanCount--;
            WifiManager wm = (WifiManager) mWS.mContext.getSystemService(Context.WIFI_SERVICE);
            // Takes mDataSync before mWSCLs, matching WifiScanner.
            synchronized( mWS.mDataSync ){
                mWS.mScanResults = wm.getScanResults();
                mWS.mWifiConfigurations = wm.getConfiguredNetworks();
                // notify the listeners
                synchronized(mWS.mWSCLs){
                    for( WifiScanCompleteListener wscl : mWS.mWSCLs ){
                        wscl.onComplete(mWS.mScanResults, mWS.mWifiConfigurations);
                    }
                }
            }
        }
    }
}
