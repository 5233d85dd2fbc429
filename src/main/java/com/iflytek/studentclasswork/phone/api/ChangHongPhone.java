/*
 * Same broadcast lock and unlock as DefaultPhone, each followed by a ManageLog action entry;
 * package and password methods are inherited unchanged.
 */
package com.iflytek.studentclasswork.phone.api;

import com.iflytek.elpmobile.utils.ManageLog;

class ChangHongPhone extends DefaultPhone {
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
}
