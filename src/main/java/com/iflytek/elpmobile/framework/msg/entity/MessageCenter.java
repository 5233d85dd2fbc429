/*
 * Keeps message handlers in the storage inherited from BaseArray and delivers messages to them in
 * stored order. broadcast calls every stored handler and ignores what they return. sendMessage
 * calls only the handlers whose runtime class is exactly the given class and reports whether any
 * of them returned true.
 */
package com.iflytek.elpmobile.framework.msg.entity;

import android.content.Context;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.utils.BaseArray;

public class MessageCenter extends BaseArray {
    public void SubscribeMsgHandler(IMsgHandler msgHanler) {
        addInArray(msgHanler, mHandlerCount);
    }

    /**
     * A handler that is not stored gives a negative index and is ignored.
     */
    public void UnsubscribeMsgHandler(IMsgHandler msgHanler) {
        int index = indexOfChild(msgHanler);
        if (index >= 0) {
            removeFromArray(index);
        }
    }

    public void broadcast(Context context, int msgId, Object obj) {
        Object[] children = mHandlers;
        for (int i = 0; i < mHandlerCount; i++) {
            if (children[i] instanceof IMsgHandler) {
                ((IMsgHandler) children[i]).handleMessage(context, msgId, obj);
            }
        }
    }

    public boolean sendMessage(Class<?> clss, Context context, int msgId, Object obj) {
        boolean ret = false;
        Object[] children = mHandlers;
        for (int i = 0; i < mHandlerCount; i++) {
            // getClass equality means subclasses of clss are not reached. Every matching handler
            // is still called after one returns true; one true result is enough to make the result
            // true.
            if (children[i].getClass() == clss && children[i] instanceof IMsgHandler) {
                boolean tmp = ((IMsgHandler) children[i]).handleMessage(context, msgId, obj);
                if (tmp) {
                    ret = tmp;
                }
            }
        }
        return ret;
    }
}
