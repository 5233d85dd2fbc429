/*
 * Carries the index of the tab to switch to, TAB_KTHD or TAB_MICRO.
 */
package com.iflytek.mcv.data.controller;

public class SwitchFragmentEvent {

    public static final int TAB_KTHD = 0;
    public static final int TAB_MICRO = 1;

    public int mTabIndex;

    public SwitchFragmentEvent(int tabIndex) {
        mTabIndex = tabIndex;
    }
}
