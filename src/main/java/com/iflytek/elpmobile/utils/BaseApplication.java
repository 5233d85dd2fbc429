package com.iflytek.elpmobile.utils;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类, 保存全局的Application对象
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static is set only once onCreate runs, so getAppContext returns null before that.
        sApplication = this;
        // NetworkUtils needs this context for its network and WiFi queries and for DimenUtils and
        // UpdateUtils.
        NetworkUtils.onInitContext(this);
    }

    public static BaseApplication getBaseApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    /**
     * 退出应用
     */
    public static void Exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
