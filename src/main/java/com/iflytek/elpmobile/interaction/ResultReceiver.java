/*
 * Broadcast receiver that forwards reply intents to the proxy singleton, but only those whose
 * package_name extra equals this app's package.
 */
package com.iflytek.elpmobile.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ResultReceiver extends BroadcastReceiver {

    public final static String TAG = "ResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "receive intent!");
        String pkgName = intent.getStringExtra("package_name");
        // A missing extra gives null, which equals rejects, so such an intent is ignored.
        if(context.getPackageName().equals(pkgName)) {
            // 属于当前应用的广播
            MicroClassProxy.getProxy().onReceive(intent);
        }
    }

}
