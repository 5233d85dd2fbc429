/*
 * Callback receiving each batch of scan results and saved networks; either list may be null.
 */
package com.calnolix.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.List;

public interface WifiScanCompleteListener {
    public void onComplete(List<ScanResult> scanResults, List<WifiConfiguration> wifiConfigurations);
}
