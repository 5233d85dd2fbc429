/*
 * Default handler that handles no message; every call returns false until a subclass overrides it.
 */
package com.iflytek.elpmobile.framework.msg.entity;

import android.content.Context;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;

public class BaseMsgHandler implements IMsgHandler{
    @Override
    public boolean handleMessage(Context context, int id, Object obj) {
        return false;
    }
}
