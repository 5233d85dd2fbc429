/*
 * Base adapter used when no brand-specific one matches. register stores the Context; lock and
 * unlock set a flag and send the class-begin or class-over broadcast through it, and isLock
 * reports that flag. The package and password methods do nothing, and getAllowInstallPackages
 * returns null.
 */
package com.iflytek.studentclasswork.phone.api;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class DefaultPhone implements IPhone {
    @Override
    public void unRegister(Context context) {
        mContext = null;
    }

    @Override
    public void register(Context context) {
        mContext = context;
    }

    @Override
    public void lockDevice() {
        // The flag is set before broadcasting; mContext must already be set by register, or
        // sendBroadcast throws a NullPointerException.
        isLock = true;
        Intent intent = new Intent(COM_IFLYTEK_EDU_CLASS_BEGIN);
        intent.putExtra("classLast", 450000);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void unlockDevice() {
        isLock = false;
        Intent intent = new Intent(COM_IFLYTEK_EDU_CLASS_OVER);

        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean isLock() {
        // Maps the flag to STATE_BEGIN_CONTROL or STATE_END_CONTROL and returns true only for the
        // former, which amounts to returning the flag itself.
        int mLock = isLock ? STATE_BEGIN_CONTROL : STATE_END_CONTROL;
        if (mLock != STATE_BEGIN_CONTROL) {
            return false;
        }
        return true;
    }
    @Override
    public List<String> getAllowInstallPackages() {
        return null;
    }

    @Override
    public void removeInstalledPackage(String packageName) {

    }

    @Override
    public void addAllowInstallPackage(String packageName) {

    }

    @Override
    public void changeSettingsPassword(String password){
        
    }

    /**
     * Set by register and cleared by unRegister; subclasses use it for their own broadcasts and
     * settings reads.
     */
    protected Context mContext;
    private static final String COM_IFLYTEK_EDU_CLASS_BEGIN = "com.iflytek.edu.class.begin";
    private static final String COM_IFLYTEK_EDU_CLASS_OVER = "com.iflytek.edu.class.over";
    private static final String COM_IFLYTEK_EDU_CLASS_STATE = "com_iflytek_edu_class_state";
    private static final int STATE_END_CONTROL = 0;
    private static final int STATE_BEGIN_CONTROL = 1;
    private boolean isLock = false;
}
