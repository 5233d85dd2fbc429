/*
 * Callback contract for MessageCenter: return true when the message was handled.
 */
package com.iflytek.elpmobile.framework.msg.interfaces;

import android.content.Context;

public interface IMsgHandler
{
    boolean handleMessage(Context context, int id, Object obj);
}
