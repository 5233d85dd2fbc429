/*
 * Fans connection events out to registered listeners. One instance is installed as the sink on
 * both connection handlers, and each callback picks a listener list by the runtime class of the
 * sender. Events from a MircoConnHandler reach the micro-lesson list, events from a
 * MeetConnHandler reach the class-meet list, and events from any other sender are dropped.
 */
package com.iflytek.mcv.data.controller;

import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.net.MeetConnHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler.IConnection_Sink;

import java.util.ArrayList;
import java.util.List;

/**
 * 由于运行时MircoDirector中设置的ConnectionSink中会被添加不同的connection sink，
 * 这里做一下集合对象，便于同时管理集合中的sink的方法调用.
 *
 */
public class ConnectionSinkHelper implements IConnection_Sink {


	@Override
	public void ConnectSuccess(ISocketChannelHandler sender) {
		// The sender's class selects the list, and the listeners are called one by one in the
		// order they were added, on the thread that raised the event.
		if(sender instanceof MircoConnHandler){
			// A sink that adds or removes itself from inside this callback changes the ArrayList
			// while it is being iterated, which throws ConcurrentModificationException.
			for(IConnection_Sink sink: mMircoSinks){
				sink.ConnectSuccess(sender);
			}
		}
		else if(sender instanceof MeetConnHandler){
			for(IConnection_Sink sink: mClassMeetSinks){
				sink.ConnectSuccess(sender);
			}
		}
	}
	@Override
	public void ConnectFail(ISocketChannelHandler sender) {
		if(sender instanceof MircoConnHandler){
			for(IConnection_Sink sink: mMircoSinks){
				sink.ConnectFail(sender);
			}
		}
		else if(sender instanceof MeetConnHandler){
			for(IConnection_Sink sink: mClassMeetSinks){
				sink.ConnectFail(sender);
			}
		}
	}
	@Override
	public void onConnectClose(ISocketChannelHandler sender) {
		if(sender instanceof MircoConnHandler){
			for(IConnection_Sink sink: mMircoSinks){
				sink.onConnectClose(sender);
			}
		}
		else if(sender instanceof MeetConnHandler){
			for(IConnection_Sink sink: mClassMeetSinks){
				sink.onConnectClose(sender);
			}
		}
	}

	public void addMircoConnSink(IConnection_Sink sink){
		// contains compares with equals, so adding the same sink again is ignored and it is never
		// notified twice.
		if(!mMircoSinks.contains(sink)){
			mMircoSinks.add(sink);
		}
	}
	public void removeMircoConnSink(IConnection_Sink sink){
		// Removing a sink that is not in the list leaves the list unchanged.
		mMircoSinks.remove(sink);
	}
	public void addClassMeetConnSink(IConnection_Sink sink){
		if(!mClassMeetSinks.contains(sink)){
			mClassMeetSinks.add(sink);
		}
	}
	public void removeClassMeetConnSink(IConnection_Sink sink){
		mClassMeetSinks.remove(sink);
	}

	private List<IConnection_Sink> mMircoSinks = new ArrayList<IConnection_Sink>();
	private List<IConnection_Sink> mClassMeetSinks = new ArrayList<IConnection_Sink>();
}
