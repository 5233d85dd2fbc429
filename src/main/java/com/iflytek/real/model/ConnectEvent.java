/*
 * Carries one websocket connection event to its listeners: an int state, expected to be one of the
 * constants below, fixed at construction, plus an id string that can be changed later.
 */
package com.iflytek.real.model;

/**
 * websocket连接事件
 * 
 */
public class ConnectEvent {
	/**
	 * 连接成功
	 */
	public static final int CONNECT_SUCCESSS = 0;

	/**
	 * 连接失败
	 */
	public static final int CONNECT_FAIL = 1;
	/**
	 * 连接断开
	 */
	public static final int CONNECT_CLOSE = 2;
	
	/**
	 * 关闭互动课界面
	 */
    public static final int RFB_CLOSE_ACTIVITY = 3;
    
    public static final int CONNECT_SUCCESSS_GOTO = 4;
	
	/**
	 * 连接事件类别
	 */
	private int mState;

	/**
	 * Starts as an empty string, so getId returns non-null until setId is given null.
	 */
	private String id = "";
	
	/**
	 * @param state
	 *            连接事件类别
	 */
	public ConnectEvent(int state) {
		mState = state;
	}

	/**
	 * @return 返回连接事件类别
	 */
	public int getmState() {
		return mState;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
}
