package com.iflytek.studentclasswork.phone.api;

import com.iflytek.elpmobile.utils.ManageLog;

/**
 * Uses the default class begin/over broadcasts for locking and adds an action log entry.
 */
class HiSensePhone extends DefaultPhone {
    @Override
    public void lockDevice() {
        super.lockDevice();
        ManageLog.Action("HiSense锁定设备");
    }

    @Override
    public void unlockDevice() {
        super.unlockDevice();
        ManageLog.Action("HiSense解除锁定设备");
    }
}
