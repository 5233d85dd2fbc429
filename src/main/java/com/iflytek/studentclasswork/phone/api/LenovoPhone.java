/*
 * Adapter that keeps DefaultPhone's broadcast-based lock and unlock and writes a ManageLog entry
 * after each. The allowed-install list comes from a system setting, while adding, removing and
 * password changes are sent as broadcasts with a single string extra. Every method here uses
 * mContext, so register must have been called before any of them.
 */
package com.iflytek.studentclasswork.phone.api;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.utils.ManageLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

class LenovoPhone extends DefaultPhone {
    @Override
    public void lockDevice() {
        super.lockDevice();
        ManageLog.Action("ChangHong锁定设备");
    }

    @Override
    public void unlockDevice() {
        super.unlockDevice();
        ManageLog.Action("ChangHong解除锁定设备");
    }
    @Override
    public List<String> getAllowInstallPackages() {
        List<String> packages = null;
        String packageStr = Settings.System.getString(mContext.getContentResolver(),
                IFLYTEK_EDU_ALLOW_INSTALL_APPS);
        if(!TextUtils.isEmpty(packageStr)){
            String newString = packageStr.replace("[","").replace("]","").replace(" ","");
            String[] packagearr = newString.split(",");

            JSONArray array = new JSONArray();
            if(packagearr!=null&&packagearr.length>0){
                for(int i =0;i<packagearr.length;i++){
                    Log.i("apk", "apk -> " + packagearr[i]);
                    if(packagearr[i]!=null){
                        array.put(packagearr[i]);
                    }
                }
            }
            Log.i("apk", "json " + array.toString());
            packages = Arrays.asList(packagearr);
        }
        return packages;
    }

    @Override
    public void removeInstalledPackage(String packageName){
        // Only the package name travels in the broadcast; whatever receives this action decides
        // the outcome, and nothing is returned to the caller.
        Intent intent = new Intent("com.iflytek.app.remove");
        intent.putExtra("packageName", packageName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void addAllowInstallPackage(String packageName) {
        Intent intent = new Intent("com.iflytek.app.add");
        intent.putExtra("packageName", packageName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void changeSettingsPassword(String password){
        Intent intent = new Intent("com.iflytek.edu.settings.password.change");
        intent.putExtra("settings_password", password);
        mContext.sendBroadcast(intent);
    }

    private static final String IFLYTEK_EDU_ALLOW_INSTALL_APPS = "com.iflytek.edu.allow_install_apps";
}
