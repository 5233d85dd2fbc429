/*
 * Picks an IPhone implementation from the string CommUtils.GetDeviceBrand returns, and offers
 * brand checks on the same string. Each method reads the brand again on every call.
 */
package com.iflytek.studentclasswork.phone.api;

import com.iflytek.studentclasswork.utils.CommUtils;

/**
 * 根据设备品牌创建对应的IPhone实现
 */
public class PhoneFactory {
    /**
     * Checks run in order and the first match wins. Most branches compare the whole brand exactly,
     * one accepts any brand containing either of two substrings, and anything unmatched gets
     * DefaultPhone.
     */
    public static IPhone getCurrPhone() {
        String name = CommUtils.GetDeviceBrand();
        if ("ErenEben".equals(name)) {
            return new ErenEbenPhone();
        } else if ("Boyue".equals(name)) {
            return new BoyuePhone();
        } else if (name.indexOf("Lenovo") >= 0 || name.indexOf("iflytek") >=0) {
            return new LenovoPhone();
        } else if ("Hisense".equals(name)) {
            return new HiSensePhone();
        } else if ("E106".equals(name)) {
            return new ChangHongPhone();
        } else {
            return new DefaultPhone();
        }

    }

    public static boolean isLenovoPhoneWithMDM() {
        String name = CommUtils.GetDeviceBrand();
        // Uses the same substring test as getCurrPhone, so it is true exactly when getCurrPhone
        // returns LenovoPhone.
        return name.indexOf("Lenovo") >= 0 || name.indexOf("iflytek") >=0;
    }

    public static boolean isLenovoPhoneWithoutMDM() {
        String name = CommUtils.GetDeviceBrand();
        // True only when the first substring appears without the second, which is a subset of what
        // isLenovoPhoneWithMDM accepts.
        return name.contains("Lenovo") && !name.contains("iflytek");
    }

    public static boolean isHisense() {
        String name = CommUtils.GetDeviceBrand();
        // Matches by substring, so a brand that only contains this text passes here even though
        // getCurrPhone would give it DefaultPhone.
        return name.contains("Hisense");
    }
}
