/*
 * Handles the connection lifecycle of a live class's two socket channels: the meet channel for
 * chat and signalling and the mirco channel for drawing. On connect it attaches the executers to
 * the shared socket channel handler, and the meet branch also records the current meeting and the
 * media service host. On connect, failure and close it posts ConnectEvent codes on the EventBus,
 * and closing the meet channel also shuts the session connection and the media streams. One
 * MircoPduExecuter serves both channels, so the activity and listener set here reach both.
 */
package com.iflytek.real.controller;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.net.MeetConnHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.online.net.MeetSender;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.model.ConnectEvent;
import com.iflytek.real.net.MircoPduListen;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;

public class RealTimeConnSink implements SocketChannelHandler.IConnection_Sink {

    private MsgChatExecuter mMsgChatExecuter = null;
    private MircoPduExecuter mMircoPduExecuter = null;

    public RealTimeConnSink() {
        mMsgChatExecuter = new MsgChatExecuter();
        mMircoPduExecuter = new MircoPduExecuter();
    }

    public void setActivity(WhiteBoardActivity activity) {
        mMircoPduExecuter.setActivity(activity);
    }

    public void setMircoPduListen(MircoPduListen listen) {
        mMircoPduExecuter.setMircoPduListen(listen);
    }

    public MircoPduExecuter getMircoPduExecuter() {
        return mMircoPduExecuter;
    }

    @Override
    public void ConnectSuccess(ISocketChannelHandler socket) {
        // Both executers are attached for the meet channel; the PDU executer is attached again for
        // the mirco channel below.
        if (socket instanceof MeetConnHandler) {//聊天处理channel
            MeetConnHandler handler = (MeetConnHandler) socket;
            ManageLog.A("WS", "直播课堂 链接ws成功, meet clsid: " + handler.getClsId());
            MircoDirector.getDirector().getSocketChannelHandler().addMeetExecuter(mMsgChatExecuter);
            MircoDirector.getDirector().getSocketChannelHandler().addMeetExecuter(mMircoPduExecuter);
            MircoDirector.getDirector().setCurrentMeet(RealTimeDirector.getDirector().getConference());
            // 获取会议host
            MeetSender sender = ((MeetConnHandler) socket).getMeetSender();
            // The remote host of the meet websocket becomes the media service IP. If the address
            // is unresolved, the host name is used instead.
            if (sender != null && sender.getConnection() != null) {
                InetSocketAddress inetSock = sender.getConnection().getWsHelper().getWebSocket()
                        .getInetSocketAddress();
                String strIp = null;
                if (inetSock.getAddress() != null) {
                    strIp = inetSock.getAddress().getHostAddress();
                } else {
                    strIp = inetSock.getHostName();
                }
                RealTimeDirector.getDirector().getOnlineCourse().setMediaSvcIP(strIp);
            }

        } else if (socket instanceof MircoConnHandler) {//绘图处理channel
            MircoConnHandler handler = (MircoConnHandler) socket;
            MircoDirector.getDirector().getSocketChannelHandler().addMircoExecuter(mMircoPduExecuter);
            // Only a successful mirco connection posts this code; failure and meet close post
            // different codes.
            EventBus.getDefault().post(new ConnectEvent(4));
            ManageLog.A("WS", "直播课堂 链接ws成功, mirco clsid: " + handler.getClsId());
        }
    }

    @Override
    public void ConnectFail(ISocketChannelHandler socket) {
        // Posted for a failure on either channel type, with no per-channel handling.
        EventBus.getDefault().post(new ConnectEvent(1));
    }

    @Override
    public void onConnectClose(ISocketChannelHandler socket) {
        if (socket instanceof MeetConnHandler) {// 信息处理channel
            MeetConnHandler handler = (MeetConnHandler) socket;
            // Closing the meet channel ends the session connection and the media streams before
            // listeners are told through the EventBus; closing the mirco channel is only logged.
            RealTimeDirector.getDirector().getSessionManager().closeConnection();
            MircoDirector.getDirector().getMediaProvider().closeStreams();

            EventBus.getDefault().post(new ConnectEvent(2));

            ManageLog.A("WS", "直播课堂 链接ws close, meet clsid: " + handler.getClsId());

        } else if (socket instanceof MircoConnHandler) {
            MircoConnHandler handler = (MircoConnHandler) socket;
            ManageLog.A("WS", "直播课堂 链接ws close, mirco clsid: " + handler.getClsId());
        }
    }

}
