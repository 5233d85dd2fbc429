/*
 * Event pairing a target fragment id with an optional Bundle of arguments, both stored as passed.
 */
package com.iflytek.studentclasswork.events;

import android.os.Bundle;

public class SwitchTabEvent {

    public int mFragmentId;

    public Bundle mData;

    public SwitchTabEvent(int fragmentId, Bundle data) {
        mFragmentId = fragmentId;
        mData = data;
    }
}
