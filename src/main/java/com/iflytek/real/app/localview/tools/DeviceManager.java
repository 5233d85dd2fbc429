package com.iflytek.real.app.localview.tools;

import android.os.Build;

/**
 * 设备型号判断
 */
public class DeviceManager {

    /**
     * 是否为华为 FDR-A01w 平板
     */
    public static boolean isHuawei_FDR_A01w() {
        return "FDR-A01w".equalsIgnoreCase(Build.MODEL);
    }
}
