/*
 * Callback contract for MessageHandler, which passes it each dispatched Message.
 */
package com.iflytek.elpmobile.websocket;

import android.os.Message;

public interface IMessageHandler {
   public void handleMessage(Message msg);
}
