/*
 * A FragmentActivity base that, once a subclass calls openForeToBackStateListener, detects the app
 * moving between the foreground and the background. Each onStop checks whether any process of this
 * package is at foreground importance. If none is, it records the switch and calls
 * onForegroundSwitchBackground. The next onStart that finds the flag set calls
 * onBackgroundSwitchForeground. onCreate caches the ActivityManager and the package name, and
 * isAppOnForeground needs both.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.List;

/**
 * 基于FragmentActivity的BaseActivity,增加对处于前台还是后台的监听
 */
public class MyBaseActivity extends FragmentActivity {
    private static final String TAG = "extapp-MyBaseActivity";
    private ActivityManager mActManager;
    private String mPackageName;

    /**
     * Written only in onStop and not cleared in onStart; it keeps its value until the next onStop.
     */
    private boolean isSwitchBackground = false;

    //是否开启前台和后台切换的通知功能
    private boolean mIsForeToBackStateLisener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        mPackageName = getApplicationContext().getPackageName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both checks stay off until the listener is opened, so the base class adds nothing for
        // subclasses that never call it.
        if (mIsForeToBackStateLisener) {
            if (isSwitchBackground) {
                onBackgroundSwitchForeground();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mIsForeToBackStateLisener) {
            // Checked after super.onStop, when this activity is already stopped, so foreground
            // importance here means another activity of the app is showing.
            isSwitchBackground = !isAppOnForeground();
            Log.i(TAG, this + "-> isswitchback " + isSwitchBackground);
            if (isSwitchBackground) {
                onForegroundSwitchBackground();
            }
        }
    }

    /**
     * 切换至前台通知，子类可以重写
     */
    protected void onBackgroundSwitchForeground() {
    }

    /**
     * 切换至后台通知，子类可以重写
     */
    protected void onForegroundSwitchBackground() {
    }

    /**
     * 调用后开启前台切换后台切换监听
     */
    protected void openForeToBackStateListener() {
        // Takes effect from the next onStart or onStop; there is no call that turns it off.
        mIsForeToBackStateLisener = true;
    }


    /**
     * 当前应用是否处于前台
     *
     * @return true在前台；false在后台
     */
    protected boolean isAppOnForeground() {
        // A ":suffix" is cut from each process name, so "pkg:remote" counts as "pkg"; since index
        // must exceed 0, a name that begins with a colon is compared whole. The first matching
        // process at foreground importance returns true; a null list or no match gives false.
        boolean result = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActManager.getRunningAppProcesses();
        if (appProcesses == null) return result;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess != null && appProcess.processName != null) {
                int index = appProcess.processName.lastIndexOf(":");
                String processName = appProcess.processName;
                if (index > 0) {
                    processName = appProcess.processName.substring(0, index);
                }
                if (processName.equals(mPackageName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            } else {
                // Null entries are logged and skipped, and the loop continues.
                Log.e(TAG, "get runing app process null exception: " + appProcess);
            }
        }
        return result;
    }

}
