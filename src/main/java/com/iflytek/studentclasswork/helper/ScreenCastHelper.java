/*
 * Starts and stops screen sharing by sending explicit service intents to one fixed component named
 * by package and class. The two methods differ in action and flags, and only the start request
 * carries the ip, ssid and name values.
 */
package com.iflytek.studentclasswork.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.elpmobile.utils.BaseApplication;

public class ScreenCastHelper {

    public final static String ACTION_START_SCREEN_SHARE = "com.iflytek.JustCast.CastService.Start";
    public final static String ACTION_CLOSE_SCREEN_SHARE = "com.iflytek.JustCast.CastService.Stop";

    public static void startShareScreen(Context context,String ip, String ssid, String name) {
        Intent mIntent = new Intent();
        ComponentName comp = new ComponentName("com.iflytek.MirrorCast",
                "com.iflytek.JustCast.CastService");
        mIntent.setComponent(comp);
        mIntent.setAction(ACTION_START_SCREEN_SHARE);
        mIntent.setFlags(32800);

        Bundle bundle = new Bundle();
        bundle.putString("ip", ip);
        bundle.putString("ssid", ssid);
        bundle.putString("name", name);
        // The three values sit inside a Bundle under the "bundle" extra, not as top-level extras.
        mIntent.putExtra("bundle", bundle);
        Log.e("startShareScreen", "startShareScreen!!!!!!!!!!!!!!!!!!!!!!!!");
        // Sent through the application context from BaseApplication.
        BaseApplication.getAppContext().startService(mIntent);
    }
    
    public static void closeShareScreen(Context context) {
        Intent mIntent = new Intent();
        ComponentName comp = new ComponentName("com.iflytek.MirrorCast",
                "com.iflytek.JustCast.CastService");
        mIntent.setComponent(comp);
        mIntent.setAction(ACTION_CLOSE_SCREEN_SHARE);
        // The stop intent carries no extras; apart from its flags, the action alone distinguishes
        // it from the start request.
        mIntent.setFlags(36);
        BaseApplication.getAppContext().startService(mIntent);
    }

}
