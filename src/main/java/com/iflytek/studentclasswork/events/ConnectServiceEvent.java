/*
 * Event describing a service-connection state change, optionally with mWs_Id, mWs_Ip and a trynum
 * count; postEvent publishes the instance on the default EventBus.
 */
package com.iflytek.studentclasswork.events;

import de.greenrobot.event.EventBus;

public class ConnectServiceEvent {

    public final static int STATE_CONNECT_START = 0x1256;
    public final static int STATE_CONNECT_OUTTIME = 0x1257;
    public final static int STATE_CONNECT_SUCCESS = 0x1258;
    public final static int STATE_CONNECT_CLOSE = 0x1259;
    public final static int STATE_TRY_RE_CONNECT = 0x1260;

    public int mConnectState;
    public String mWs_Id;
    public String mWs_Ip;
    public int trynum;

    public  ConnectServiceEvent(int connectState) {
        mConnectState = connectState;
    }

    /**
     * Leaves mConnectState at 0, which matches none of the STATE_ constants.
     */
    public ConnectServiceEvent(){

    }

    /**
     * Posts this very instance to the process-wide default EventBus for its subscribers.
     */
    public void postEvent() {
        EventBus.getDefault().post(this);
    }
}
