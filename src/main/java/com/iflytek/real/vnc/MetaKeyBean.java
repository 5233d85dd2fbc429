package com.iflytek.real.vnc;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Android key codes mapped to the RFB (X11) key symbols sent for them.
 */
public class MetaKeyBean {

	/**
	 * Looked up by Android key code. Only Enter has an entry, so any other code gets null.
	 */
	static final Map<Integer, MetaKeyBase> keysByKeyCode = new HashMap<Integer, MetaKeyBase>();

	static {
		keysByKeyCode.put(KeyEvent.KEYCODE_ENTER, new MetaKeyBase("Enter", 0xff0d, KeyEvent.KEYCODE_ENTER));
	}
}
