/*
 * Keeps at most one sender per service id and fans connection control out to the registered
 * senders. instance creates the shared director and its session manager on first use.
 * registerSender builds and configures a sender for a known id, and the typed getters look one up
 * and cast it. connect, disConnect and the sink setters act on whichever senders are registered at
 * that moment.
 */
package com.iflytek.online.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MsgDirector {


    /**
     * Service ids double as sender opcodes; the typed getters expect an IMSender for 0 and a
     * MeetSender for the others.
     */
    public static final int IM_SERVICE_ID = 0;
    public static final int MEET_SERVICE_ID = 1;
    public static final int MIRCO_SERVICE_ID = 2;
    public static final int ONCLASSWORK_SERVICE_ID = 3;

    public interface ITrafficListener{
        public void onFinish(int count,String uid);
    }

    public static final String TRAFFIC_OK_MSG = "OK";

    private static MsgDirector sMsgService = null;

    private SessionManager mSessionManager = null;

    private	List<WebsocketControl.IMsgSender>	mList = new ArrayList<WebsocketControl.IMsgSender>();

    protected MsgDirector(){
        mSessionManager = new SessionManager();
    }
    /**
     * Created on the first call, then the same object is returned.
     */
    public static MsgDirector instance(){
        if ( sMsgService == null)
            sMsgService = new MsgDirector();
        return sMsgService;
    }

    public SessionManager getSessionManager(){
        return mSessionManager;
    }

    /**
     * Adds nothing if a sender with this opcode exists or the opcode is unknown. Meet and
     * classwork senders get class prefix m_ and the micro sender none, and only classwork also
     * prefixes user ids with m_.
     */
    public void registerSender(Context cxt, int opcode){
        if ( existSender(opcode) == false){
            WebsocketControl.IMsgSender sender = null;
            switch(opcode){
                case IM_SERVICE_ID:
                    sender = new IMSender(cxt, opcode);
                    break;
                case MEET_SERVICE_ID:
                    sender = new MeetSender(cxt, opcode);
                    sender.setClassPrefix("m_",true);
                    sender.setUserIdPerfix("");
                    break;
                case MIRCO_SERVICE_ID:
                    sender = new MeetSender(cxt, opcode);
                    sender.setClassPrefix("",false);
                    sender.setUserIdPerfix("");
                    break;
                case ONCLASSWORK_SERVICE_ID:
                    sender = new MeetSender(cxt, opcode);
                    sender.setClassPrefix("m_", true);
                    sender.setUserIdPerfix("m_");
                    break;
            }
            if (sender != null)
                mList.add(sender);
        }
    }

    public void removeSender(int opcode){
        // Walks backwards so that removing an entry does not skip the one after it.
        for ( int i = mList.size() - 1;i >= 0;--i){
            if (mList.get(i).getOpCode() == opcode){
                mList.remove(i);
            }
        }
    }

    private boolean existSender(int opcode){
        for ( WebsocketControl.IMsgSender sender : mList){
            if ( sender.getOpCode() == opcode)
                return true;
        }
        return false;
    }

    /**
     * Returns the first sender with this opcode, or null.
     */
    public WebsocketControl.IMsgSender findSender(int opcode){
        for (WebsocketControl.IMsgSender sender : mList){
            if ( sender.getOpCode() == opcode)
                return sender;
        }
        return null;
    }

    public void connect(WebsocketControl.ISubcribeCallBack callback){
        for ( WebsocketControl.IMsgSender sender : mList){
            sender.connect(callback);
        }
    }

    public void disConnect(){
        for ( WebsocketControl.IMsgSender sender : mList){
            sender.disConnect();
        }
    }

    /**
     * Every sender is disconnected before the list is emptied.
     */
    public void unRegister(){
        disConnect();
        mList.clear();
    }

    /**
     * Ignored when no sender with this opcode is registered.
     */
    public void setReceiver_Sink(int opcode, MeetReceiver.IReceiver_Sink receive){
        WebsocketControl.IMsgSender sender = findSender(opcode);
        if ( sender != null) {
            sender.setReceiver_Sink(receive);
        }
    }

    public void setReceiverMsg_Sink(int opcode, MeetReceiver.IReceiverMsg_Sink receive){
        WebsocketControl.IMsgSender sender = findSender(opcode);
        if ( sender != null) {
            sender.setReceiverMsg_Sink(receive);
        }
    }

    /**
     * Returns null when the service is not registered.
     */
    public IMSender getIMSender(){
        return (IMSender) findSender(IM_SERVICE_ID);
    }

    public MeetSender getMeetSender(){
        return (MeetSender) findSender(MEET_SERVICE_ID);
    }

    public MeetSender getMircoSender(){
        return (MeetSender) findSender(MIRCO_SERVICE_ID);
    }


    public MeetSender getHomeWorkSender(){
        return (MeetSender) findSender(ONCLASSWORK_SERVICE_ID);
    }

}
