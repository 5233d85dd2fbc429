/*
 * Receives decoded websocket messages for one sender, filters and routes them, and watches
 * heartbeat timing to trigger reconnects. dispatchMsg stamps the receive time and handles
 * subscribe acknowledgements, heartbeats, and echoed or repeated broadcasts. It then offers each
 * remaining message for synchronous handling before queueing it with a priority. A Handler drains
 * that queue on its looper thread, feeding the sink and the file downloader, and keeps polling
 * while the connection is marked open. onOpen and onClose reset per-connection state, and
 * onCallback compares the heartbeat's last send time with the last receive time.
 */
package com.iflytek.online.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.utils.KeyValuePair;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.MsgHeartBeat;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.Param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetReceiver implements  WebsocketControl.IMsgReceiver,MsgHeartBeat.IHeartBeatCallback {


    public static final String MIRCO_SYNC_DOC = "micro.syncdoc";
    public static final int MSG_RECV_PDU = 1;
    public static final int MSG_RECV_PDU_DELAY_TIME = 10;//异步派发PDU时间间隔
    public static final int MSG_RECV_PDU_NULL_DELAY_TIME = 200;//异步派发PDU时间间隔
    /**
     * Eighteen seconds: isAlive turns false after this much silence, and onCallback reconnects
     * when the last heartbeat send is more than this after the last received message.
     */
    public static final int MSG_RECV_TIME_LIMIT = 18 * 1000;//接受pdu超时时间限制

    private MeetSender mSender = null;
    private IReceiver_Sink mReceiver_Sink = null;
    private IReceiverMsg_Sink mReceiverMsg_Sink = null;
    private FileDownloader mFileDownloader = null;
    /**
     * Set only when the opened socket is the sender's current connection. The Handler drains the
     * queue only while it is true, so clearing it in onClose also ends the polling loop.
     */
    private boolean	mAliveConnection = false;
    /**
     * Pending messages, shared between the socket callbacks that fill it and the Handler that
     * drains it.
     */
    private TP_Message_Queue mTPQueue = new TP_Message_Queue();
    private Handler mHandler = null;
    /**
     * Every session id acknowledged by chat.onsubscribe on this receiver; a broadcast whose parsed
     * service id is in this set came from one of our own sessions.
     */
    private Set<String> mSessionIds = new HashSet<String>();
    /**
     * For other sessions, the highest accepted message id and the time it carried, used to
     * recognise repeats.
     */
    private Map<String,KeyValue> mPduIndexes = new HashMap<String,KeyValue>();
    private WebsocketControl.ISubcribeCallBack mSubcribeCallBack = null;
    private String mMeiId = "";
    private boolean mIsSubsCast = false;

    public static final String heartbeat_callback = "chat.heartbeat";
    public static final String onsubscribe_callback = "chat.onsubscribe";
    /**
     * Sortids of own-session messages that are still passed on, after being tagged with
     * formsenter.
     */
    private static final Set<String> mCmdFilterWhiteList = new HashSet<String>(Arrays.asList("presenter","chat.msg","openstream","open","closestream"));
    /**
     * Per sortid, the time and page index of the latest own-session message; emptied on each open.
     */
    private KeyValue mKeyValue = new KeyValue(0, 0);
    /**
     * Atomic because every received message writes it and the heartbeat callback reads it.
     */
    private AtomicLong mLastHeartTime = new AtomicLong();
    /**
     * Time the drain was last scheduled from dispatchMsg, so rescheduling happens at most once per
     * 10 ms.
     */
    private long mLastExecTime = 0;
    /**
     * Time carried in the last field of the latest sub-send or pushed message. It is sent with the
     * subscribe request on open and reset to 0 on close.
     */
    private long mLastMsgTime = 0;
    /**
     * Server time from field 9 of the subscribe acknowledgement; messages carrying an earlier time
     * are flagged as aged.
     */
    private long mLastSubscribeTime = 0;

    private int mHeartCount =0;


    public MeetReceiver(boolean issubcast){
        super();
        createHandler();
        mIsSubsCast = issubcast;
        // Starting the silence clock here keeps isAlive true until the first message is due.
        setLastHeartTime(System.currentTimeMillis());
    }

    public void setLastHeartTime(long newValue) {
        mLastHeartTime.set(newValue);
    }

    public long getLastHeartTime() {
        return mLastHeartTime.get();
    }


    protected void createHandler(){
        // A Handler built without a Looper binds to the constructing thread's looper, so draining
        // happens on that thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Skipping here while closed also stops the self-rescheduling in
                // onAsyncDispatchQueue.
                if ( mAliveConnection)
                    onAsyncDispatchQueue();
            }
        };
    }
    public void setOnFileListener(FileDownloader.IDownloadLister d){
        // Does nothing until setSender has created the downloader.
        if (mFileDownloader != null)
            mFileDownloader.setOnDownloadLister(d);
    }

    //设置订阅回调
    public void setSubscibeCallback(WebsocketControl.ISubcribeCallBack callback){
        mSubcribeCallBack = callback;
    }

    public void setMeiId(String value){
        mMeiId = value;
    }

    public int getPduSize(){
        return mTPQueue.num_of_pdu();
    }

    public void setSender(MeetSender sender){
        mSender = sender;
        // A new downloader per sender. onDispatchMsg uses it without a null check, so this must
        // run before messages are drained.
        mFileDownloader = new FileDownloader(sender);
    }

    public void setReceiver_Sink(IReceiver_Sink receive){
        mReceiver_Sink = receive;
    }

    public void setReceiverMsg_Sink(IReceiverMsg_Sink sink){
        mReceiverMsg_Sink = sink;
    }

    public FileDownloader getDownloader(){
        return mFileDownloader;
    }

    public boolean isAlive(){
        // Example: last message at 100000 ms and now 115000 gives 15000, under 18000, so alive.
        long tick = System.currentTimeMillis() - getLastHeartTime();
        return (tick < MSG_RECV_TIME_LIMIT);
    }

    public long getHeartTime(){
        long tick = System.currentTimeMillis() - getLastHeartTime();
        return tick;
    }

    /**
     * The receive time is stamped before any filtering, so heartbeats and dropped messages still
     * count as signs of life. Method-specific handling runs next, then synchronous dispatch, and
     * only unclaimed messages are queued. Each early return with a message recycles it, while
     * queued messages are not recycled here.
     */
    @Override
    public void dispatchMsg(WebsocketControl ws, Param p) {
        if (p == null){
            ManageLog.E("WS","dispatchMsg Param p is null");
            return;
        }
        String method = p.getMethod();
        if ( method.equalsIgnoreCase("chat.onupload_req"))
            ManageLog.A("WS", "recv msg: " + p.getMethod() + ", id: " + p.getString(2));
        if(mSender != null) {
            Log.i("WS", "dispatchMsg: clsId " + mSender.getClsId() + ", method:" + p.getMethod());
        }else {
        Log.e("WS","sender is null");
        }
        setLastHeartTime(System.currentTimeMillis());
        // Sub-send notifications only hand their field 2 id to the message sink and are never
        // queued.
        if ("ns.onsubsend".equalsIgnoreCase(method)) {
            processNsSubsend(mSender, p);
            p.recycle();
            return;
        }
        if (method.equals("chat.onsub_send")) {
            // processSubSend returns false for echoes and repeats that are dropped.
            if (!processSubSend(mSender, p)) {
                p.recycle();
                return;
            }
        }else if ("chat.onsubscribe".equalsIgnoreCase(method)) {
            // The acknowledgement marks the sender subscribed and records its session id, so later
            // broadcasts from this session are seen as our own.
            mSender.setAlive(true);
            mSender.setConnectionState(WebsocketHelper.Connection_State.S_SUBSCRIBED);
            String id = p.getString(2);
            String data = p.getString(5);
            mLastSubscribeTime = p.getLong(9, 0);
            mSender.setSessionId(id);
            mSessionIds.add(id);
            ManageLog.A("WS", "recv msg: " + p.getMethod() + ", id: " + id + ", " + mSender.getClsId() + ", " + data);
            // The callback fires once and is then cleared, so a later acknowledgement does not
            // call it again.
            if (mSubcribeCallBack != null) {
                mSubcribeCallBack.onSuccess(mSender, p);
                mSubcribeCallBack = null;
            }
        }else if("chat.heartbeat".equalsIgnoreCase(method)){
            p.recycle();
            return;
        }

        // Messages claimed by the session manager stop here. Messages that were only passed to the
        // sink's syncDispatchMsg are still queued.
        if (syncDispatchMsg(mSender, p)) {
            p.recycle();
            return;
        }
        // Without a sink, every message gets priority 2.
        if ( mReceiver_Sink == null)
            p.SetPriority(2);
        else
            p.SetPriority(mReceiver_Sink.getPriority(p));

        mTPQueue.push_back(p);
        long currTime = System.currentTimeMillis();
        // Messages at 0 ms and 4 ms both ride the drain scheduled at 0 ms for 10 ms later, while
        // one at 12 ms replaces that pending drain.
        if (currTime - mLastExecTime >= MSG_RECV_PDU_DELAY_TIME) {
            mHandler.removeMessages(MSG_RECV_PDU);
            mHandler.sendEmptyMessageDelayed(MSG_RECV_PDU, MSG_RECV_PDU_DELAY_TIME);
            mLastExecTime = currTime;
        }
    }

    private boolean hasPerfix(){
        return mSender.getClsId().startsWith("m_");
    }

    /**
     * Returns true only when the clsId begins with m_ and the session manager handles p. The
     * sink's synchronous hook runs only when the session manager did not take p, and its outcome
     * never stops queueing.
     */
    private boolean syncDispatchMsg(WebsocketControl.IMsgSender sender, Param p){
        boolean dispatched = false;
        if (hasPerfix() && MsgDirector.instance().getSessionManager().dispatchMsg(mSender, p)) {
            ManageLog.A("WS", "recv msg: " + p.getMethod() + ", " + mSender.getClsId());
            dispatched = true;
        } else if (mReceiver_Sink != null) {
            mReceiver_Sink.syncDispatchMsg(mSender, p);
        }
        return dispatched;
    }

    /**
     * Dispatches until pop_front returns null, then polls again in 200 ms. If pop_front returns
     * the message just dispatched, that message goes back to the head and the next pass waits 400
     * ms instead.
     */
    private void onAsyncDispatchQueue(){
        Param	pre = null;
        int delay = MSG_RECV_PDU_DELAY_TIME;
        while(true){
            Param p = mTPQueue.pop_front();
            if ( p == null) {
                delay = MSG_RECV_PDU_NULL_DELAY_TIME;
                break;
            }
            if ( p == pre) {
                //防止阻塞，将数据加到头部重排
                mTPQueue.push_front(p);
                delay = MSG_RECV_PDU_NULL_DELAY_TIME * 2;
                break;
            }
            onDispatchMsg(p);
            pre = p;
        }
        // Always reschedules, so polling continues for as long as handleMessage finds the
        // connection open.
        mHandler.removeMessages(MSG_RECV_PDU);
        mHandler.sendEmptyMessageDelayed(MSG_RECV_PDU, delay);
    }

    /**
     * The downloader sees each drained message only while it has a listener.
     */
    public void onDispatchMsg(Param p){
        if ( mReceiver_Sink != null)
            mReceiver_Sink.asyncDispatchMsg(mSender,p);
        if ( mFileDownloader.getOnDownloadLister() != null)
            mFileDownloader.Execute(p);
    }

    /**
     * Sets the aged flag before queueing; front placement puts the message ahead of those already
     * pending.
     */
    public void pushPdu(Param pdu, boolean front) {
        setAgePdu(pdu);
        if (front)
            mTPQueue.push_front(pdu);
        else
            mTPQueue.push_back(pdu);
    }

    private void setAgePdu(Param pdu) {
        pdu.getString(1);
        // The time comes from the last field, defaulting to 0. Example: a subscribe time of 5000
        // and a message time of 4000 flag the message as aged, while 6000 does not.
        mLastMsgTime = pdu.getLong(pdu.getSize() - 1, 0);
        pdu.setAgePdu(mLastSubscribeTime > mLastMsgTime);
    }

    @Override
    public void onOpen(WebsocketControl ws) {
        ManageLog.A("WS", "---------->open ws: " + mSender.getClsId() + ", " + mTPQueue.num_of_pdu());
        mSender.setAlive(true);
        // Each connection starts with no per-sortid record.
        mKeyValue.clear();
        setLastHeartTime(System.currentTimeMillis());
        //发送订阅透传
        mSender.sendSubScribeBytes(mMeiId, mIsSubsCast, mLastMsgTime);
        if( mSender.getUserRole().equals("teacher")){
            mSender.sendStartContent();
        }
        // A socket that is no longer the sender's current connection only updates the state above.
        if ( mSender.getConnection() == ws) {
            mAliveConnection = true;
            if ( mReceiver_Sink != null){
                mReceiver_Sink.onOpen(mSender);
            }
        }
    }

    @Override
    public void onClose(WebsocketControl ws) {
        // The queue is closed whichever socket closed.
        mTPQueue.close();
        ManageLog.A("WS","<----------close ws: "+mSender.getClsId());
        if ( mSender.getConnection() == ws) {
            Log.i("WebSocket","setAlive =false 执行");
            mSender.setAlive(false);
            notifyCloseWS();
            if ( mReceiver_Sink != null) {
                // A connection that never opened as the current one is reported as a failure
                // rather than a close.
                if ( mAliveConnection)
                    mReceiver_Sink.onClose(mSender);
                else
                    mReceiver_Sink.onFail(mSender);
            }
            mAliveConnection = false;
        }
        mLastMsgTime = 0;
    }

    private void processNsSubsend(WebsocketControl.IMsgSender sender, Param p){
        String msg_id = p.getString(2);
        if (mReceiverMsg_Sink != null){
            mReceiverMsg_Sink.onReceiveMsg(msg_id);
        }
    }

    /**
     * Re-parses field 3, adds formsenter true and writes the JSON back, marking the message as
     * coming from our own session.
     */
    private void refactePdu(Param p) {
        String data = p.getString(3);
        JSONObject json = p.getJson(data);
        try {
            json.put("formsenter", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        p.resetParam(3, json.toString());
    }

    /**
     * Decides whether a sub-send broadcast continues. Messages without a parseable session id
     * pass. Own-session messages are dropped unless their sortid is whitelisted, and their time
     * and index are recorded either way. Other sessions' messages pass when their id beats the
     * recorded one; repeats pass only for openstream, closestream and chat.msg.
     */
    private boolean processSubSend(WebsocketControl.IMsgSender sender, Param p){
        boolean isok = true;
        String msg_id = p.getString(1);
        // Also updates mLastMsgTime, which the session checks below compare against.
        setAgePdu(p);
        String sessionId = WebsocketControl.parseServiceId(msg_id);
        if( !TextUtils.isEmpty(sessionId)){
            if (mSessionIds.contains(sessionId)){
                String data = p.getString(3);
                JSONObject json = p.getJson(data);
                // Own-session messages are dropped by default, including those whose field 3 is
                // not JSON.
                isok = false;
                if (json != null){
                    String sortid = json.optString("sortid","");
                    int index = getJsonIndex(sortid,json);
                    if (mCmdFilterWhiteList.contains(sortid)) {
                        refactePdu(p);
                        isok = true;
                    }
                    mKeyValue.push(sortid, mLastMsgTime, index);
                }
            }
            else {
                int imsgId = WebsocketControl.parseMessageId(msg_id);
                // Example: a record of id 5 at time 1000 and a new id 4 at time 900 give 4 > 5
                // false, so it is a repeat. The same id 4 at time 1200 finds the record older,
                // gets -1, is accepted and overwrites the record.
                if(imsgId > getLastMessageId(sessionId, mLastMsgTime)){
                    if (mPduIndexes.containsKey(sessionId)){
                        KeyValue keyValue = mPduIndexes.get(sessionId);
                        keyValue.msgId = imsgId;
                        keyValue.lastTime = mLastMsgTime;
                    }
                    else {
                        KeyValue keyValue = new KeyValue(imsgId,mLastMsgTime);
                        mPduIndexes.put(sessionId, keyValue);
                    }
                }
                else{
                    String data = p.getString(3);
                    JSONObject json = p.getJson(data);
                    if (json != null){
                        String sortid = json.optString("sortid","");
                        if ("openstream".equals(sortid) || "closestream".equals(sortid) || "chat.msg".equals(sortid) ) {
                            // Returns true at once, leaving the session record unchanged.
                            return true;
                        }
                    }
                    isok = false;
                }
            }
        }

        return isok;
    }

    /**
     * Returns -1 when the session has no record or its record is older than time, so any
     * non-negative id then counts as new.
     */
    private int getLastMessageId(String sessionId, long time){
        int lastId = -1;
        if (mPduIndexes.containsKey(sessionId)){
            KeyValue key = mPduIndexes.get(sessionId);
            if ( key.lastTime >= time)
                lastId = key.msgId;
            return lastId;
        }
        return lastId;
    }

    /**
     * Returns -1 when nothing is recorded for sortid or the recorded index differs.
     */
    public long getLastMsgTime(String sortid,int index){
        if ( mKeyValue.msgTimes.containsKey(sortid)) {
            return mKeyValue.getTime(sortid, index);
        }
        return -1;
    }

    public long getLastMsgTime(){
        return mLastMsgTime;
    }

    /**
     * Only image messages carry an index, their page number; every other sortid uses 0.
     */
    private int getJsonIndex(String sortid,JSONObject json){
        int index = 0;
        if ("image".equals(sortid)){
            index = json.optInt("page", 0);
        }
        return index;
    }

    @Override
    public void onCallback(MsgHeartBeat heart) {
        long heartTime = getLastHeartTime();
        long timeTick = heart.getLastSendTime() - heartTime;
        if ( (heart.getLastSendTime() > 0) && (heartTime > 0) && ((timeTick) > MSG_RECV_TIME_LIMIT)){
            Context cxt = mSender.getContext();
            // The reconnect runs only when the sender's context is an Activity, posted to its UI
            // thread; otherwise only the log line below is written.
            if (cxt instanceof Activity){
                ((Activity)cxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ManageLog.A("WS", "HeartTimeOUT reConnect, cid: " + heart.getClsId() + ", uid: " + heart.getUId()+",outtime="+timeTick+
                                ", send_time: " + heart.getLastSendTime() + ", recv_time: " + heartTime);
                        notifyReconnect();
                        // Reuses the pending subscribe callback, which is null if the last
                        // subscribe succeeded and no new one was set.
                        mSender.reConnect(mSender.WS_URL, mSubcribeCallBack);
                    }
                });
            }
            ManageLog.A("WS","onCallback, reConnect, cid: "+heart.getClsId()+", uid: " + heart.getUId() + ", send_time: " + heart.getLastSendTime()+", recv_time: " + heartTime+", tm: " + timeTick);
        }else{
            // Logs on calls 0, 10, 20 and so on.
            if( mHeartCount % 10 == 0) ManageLog.A("WS", "onCallback, sendHeartBeat, cid: " + heart.getClsId() + ", uid: " + heart.getUId());
            mHeartCount ++;
        }
    }

    protected void notifyReconnect(){
        if ( mSender != null)
            mSender.notifyReconnect();
    }

    protected void notifyCloseWS(){
        if ( mSender != null)
            mSender.notifyCloseWS();
    }

    public void clearTPQueue(String sortid, String data, String content){
        // The count taken before clearing gives the number removed for the log.
        int num = mTPQueue.num_of_pdu();
        mTPQueue.clearQueue(sortid,data,content);
        ManageLog.A("WS", "clearTPQueue, sortid: " + sortid
                +", key: " + data
                +", id: " + content
                +", clear num_of_pdu: " + (num - mTPQueue.num_of_pdu()));
    }

    /**
     * Callbacks the receiver's owner supplies: synchronous and queued delivery, connection events,
     * and a priority for each queued message.
     */
    public interface IReceiver_Sink {
        public void asyncDispatchMsg(WebsocketControl.IMsgSender sender, Param p);
        public void syncDispatchMsg(WebsocketControl.IMsgSender sender, Param p);
        public void onOpen(WebsocketControl.IMsgSender sender);
        public void onClose(WebsocketControl.IMsgSender sender);
        public void onFail(WebsocketControl.IMsgSender sender);
        public void notifySendUploadReq(String sortid,String key,String value);
        public int getPriority(Param p);
    }

    public interface IReceiverMsg_Sink {
        public void onReceiveMsg(String message);
    }


    /**
     * Serves two roles. In mPduIndexes, msgId and lastTime track one remote session. In mKeyValue,
     * msgTimes holds per sortid the latest message time as key and its index as value.
     */
    class KeyValue{
        protected int msgId = 0;
        protected long lastTime = 0;
        protected Map<String,KeyValuePair<Long,Integer>> msgTimes ;

        public KeyValue(int id,long tm){
            msgTimes = new HashMap<String,KeyValuePair<Long,Integer>>();
            msgId = id;
            lastTime = tm;
        }

        /**
         * Overwrites any previous entry for key, so only the latest time and index are kept.
         */
        public void push(String key,long value,int index){
            if (msgTimes.containsKey(key)){
                KeyValuePair<Long,Integer> k = msgTimes.get(key);
                k.setKey(value);
                k.setValue(index);
            }else{
                KeyValuePair<Long,Integer> k = new KeyValuePair<Long,Integer>();
                k.setKey(value);
                k.setValue(index);
                msgTimes.put(key, k);
            }
        }

        public void clear(){
            msgId = 0;
            lastTime = 0;
            msgTimes.clear();
        }

        /**
         * Example: after push("image", 3000, 2), getTime("image", 2) is 3000 and getTime("image",
         * 1) is -1.
         */
        public long getTime(String key,int index){
            long time = -1;
            if (msgTimes.containsKey(key)){
                KeyValuePair<Long,Integer> k = msgTimes.get(key);
                if (k.getValue() == index){
                    time = k.getKey();
                }
            }
            return time;
        }
    }

}
