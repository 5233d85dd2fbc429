package com.iflytek.studentclasswork.phone.api;

import android.content.Context;

import java.util.List;

/**
 * 平板操作接口
 */
public interface IPhone {
    /**
     * @Title  intent : register
     * @Description: 注册
     * @param context
     */
    void register(Context context);

    /**
     * @Title  intent : unRegister
     * @Description: 注销
     * @param context
     */
    void unRegister(Context context);

    /**
     * @Title  intent : lockDevice
     * @Description: 锁定设备
     */
    void lockDevice();

    /**
     * @Title  intent : unlockDevice
     * @Description: 解除锁定设备
     */
    void unlockDevice();

    /**
     * @Title  intent : isLock
     * @Description:  是否锁定
     */
    boolean isLock();

    /**
     * 取得允许安装的包名
     */
    List<String> getAllowInstallPackages();

    /**
     * Implementations may ignore this call; the default does nothing.
     */
    void removeInstalledPackage(String packageName);

    /**
     * Implementations may ignore this call; the default does nothing.
     */
    void addAllowInstallPackage(String packageName);

    /**
     * Only requests the change; no result is returned, and the default does nothing.
     */
    void changeSettingsPassword(String password);
}
