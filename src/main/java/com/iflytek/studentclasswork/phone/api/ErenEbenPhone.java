/*
 * Adapter that locks through a bound remote manager service while it is connected and falls back
 * to DefaultPhone's broadcasts otherwise. register binds the service asynchronously, so mEManager
 * stays null until onServiceConnected runs, and it becomes null again on disconnect; every method
 * checks it first. Locking disables the home and recent keys, unlocking clears all disabled keys,
 * and the allowed-install list is read and changed through the service. changeSettingsPassword is
 * inherited and does nothing.
 */
package com.iflytek.studentclasswork.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.eben.smartclass.aidl.IEbenManager;

import java.util.Arrays;
import java.util.List;

class ErenEbenPhone extends DefaultPhone {
    @Override
    public void unRegister(Context context) {
        super.unRegister(context);
        // Clears mContext first, then unbinds the same connection object that register bound.
        context.unbindService(sercon);
    }

    @Override
    public void register(Context context) {
        super.register(context);
        try {
            Intent intent = new Intent(EBENMANAGER_SERVICE_ACTION);
            context.bindService(intent, sercon, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lockDevice() {
        if (mEManager != null) {
            try {
                // The two flags are OR-ed into one mask (0x200000 | 0x1000000 = 0x1200000). The
                // local flag is set only after the remote call returns; on a RemoteException the
                // broadcast lock runs instead and sets DefaultPhone's own flag.
                mEManager.disableSystemKey(DISABLE_HOME | DISABLE_RECENT);
                isLock = true;
            } catch (RemoteException e) {
                super.lockDevice();
            }
        } else {
            super.lockDevice();
        }
    }

    @Override
    public void unlockDevice() {
        if (mEManager != null) {
            try {
                mEManager.disableSystemKey(DISABLE_NONE);
                isLock = false;
            } catch (RemoteException e) {
                super.unlockDevice();
            }
        } else {
            super.unlockDevice();

        }
    }

    @Override
    public boolean isLock() {
        // Reads this class's flag while the service is connected and DefaultPhone's flag
        // otherwise, because each lock path records its state in a different field.
        return mEManager != null ? isLock : super.isLock();
    }

    @Override
    public List<String> getAllowInstallPackages() {

        List<String> packages = null;
        if (mEManager != null) {
            String[] packagearr;
            try {
                packagearr = mEManager.getAllowInstallPackages();
            } catch (RemoteException e) {
                // A failed remote call yields null, the same as when the service is not connected.
                return packages;
            }
            packages = Arrays.asList(packagearr);
        }

        return packages;
    }
    @Override
    public void removeInstalledPackage(String packageName){
        try {
            if (mEManager != null) {
                mEManager.removeAllowInstallPackage(packageName);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    @Override
    public void addAllowInstallPackage(String packageName) {
        try {
            if (mEManager != null) {
                mEManager.addAllowInstallPackage(packageName);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * Separate from DefaultPhone's private flag of the same name; it tracks only locks done
     * through the service.
     */
    private boolean isLock = false;

    private ServiceConnection sercon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mEManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mEManager = IEbenManager.Stub.asInterface(service);
        }
    };

    private static final String EBENMANAGER_SERVICE_ACTION = "cn.eben.smartclass.eaihelper.EbenManagerService.IEbenManager";
    private IEbenManager mEManager;
    public static final int DISABLE_HOME = 0x200000; // disable HOME
    public static final int DISABLE_RECENT = 0x1000000; // disable RECENT
    public static final int DISABLE_NONE = 0x0; // enable All system keys
}
