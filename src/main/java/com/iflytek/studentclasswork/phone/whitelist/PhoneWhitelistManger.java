/*
 * Fetches device settings from the whitelist URL and applies them through the registered IPhone. A
 * non-empty password becomes the settings password, and the allowed-install list is synced to the
 * server list. Syncing adds server packages missing locally, then removes local packages absent
 * from the server list, except this app and three fixed packages. register() must be called first,
 * or requestDevSettingInfo throws.
 */
package com.iflytek.studentclasswork.phone.whitelist;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.model.SettingDevInfo;
import com.iflytek.studentclasswork.phone.api.IPhone;
import com.iflytek.studentclasswork.phone.api.PhoneFactory;
import com.iflytek.studentclasswork.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PhoneWhitelistManger {

    private IPhone mPhone;

    public void unRegister(Context context) {
        if (mPhone != null) {
            mPhone.unRegister(context);
        }
        mPhone = null;
    }

    public void register(Context context) {
        mPhone = PhoneFactory.getCurrPhone();
        mPhone.register(context);
    }

    public void requestDevSettingInfo(final Context context) throws IllegalAccessException {
        // The exception thrown is a NullPointerException, not the declared IllegalAccessException.
        if (mPhone == null) {
            throw new NullPointerException("先使用register方法注册");
        }
        String url = Config.getWhiteListUrl();
        HttpClientHandler.getInstance().sendRequestUrl(null, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                L.i("request_devinfo", "get settinginfo success");
                // If parsing returns null, both the password and the whitelist updates are
                // skipped.
                SettingDevInfo info = SettingDevInfo.parseJson(result);
                if(info!=null){
                    settinPassword(context,info.mPassword);
                    settingWhiteList(context,info.getWhitelistNames());
                }
            }

            @Override
            public void fail(String result) {
                L.e("request_devinfo", "fail " + result);

            }
        });
    }

    protected void settinPassword(Context context, String password) {
        if (!TextUtils.isEmpty(password)) {
            mPhone.changeSettingsPassword(password);
            L.i("setting_devinfo","setting pwd");
        } else {
            L.i("setting_devinfo","setting pwd is null string");
        }
    }

    protected void settingWhiteList(Context context, List<String> whitelists) {
        // A null or empty server list leaves the local packages untouched instead of removing them
        // all.
        if(whitelists!=null && whitelists.size()>0){
            // The local list is read once before any additions, so the removal loop only checks
            // packages that were present beforehand.
            List<String> localAllowPacks = mPhone.getAllowInstallPackages();
            if(localAllowPacks ==null){
                L.e("setting_devinfo","get allow packages is null");
                localAllowPacks = new ArrayList<String>();
            }
            int i=0;
            for(i=0;i<whitelists.size();++i){
                 final String packageName = whitelists.get(i);
                // Example: server [a, b], local [b, c]: a is added and b is kept; the second loop
                // then removes c unless it is ignored.
                if(!TextUtils.isEmpty(packageName) && !(localAllowPacks.indexOf(packageName)>=0)){
                    mPhone.addAllowInstallPackage(packageName);
                    L.i("setting_devinfo","add packname "+packageName);
                }
            }
            for(i=0;i<localAllowPacks.size();++i){
                String packageName=localAllowPacks.get(i);
                if(!TextUtils.isEmpty(packageName) && !(whitelists.indexOf(packageName)>=0) && !isIgnorePackageName(context,packageName)){
                    mPhone.removeInstalledPackage(packageName);
                    L.i("setting_devinfo","remove packname "+packageName);
                }
            }

        }else{
            L.e("setting_devinfo","request whitelists is null");
        }
    }

    /**
     * Packages that are never removed: this app's own package and three fixed package names.
     */
    private boolean isIgnorePackageName(Context context, String packageName) {
        return (context.getPackageName().equals(packageName) || "com.iflytek.studenthomework".equals(packageName) || "com.iflytek.inputmethod".equals(packageName) || "com.iflytek.edu.smartlearning".equals(packageName));

    }
}
