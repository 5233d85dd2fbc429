/*
 * Holds connection and screen-share state behind the director returned by ProxyDirector. The
 * constructor creates the factory proxy, the socket channel handler and one ConnectionSinkHelper.
 * load installs that helper as the sink on both the micro-lesson and class-meet connection
 * handlers, so listeners register with the helper instead of with the handlers. Screen-share
 * queries and commands go through the screen-shot helper and fall back to defaults when it is
 * null.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;
import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.media.VideoEncodeFactory;
import com.iflytek.mcv.app.view.media.VideoEncodeFactory.IScreenShot;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.net.MeetConnHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.mcv.net.SocketChannelHandler.IConnection_Sink;
import com.iflytek.mcv.net.http.MircoFactoryProxy;

public class MircoDirector extends ProxyDirector.BaseDirector {
	/**
	 * 连接创建句柄工厂.
	 */
	protected SocketChannelHandler mSocketChannelHandler = null;
	/**
	 * 与后台注册指令管理的是否类.
	 */
	protected MircoFactoryProxy mMircoFactoryProxy = null;
	/**
	 * 微格实体连接处理者.
	 */
	protected ConnectionSinkHelper mConnectionSink = null;
	
	/**
	 * 桌面共享抽象对象
	 */
	protected IScreenShot mScreenShotHelper = null;
	/** 当前会议对象 */
	private MeetInfo mCurrentMeet = null;
	/**
	 * 构造函数
	 */
	public MircoDirector() {
		super();
		mMircoFactoryProxy = new MircoFactoryProxy();
		mSocketChannelHandler = SocketChannelHandler.create();
		mConnectionSink = new ConnectionSinkHelper();
	}
	
	public static MircoDirector getDirector(){
		// The cast throws ClassCastException if the director held by ProxyDirector is not a
		// MircoDirector.
		return (MircoDirector)ProxyDirector.getDirector();
	}
	/**
	 *  重新订制Context
	 */
	public void setContext(Context cxt, Handler handler) {
		mSocketChannelHandler.load(cxt, handler);
	}
	/**
	 * 获取handler.
	 */
	public Handler getHandler(){
		return mSocketChannelHandler.getHandler();
	}
	/**
	 * 初始化操作资源.
	 */
	public void load(Context context) {
		// unload runs first, so a repeated load stops any running screen share before the sinks
		// are set again.
		unload();
		// The same helper serves both handlers and tells their events apart by the class of the
		// sender.
		mSocketChannelHandler.getMircoConnHandler().setConnectionSink(mConnectionSink);
		mSocketChannelHandler.getMeetConnHandler().setConnectionSink(mConnectionSink);
	}

	/**
	 * 获取当前会议
	 */
	public MeetInfo getCurrentMeet() {
		return mCurrentMeet;
	}
	
	/**
	 * 设置当前会议对象
	 */
	public void setCurrentMeet(MeetInfo meet) {
		this.mCurrentMeet = meet;
	}
	
	public MircoFactoryProxy.IMircoExtFactory getMircoExtFactory(){
		return mMircoFactoryProxy.getMircoExtFactory();
	}
	
	public void setMircoExtFactory(MircoFactoryProxy.IMircoExtFactory value){
		mMircoFactoryProxy.setMircoExtFactory(value);
	}

	/**
	 * 获取连接Sink列表.
	 */
	public ConnectionSinkHelper getConnectionSink(){
		return mConnectionSink;
	}
	
	public SocketChannelHandler getSocketChannelHandler(){
		return mSocketChannelHandler;
	}
	
	/**
	 * 关闭课堂行课，只移除当前录音proxy上的sink.
	 */
	public void closeRecorderView(RecorderView recorderView){
		if(recorderView!=null){
			RecordExpander.IRecordExpander proxy = recorderView.getRecordProxy().getProxy();
			if(proxy instanceof RecordExpanderProxy){
				// Only the class-meet list is changed; if the recorder proxy's sink was also added
				// to the micro-lesson list, it stays there.
				IConnection_Sink extConnection_Sink = ((RecordExpanderProxy)proxy).getConnection_Sink();
				//取消sink.
				getDirector().getConnectionSink().removeClassMeetConnSink(extConnection_Sink);
			}
		}
	}
	/**
	 * 关闭数据句柄.
	 */
	public void unload() {
		stopShotService();
		if(mScreenShotHelper!=null){
			mScreenShotHelper.stopService();
			// Once the reference is cleared, the service queries return their defaults (not
			// started, not home, type 2) until a helper is set again.
			mScreenShotHelper = null;	
		}
	}
	/**
	 * 获取Mirco连接句柄.
	 */
	public MircoConnHandler getMircoConnHandler(){
		return mSocketChannelHandler.getMircoConnHandler();
	}
	/**
	 * 获取课堂微格连接句柄.
	 */
	public MeetConnHandler getMeetConnHandler(){
		return mSocketChannelHandler.getMeetConnHandler();
	}
	/**
	 * 获取桌面共享服务句柄.
	 */
	protected IScreenShot getShotService(){
		return mScreenShotHelper;
	}
	
	/**
	 * 结束数据报屏工作
	 */
	public void stopShotService(){
		ManageLog.Action("准备关闭桌面共享服务,isScreenShowHome=" + isScreenShowHome());
		if(getShotService()!=null){
			getShotService().stopService();	
		}
	}

	public void disableCache() {

	}

	public void enableCache() {

	}

	/**
	 *取消报屏服务.
	 */
	public void cancelShotService(){
		if(getShotService()!=null){
			getShotService().cancelByUser();	
		}
	}
	
	public boolean isStartService(){
		return getShotService()==null?false:getShotService().isStartService();
	}

	public boolean isScreenShowHome() {
		return getShotService()==null?false:getShotService().isShowHome();
	}

	public int getScreenShowType() {
		return getShotService()==null?2:getShotService().getDSKshareType();
	}

	public void startShotService(Context cxt, String name, String role, boolean isShowHome, int gop, int shareType) {
		ManageLog.Action("准备开启桌面共享服务：role="+role+",isShowHome="+isShowHome+",name="+name);
		// The dsks name turns hardware encoding off through a static flag. The flag is set even
		// when no helper exists and is not restored here, so it stays false for the rest of the
		// process unless other code resets it.
		if("dsks".equals(name)) {
			VideoEncodeFactory.HARDWARE_ENCODE_MODE = false; // dsks时使用软编码
		}
		// Without a helper the start request is dropped and nothing is reported.
		if (null != getShotService()) {
			getShotService().startService(cxt, name, role, isShowHome, gop, shareType);
		}
	}
	

}
