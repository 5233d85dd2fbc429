/*
 * Starts and stops screen casting by starting a service in another package. The intent names the
 * service's component explicitly and carries a start or stop action string. Both methods send
 * through the application context from BaseApplication. Starting also passes the connection
 * details: ip, ssid and a name, all inside one nested Bundle.
 */
package com.iflytek.studentclasswork.casthelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.elpmobile.utils.BaseApplication;

public class ScreenCastHelper {

    public static final String ACTION_START_SCREEN_SHARE = "com.iflytek.JustCast.CastService.Start";
    public static final String ACTION_CLOSE_SCREEN_SHARE = "com.iflytek.JustCast.CastService.Stop";

    /**
     * 关闭屏幕分享
     * @param context
     */
    public static void closeShareScreen(Context context) {
        Intent mDeclearFixpadIntent = new Intent();
        // The component is given explicitly as a package name and a service class name, so the
        // intent goes straight to that service without intent resolution.
        mDeclearFixpadIntent.setComponent(new ComponentName(
                "com.iflytek.MirrorCast", "com.iflytek.JustCast.CastService"));
        mDeclearFixpadIntent
                .setAction(ACTION_CLOSE_SCREEN_SHARE);

        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the cast package even when that
        // package is in the stopped state.
        mDeclearFixpadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_FROM_BACKGROUND);

        BaseApplication.getAppContext().startService(mDeclearFixpadIntent);
    }

    /**
     * 开启屏幕分享
     * @param context
     * @param ip
     * @param ssid
     * @param className
     */
    public static void startShareScreen(Context context, String ip, String ssid, String className) {
        Intent mDeclearFixpadIntent = new Intent();
        mDeclearFixpadIntent.setComponent(new ComponentName(
                "com.iflytek.MirrorCast", "com.iflytek.JustCast.CastService"));
        mDeclearFixpadIntent.setAction(ACTION_START_SCREEN_SHARE);
        mDeclearFixpadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // The three values go into a Bundle, which is stored under the single extra key "bundle".
        // The className argument is stored under the key "name".
        Bundle bundle = new Bundle();
        bundle.putString("ip", ip);
        bundle.putString("ssid", ssid);
        bundle.putString("name", className);
        mDeclearFixpadIntent.putExtra("bundle", bundle);

        Log.e("startShareScreen", "startShareScreen!!!!!!!!!!!!!!!!!!!!!!!!");

        BaseApplication.getAppContext().startService(mDeclearFixpadIntent);
    }
}
