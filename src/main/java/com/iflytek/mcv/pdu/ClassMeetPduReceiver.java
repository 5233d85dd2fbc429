/*
 * Meeting-side receiver, built with opcode 1 so the upload steps use the meeting sender. After the
 * base handling, async messages go on to the PDU UI handler and sync messages to the media
 * provider, and both results are ignored.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.online.net.WebsocketControl;

/**
 * 会议PduReceiver
 */
public class ClassMeetPduReceiver extends BasePduReceiver {

    public static final String MSG_CHAT = "chat";

    public ClassMeetPduReceiver(ISocketChannelHandler socketChannel){
        super(1,socketChannel);
    }

	@Override
	public int getPriority(Param p) {
		// Priority comes from the micro receiver's static rule, so both receivers rank messages
		// the same way.
		return MircoPduReceiver.getPduPriority(p);
	}

    /**
     * 收到消息后异步回调，之后交给PduUIHandler处理。
     *
     * @see com.iflytek.online.net.WebsocketControl
     * @param sender
     * @param p
     */
    @Override
    public void asyncDispatchMsg(WebsocketControl.IMsgSender sender, Param p) {
        // The base call runs upload handling and the executors before the UI handler sees the
        // message.
        super.asyncDispatchMsg(sender, p);
        if(ProxyDirector.getDirector().getPduUIHandler().Execute(sender, p)){
        }
    };

    /**
     * 收到消息后同步回调，之后交给媒体提供者处理。
     *
     * @see com.iflytek.online.net.WebsocketControl
     * @param sender
     * @param p
     */
    @Override
    public void syncDispatchMsg(WebsocketControl.IMsgSender sender, Param p) {
        // The subscribe state is updated before the media provider handles the message.
        super.syncDispatchMsg(sender,p);
        if(MircoDirector.getDirector().getMediaProvider().Execute(sender, p)){

        }
    };

}
