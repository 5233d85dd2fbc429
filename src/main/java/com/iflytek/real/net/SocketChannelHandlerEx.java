/*
 * Loads the channel handler with this app's connection handlers. It stores the UI handler, creates
 * MircoConnHandlerEx and MeetConnHandlerEx through their factories, and loads each with the
 * context.
 */
package com.iflytek.real.net;

import android.content.Context;
import android.os.Handler;

import com.iflytek.mcv.net.SocketChannelHandler;

public class SocketChannelHandlerEx extends SocketChannelHandler {
	
	protected SocketChannelHandlerEx() {
		
	}
	
	public static SocketChannelHandlerEx create() {
		return new SocketChannelHandlerEx();
	}
	
	@Override
	public void load(Context context, Handler handler) {
		mHandler = handler;
		mMircoConnHandler = MircoConnHandlerEx.create();
		mMeetConnHandler = MeetConnHandlerEx.create();
		mMircoConnHandler.load(context);
		mMeetConnHandler.load(context);
	}
}
