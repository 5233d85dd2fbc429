/*
 * Pluggable handler that receives each dispatched message together with its sender.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.online.net.WebsocketControl;

/**
 * 消息的执行器
 * */
public interface IMsgExecuter {

	boolean Execute(WebsocketControl.IMsgSender sender, Param p);
	
}
