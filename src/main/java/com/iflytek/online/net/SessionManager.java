/*
 * Tracks the participants of a websocket chat session by uid and reports changes to one registered
 * ISessionChange listener. dispatchMsg routes incoming subscribe and unsubscribe messages to
 * handlers that mark users online or offline through online() and offline(). Those two methods
 * keep mList, mUsers and mOnlineCount in step. Each user's state is a SessionInfo whose
 * UserPermission bitmask is rewritten by setUserState, setNoTalk and setHandup, which then send
 * the changed entries to the listener as one batch. set_create_id must be called before users come
 * online, because online() compares each uid with mCreaterId at that moment to set the creator
 * flag.
 */
package com.iflytek.online.net;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    /**
     * Both overloads are invoked directly from notifyChange, on whatever thread changed the state;
     * the list overload receives a batch of changed entries.
     */
    public interface ISessionChange {
        void onSessionChange(SessionInfo info);
        void onSessionChange(List<SessionInfo> infos);
    }

    /**
     * A non-static inner class, so instances exist only through a SessionManager; the manager
     * writes the fields directly instead of going through setters.
     */
    public class SessionInfo {
        protected String name = "";
        protected String uid = "";
        protected String role = "";
        protected String session_id = "";
        /**
         * Bitmask of UserPermission values; for example 6 (binary 0110) means ONLINE and SPEAKER.
         */
        protected int mFlags = 0;
        protected String imei_id = "";

        public String get_name() {return name;}
        public String get_uid() {return uid;}
        public String get_session_id() {return session_id;}
        public String get_role() {return role;}
        public String get_imei_id() {return imei_id;}

        public boolean is_presenter() {return (mFlags & UserPermission.HOST) != 0;}

        public boolean is_creater() {return (mFlags & UserPermission.OWNER) != 0;}
        public boolean is_speecher() {return (mFlags & UserPermission.SPEAKER) != 0;}
        public boolean is_online() {return (mFlags & UserPermission.ONLINE) != 0;}
        public boolean is_notalk() {return (mFlags & UserPermission.NOTALK) != 0;}
        public boolean is_handup() {return (mFlags & UserPermission.HANDSUP) != 0;}
        public boolean is_initSpeecher() {return (mFlags & UserPermission.INITSPEECHER)!=0;}

        public int get_flags() {return mFlags;}
        /**
         * Replaces every bit except OWNER and ONLINE, which are kept from the current value, so
         * callers passing flags cannot change creator or presence state. Example: current 0011
         * (OWNER|ONLINE) and flags 0100 give 0100 | 0011 = 0111; flags 0001 on current 0000 give
         * 0000.
         */
        public void set_flags(int flags) {mFlags = (flags & ~(UserPermission.OWNER | UserPermission.ONLINE))|(mFlags & (UserPermission.OWNER | UserPermission.ONLINE));}
        public void set_creator(boolean value) {if (value) mFlags |= UserPermission.OWNER; else mFlags &= ~UserPermission.OWNER;}
        public void set_online(boolean value) {if (value) mFlags |= UserPermission.ONLINE; else mFlags &= ~UserPermission.ONLINE;}
        public void set_no_talk(boolean value) {if (value) mFlags |= UserPermission.NOTALK; else mFlags &= ~UserPermission.NOTALK;}
        public void set_handup(boolean value) {if (value) mFlags |= UserPermission.HANDSUP; else mFlags &= ~UserPermission.HANDSUP;}
        public void set_speaker(boolean value){if(value) mFlags |= UserPermission.SPEAKER;else mFlags &= ~UserPermission.SPEAKER;}
        public void set_initSpeecher(boolean value){if (value) mFlags |= UserPermission.INITSPEECHER; else mFlags &= ~UserPermission.INITSPEECHER;}
        @Override
        public boolean equals(Object o) {
            if (! (o instanceof SessionInfo)) return false;
            return ((SessionInfo)o).get_uid().equalsIgnoreCase(get_uid());
        }

        /**
         * Role strings are compared case-sensitively, so a role of "Teacher" counts as neither
         * teacher nor student.
         */
        public boolean is_teacher() {return "teacher".equals(role);}
        public boolean is_student() {return "student".equals(role);}
    }

    public class UserPermission {
        /// bit0
        public static final int OWNER = 1 << 0;
        /// bit1
        public static final int ONLINE = 1 << 1;
        /// bit2
        public static final int SPEAKER = 1 << 2;
        /// bit3
        public static final int HOST = 1 << 3;
        /// bit4
        public static final int NOTALK = 1 << 4;
        /// bit5
        public static final int HANDSUP = 1 << 5;
        /// bit6
        public static final int INITSPEECHER = 1 << 6;
    }

    /**
     * Every known user in arrival order, offline ones included; it holds the same SessionInfo
     * objects as mUsers.
     */
    private List<SessionInfo> mList = new ArrayList<SessionInfo>(200);
    /**
     * Scratch list reused for batch notifications and cleared at the start of each batch, so
     * listeners receive the same list object every time and its contents change on the next batch.
     */
    private List<SessionInfo> mNotifyList = new ArrayList<SessionInfo>(10);
    /**
     * The local user's entry, looked up at the end of each chat.onsubscribe.
     */
    private SessionInfo mUserInfo = null;
    private SessionInfo mCreater = null;

    /**
     * Keyed by the exact uid string, so lookups are case-sensitive even though SessionInfo.equals
     * is not.
     */
    private Map<String, SessionInfo> mUsers = new HashMap<String, SessionInfo>();
    /**
     * Teacher entries seen in the most recent chat.onsubscribe snapshot; isUniqueTeacher reads its
     * size.
     */
    private Map<String, SessionInfo> mTeachers = new HashMap<String, SessionInfo>();
    private ISessionChange mSessionChange = null;
    private String mCreaterId = "";
    /**
     * Raised by online(), lowered by offline(), and reset to zero only by closeConnection.
     */
    private int mOnlineCount = 0;
    /**
     * Set when the snapshot holds the local uid with a different device id.
     */
    private boolean mLogined = false;

    protected SessionManager() {
    }

    public void setTrafficListener(ISessionChange value) {
        mSessionChange = value;
    }

    public void set_create_id(String value) {mCreaterId = value;}
    /**
     * Returns the creator entry's uid once an online user has been flagged as creator, and the
     * configured id before that.
     */
    public String get_creater_id() {return mCreater != null ? mCreater.get_uid() : mCreaterId;}
    public List<SessionInfo> get_users() {return mList;}

    /**
     * Marks everyone offline and notifies before clearing. The listener receives mList itself, so
     * any reference it keeps is empty afterwards. mCreater, mUserInfo and mTeachers are left as
     * they are.
     */
    public void closeConnection() {
        for(SessionInfo userInfo : mList) userInfo.set_online(false);
        notifyChange(mList);
        mList.clear();
        mUsers.clear();
        mOnlineCount = 0;
    }

    /**
     * Creates or refreshes the entry for uid and returns it; an empty uid returns null. An
     * existing entry is overwritten only when it has no device id yet or has the same one as the
     * incoming call. Otherwise the entry is returned unchanged and nothing is notified. Example:
     * an offline entry with imei "A" and an incoming imei "B" leave both the count and the fields
     * untouched.
     */
    private SessionInfo online(String uid, String name, String session_id, String role, String imei_id, boolean notify_ready) {
        if (TextUtils.isEmpty(uid)) return null;
        // A malformed percent escape leaves the name as it came, through the fallback in
        // getURLDecode.
        name = getURLDecode(name);
        SessionInfo userInfo = mUsers.get(uid);
        if (userInfo == null) {
            userInfo = new SessionInfo();
            mUsers.put(uid, userInfo);
            ManageLog.A("SessionManager", "add session name = " + name + ", uid = " + uid + ",sid = " + session_id + ",isSpeecher = " + userInfo.is_speecher()
                            + ", isHandup = " + userInfo.is_handup() + ", isOnline = " + userInfo.is_online() + ", isInitSpeecher = " + userInfo.is_initSpeecher());
            mList.add(userInfo);
            // A new entry always passes the device check below, because its imei_id starts empty,
            // so counting it as online here matches the set_online(true) that follows.
            mOnlineCount++;
        }else if(!userInfo.is_online() && (TextUtils.isEmpty(userInfo.get_imei_id()) || userInfo.get_imei_id().equals(imei_id))){//更新在线离线
            mOnlineCount++;
        }
        if (TextUtils.isEmpty(userInfo.get_imei_id()) || userInfo.get_imei_id().equals(imei_id)) {
            userInfo.uid = uid;
            userInfo.role = role;
            userInfo.session_id = session_id;
            userInfo.imei_id = imei_id;
            if (!TextUtils.isEmpty(name)) userInfo.name = name;
            // The creator flag is recomputed on every refresh, so it follows the current value of
            // mCreaterId.
            userInfo.set_creator(mCreaterId.equals(uid));
            userInfo.set_online(true);
            if (userInfo.is_creater()) {
                mCreater = userInfo;
            }
            // Snapshot processing passes false, so the listener gets one batch there instead of a
            // call per user.
            if (notify_ready) notifyChange(userInfo);
        }
        return userInfo;
    }

    /**
     * Acts only when the session id matches the stored one, ignoring case. An unsubscribe from an
     * older session is ignored once a newer online() has replaced session_id.
     */
    private void offline(String uid, String name, String session_id) {
        SessionInfo userInfo = mUsers.get(uid);
        ManageLog.A("offline", "session name = " + name + ", uid = " + uid  + ",sessionid = " + session_id);
        if (userInfo != null && session_id.equalsIgnoreCase(userInfo.get_session_id())) {
            userInfo.set_online(false);
            mOnlineCount--;
            notifyChange(userInfo);
        }
    }

    /**
     * Applies flags through set_flags, so OWNER and ONLINE are kept; an unknown uid is ignored and
     * nothing is notified.
     */
    public void set_presenter(String uid, int flags) {
        SessionInfo userInfo = mUsers.get(uid);
        if (userInfo != null) {
            userInfo.set_flags(flags);
        }
    }

    public int getOnlineCount() {
        return mOnlineCount;
    }

    /**
     * Returns true when the method name was handled here, and false so the caller can route the
     * message elsewhere.
     */
    public boolean dispatchMsg(WebsocketControl.IMsgSender sender, Param msg) {
        String method = msg.getMethod();
        boolean bHandle = true;
        if (method.equals("chat.onsubscribe")) {
            processSubscribe(sender, msg);
        } else if (method.equals("ns.onsubscribe")) {
            processNsSubscribe(msg, true);
        } else if (method.equals("ns.onunsubscribe")) {
            processUnSubscribe(msg);
        } else bHandle = false;
        return bHandle;
    }

    /**
     * Handles the full participant snapshot. Positional fields are 2 for the session id, 3 for the
     * local uid, 6 for the local device id and 7 for a JSON array of users. Elements that are not
     * objects are skipped. A parse error stops the loop, but the entries already processed stay
     * and the batch is still sent.
     */
    private void processSubscribe(WebsocketControl.IMsgSender sender, Param msg) {
        String sessionid = msg.getString(2);
        sender.setSessionId(sessionid);
        String uid = msg.getString(3);
        String melid = msg.getString(6);
        String data = msg.getString(7);
        ManageLog.A("ws","proSubscribe uid = " + uid + ", melid = " + melid + ", data = " + data + ",param = " + msg.toString());
        // Resetting these three before parsing makes mLogined, mTeachers and the batch reflect
        // only this snapshot.
        mNotifyList.clear();
        mLogined = false;
        mTeachers.clear();
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                if (o instanceof JSONObject) {

                    String uid_temp = ((JSONObject)o).optString("uid");
                    String name = ((JSONObject)o).optString("name");
                    String role = ((JSONObject)o).optString("role");
                    String imei_id = ((JSONObject)o).optString("meiid");
                    // The uid match ignores case; the local user appearing with another device id
                    // marks a login elsewhere.
                    if(uid_temp.equalsIgnoreCase(uid) && !imei_id.equalsIgnoreCase(melid)) mLogined = true;
                    SessionInfo info = online(uid_temp, name, ((JSONObject)o).optString("sid"), role, imei_id, false);
                    if (info != null && info.is_teacher()) onTeacherSessionChange(info);
                    // The entry is added to the batch even when online() left it untouched because
                    // of a differing device id.
                    if(info != null) mNotifyList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Exact-uid lookup; it is null when the local uid was neither in the snapshot nor known
        // before.
        mUserInfo = mUsers.get(uid);
        notifyChange(mNotifyList);
    }

    /**
     * A single user joined; fields are read from positions 2 to 6 and the listener is notified at
     * once when notifyChange is true.
     */
    private void processNsSubscribe(Param msg, boolean notifyChange) {
        String sessionid = msg.getString(2);
        String uid = msg.getString(3);
        String nickname = msg.getString(4);
        String role = msg.getString(5);
        String melid = msg.getString(6);
        online(uid, nickname, sessionid, role, melid, notifyChange);
        ManageLog.A("ws", "proNsSubscribe uid = " + uid + ", name = " + nickname + ",role = " + role + ",sessionId = " + sessionid);
    }

    /**
     * Unsubscribe messages carry their fields one position earlier than subscribe messages. An
     * unsubscribe for the local user's own uid is not applied, so the local entry stays online.
     */
    private void processUnSubscribe(Param msg) {
        String session_id = msg.getString(1);
        String uid = msg.getString(2);
        String name = msg.getString(3);
        if (getSession() != null && uid.equals(getSession().get_uid())) {

        } else {
            offline(uid, name, session_id);
            ManageLog.A("ws", " processUnSubscribe uid: " + uid + ", name: " + name + ", sessionId: " + session_id);
        }
    }

    private void onTeacherSessionChange(SessionInfo info) {
        mTeachers.put(info.get_uid(), info);
    }

    /**
     * True when the latest snapshot held zero or one teacher.
     */
    public boolean isUniqueTeacher() {
        return mTeachers.size() <= 1;
    }
    public SessionInfo getSession() {
        return mUserInfo;
    }

    /**
     * Drops every teacher entry from mList and mUsers. The i-- compensates for remove(i) shifting
     * later items down. Example: [T, T, S] removes index 0, revisits index 0, removes again, then
     * keeps S.
     */
    public void resetStatus() {
        mTeachers.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).is_teacher()) {
                try {
                    mUsers.remove(mList.get(i).get_uid());
                } catch (Exception err) {
                }
                mList.remove(i);
                i--;
            }
        }
    }

    public SessionInfo getCreator() {return mCreater;}
    /**
     * The uid "all" targets every entry. Teachers keep their no-talk bit but are still included in
     * the notified batch.
     */
    public void setNoTalk(boolean no_talk, String uid) {
        mNotifyList.clear();
        for (SessionInfo si : mList) {
            if("all".equals(uid) || si.get_uid().equals(uid)){
                if(!"teacher".equals(si.role)) {
                    si.set_no_talk(no_talk);
                }
                mNotifyList.add(si);
            }
        }
        notifyChange(mNotifyList);
    }

    /**
     * The parameter named no_talk carries the hand-up value here; teachers are not excluded.
     */
    public void setHandup(boolean no_talk, String uid) {
        mNotifyList.clear();
        for (SessionInfo si : mList) {
            if("all".equals(uid) || si.get_uid().equals(uid)) {
                si.set_handup(no_talk);
                mNotifyList.add(si);
            }
        }
        notifyChange(mNotifyList);
    }

    /**
     * Known entries get set_flags, which keeps ONLINE and OWNER. An unknown uid gets an offline
     * placeholder entry. A later online() for that uid refreshes the placeholder, and because its
     * imei_id is empty it counts as coming online.
     */
    public void setUserState(String uid, String userName, int flags) {
        mNotifyList.clear();
        boolean exist = false;
        for (SessionInfo si : mList) {
            if ("all".equals(uid) || si.get_uid().equals(uid)) {
                exist = true;
                si.set_flags(flags);
                mNotifyList.add(si);
            }
        }
        if (!exist) {
            SessionInfo si = new SessionInfo();
            si.uid = uid;
            si.name = userName;
            si.set_online(false);
            si.set_flags(flags);
            mUsers.put(uid, si);
            mList.add(si);
            mNotifyList.add(si);
        }
        notifyChange(mNotifyList);
    }

    /**
     * True when no other device is logged in with the local uid and the snapshot held at most one
     * teacher.
     */
    public boolean checkLogin() {return !mLogined && isUniqueTeacher();}

    public void notifyChange(SessionInfo value){
        if(mSessionChange != null) mSessionChange.onSessionChange(value);
    }

    public void notifyChange(List<SessionInfo> value) {
        if(mSessionChange != null) mSessionChange.onSessionChange(value);
    }
    /**
     * Form decoding, so "+" becomes a space. Returns "" if UTF-8 is unsupported and the input
     * unchanged when it contains a malformed escape.
     */
    public static String getURLDecode(String str) {
        String decodeUtf8 = "";
        try {
            decodeUtf8 = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            decodeUtf8 = str;
        }
        return decodeUtf8;
    }
    /**
     * Form encoding, so spaces become "+"; returns "" if UTF-8 is unsupported.
     */
    public static String getURLEncode(String str){
        String encodeUtf8 = "";
        try {
            encodeUtf8 = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeUtf8;
    }
}
