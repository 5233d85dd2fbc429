/*
 * Holds a log tag and an SdspManager reference that starts as null.
 */
package com.iflytek.mcv.utility;

import com.jaldetec.library.sdsp.SdspManager;

public class ShareManager {

    private static final String TAG = "OOSA3";
    private SdspManager m_SdspManager = null;

    public ShareManager() {
    }

}
