/*
 * Android Handler that fans each incoming Message out to a list of IMessageHandler callbacks on
 * its looper's thread, in registration order. Callbacks are added and removed by reference; one
 * registered twice runs twice.
 */
package com.iflytek.elpmobile.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageHandler extends Handler {
    private List<IMessageHandler> mHandler = null;
    
    /**
     * Messages are dispatched on the thread of the given looper.
     */
    public MessageHandler(Looper loop) {
        super(loop);
        mHandler = new LinkedList<IMessageHandler>();
    }
    
    public void addHandler(IMessageHandler msgHandler) {
        mHandler.add(msgHandler);
    }
    
    public void removeHandler(IMessageHandler msgHandler) {
        mHandler.remove(msgHandler);
    }
    
    @Override
    public void handleMessage(Message msg) {
        for (Iterator<IMessageHandler> i = mHandler.iterator(); i.hasNext();) {
            IMessageHandler msgHandler = i.next();
            if (msgHandler != null) {
                msgHandler.handleMessage(msg);
            } else {
                // Null entries are pruned through the iterator during dispatch.
                i.remove();
            }
        }
        super.handleMessage(msg);
    }
}
