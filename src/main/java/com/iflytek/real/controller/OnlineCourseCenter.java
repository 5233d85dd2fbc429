/*
 * Holds the client-side state of one live class: the logged-in user, the teacher, the meeting, the
 * online participants and the mic and camera flags. It also relays class events to registered
 * listeners. load() installs a traffic listener on the session manager, so each later session
 * change first rebuilds the participant lists through loadSession() and is then forwarded to every
 * IOnlineCourseCallback. Outgoing actions such as chat, hand-up, lock screen and mic prohibition
 * are handed straight to the director's meeting connection handler. requestOnlineCourse() must
 * supply a meeting before methods that read it, such as isOnlineCourseGoing().
 */
package com.iflytek.real.controller;

import android.content.Context;
import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.online.net.SessionManager.ISessionChange;
import com.iflytek.online.net.SessionManager.SessionInfo;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.model.MessageInfo;
import com.iflytek.real.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OnlineCourseCenter {

    /**
     * Two channels, matching the two indices getChannelIndex() can return: 0 for the teacher or a
     * null session, 1 for a student.
     */
    public static final int CHANNEL_NUM = 2;

    /**
     * isEmpty() reports the negation of this flag, and requestOnlineCourse() clears it whenever a
     * new course is requested.
     */
    private boolean mIsWebLoaded = false;
    private boolean mIsMicProhibit = false;//是否禁麦
    /**是否打开摄像头*/
    private boolean mIsOpenCamera = false;// 是否打开摄像头
    /**是否正在发送语音流*/
    private boolean mPendingSendAudio = false;

    /**课程信息*/
    private MeetInfo mMeetInfo = null;
    /**登陆用户信息*/
    private UserInfo mLoginUser = null;
    /**老师信息*/
    private UserInfo mTeacher = null;
    /*** 存放课堂学生的列表，key为uid,value为用户信息*/
    private Map<String, UserInfo> mUserList = new TreeMap<String, UserInfo>();
    /**课堂签到学生列表，usersession集合*/
    private List<SessionInfo> mSessions = new ArrayList<SessionInfo>();

    /**
     * Maps uid to session for online students and teachers only, and is rebuilt together with
     * mSessions by loadSession(); getTeacher() and setmMsgSessionInfo() look sessions up here.
     */
    private Map<String,SessionInfo> mSessMap = new TreeMap<String,SessionInfo>();
    
    /**
     * In-memory unread count, kept apart from the persisted count written by saveNewMessageNum().
     */
    private int mNewMsgCount = 0;
    private Context mContext = null;
    private Handler mHandler = null;

    /**发送消息的session*/
    private SessionInfo mMsgSessionInfo = null;
    /***直播课堂webtrc语音流media svc id*/
    private String mMediaSvcIP = "";
    private int mMediaPort = 0;

    /**最近一次收到聊天消息的时间*/
    private long mLastMessageTime = 0;

    /**
     * load() installs this listener. For both single and batch notifications it rebuilds mSessions
     * and mSessMap first, so that callbacks reading getSessions() see the updated list, and then
     * forwards the same argument unchanged.
     */
    private ISessionChange mUserTraffic = new ISessionChange() {
        @Override
        public void onSessionChange(SessionInfo s) {
            loadSession();
            callSessionChange(s);
        }

        @Override
        public void onSessionChange(List<SessionInfo> ss) {
            loadSession();
            callSessionChange(ss);
        }
    };

    /**
     * Created in the constructor so registerCallback() works at any time; listeners run in
     * registration order, and registering the same one twice makes it fire twice.
     */
    private List<IOnlineCourseCallback> mCallbacks = null;
    /**
     * Only one call-over listener is held at a time, so a new registration replaces the previous
     * one.
     */
    private IOnCallOverCallback mCallback = null;

    public OnlineCourseCenter() {
        mCallbacks = new ArrayList<IOnlineCourseCallback>();
    }

    public int getNewMsgCount() {
        return this.mNewMsgCount;
    }

    public void setNewMsgCount(int num) {
        this.mNewMsgCount = num;
    }

    public void registerCallback(IOnlineCourseCallback c) {
        mCallbacks.add(c);
    }

    public void removeCallback(IOnlineCourseCallback c) {
        mCallbacks.remove(c);
    }

    public void registerCallOverCallback(IOnCallOverCallback c) {
        this.mCallback = c;
    }

    public void removeCallOverCallback(IOnCallOverCallback c) {
        // The listener is cleared only when null or the current listener is passed, so removing an
        // older, different listener leaves the newer registration in place.
        if (c == null || c == this.mCallback) {
            this.mCallback = null;
        }
    }

    public void clearCallback() {
        mCallbacks.clear();
    }

    /**
     * Requires a current user, because its uid is read right away; the per-user directory under
     * USER_DB_PATH is created on first use and left alone if it already exists.
     */
    public void load() {
        loadSession();
        mLoginUser = MircoGlobalVariables.getCurrentUser();
        File f = new File(Constant.USER_DB_PATH + mLoginUser.getUid());
        if (!f.exists()) {
            f.mkdirs();
        }
        RealTimeDirector.getDirector().getSessionManager().setTrafficListener(mUserTraffic);
    }

    public boolean isCurrentUserOfTeacher() {
        // Returns false when no teacher can be found or no user is logged in; otherwise it
        // compares uids, so a teacher logged in on another device still matches.
        return !(getTeacher() == null || mLoginUser == null)
                && getTeacher().getUid().equals(mLoginUser.getUid());
    }

    public boolean isEmpty() {
        return !mIsWebLoaded;
    }

    public UserInfo getLogin() {
        return this.mLoginUser;
    }

    // 获取禁麦状态
    public boolean getMicMode() {
        return this.mIsMicProhibit;
    }

    public boolean ismIsOpenCamera() {
        return mIsOpenCamera;
    }

    public void setmIsOpenCamera(boolean mIsOpenCamera) {
        this.mIsOpenCamera = mIsOpenCamera;
    }

    public void setMicMode(boolean mode) {
        ManageLog.A("setMicMode", "flag = " + mode);
        this.mIsMicProhibit = mode;
    }

    /**
     * Builds the teacher lazily from the session manager's user list. The loop never breaks, so
     * with several teacher sessions the last one wins. If none is found it returns null and
     * searches again on the next call. Once cached, the teacher's session is refreshed from
     * mSessMap, and the old session is kept when the teacher is not in the current online list.
     */
    public UserInfo getTeacher() {
        if (mTeacher == null) {
            List<SessionInfo> lst = RealTimeDirector.getDirector().getSessionManager().get_users();
            for (SessionInfo s : lst) {
                if (s.is_teacher()) {
                    UserInfo t = new UserInfo();
                    t.setUid(s.get_uid());
                    t.setDisplayName(s.get_name());
                    t.setUserType("0");
                    t.initAvator();
                    t.setSessionInfo(s);
                    mTeacher = t;
                }
            }
        } else {
            SessionInfo s = mSessMap.get(mTeacher.getUid());
            if (s != null) {
                mTeacher.setSessionInfo(s);
            }
        }
        return mTeacher;
    }

    /**
     * Drops the cached teacher only when the session's uid matches it, so the next getTeacher()
     * rebuilds it from fresh sessions.
     */
    public void setTeacherEmpty(SessionInfo session) {
        if (session != null && mTeacher != null) {
            if (session.get_uid().equals(mTeacher.getUid())) {
                mTeacher = null;
            }
        }
    }

    /**
     * Returns the live list that loadSession() clears and refills, so a caller holding it sees its
     * contents change on each session event.
     */
    public List<SessionInfo> getSessions() {
        return mSessions;
    }

    public int getSessionCount() {
        return mSessions.size();
    }

    public MeetInfo getOnlineMeet() {
        return this.mMeetInfo;
    }

    public boolean isOnlineCourseGoing() {
        // Any open flag other than "0" counts as in progress; mMeetInfo must already be set.
        return !mMeetInfo.getOpenFlag().equals("0");
    }

    /***
     * 重置未读消息数
     */
    public void resetNewMessageCount() {
        mNewMsgCount = 0;
    }

    /**重置老师信息*/
    public void resetTeacherInfo() {
        mTeacher = null;
    }

    public long getLastMessageTime() {
        return this.mLastMessageTime;
    }

    /**
     * 请求登陆课堂
     *
     * @param user
     */
    public void requestOnlineCourse(UserInfo user, MeetInfo mInfo) {
        // A null mInfo keeps the previous meeting, but the user map is cleared either way and is
        // refilled by the next loadSession().
        mIsWebLoaded = false;
        mUserList.clear();
        if (mInfo != null) {
            mMeetInfo = mInfo;
        }
    }


    /**
     * Inserts a teacher built from the meeting info at index 0 of the caller's list, which changes
     * that list, and then maps every entry by uid. A later entry with the same uid overwrites the
     * built teacher. Example: [A, B] becomes [T, A, B] and the map holds A, B and T.
     */
    private void loadUser(ArrayList<UserInfo> userList) {
        mUserList.clear();
        UserInfo teacher = new UserInfo();
        teacher.setUid(mMeetInfo.getTeacherId());
        teacher.setDisplayName(mMeetInfo.getTeaName());
        teacher.setUserType("0");
        teacher.initAvator();
        userList.add(0, teacher);
        for (UserInfo u : userList) {
            mUserList.put(u.getUid(), u);
        }
    }

    /**
     * Keeps only online sessions whose role is "student" or "teacher". Each hand-raised session is
     * inserted at the front, so raised hands come first in reverse scan order: A(hand up), B,
     * C(hand up) gives [C, A, B]. mUserList is not cleared, so users who left keep their entry
     * with their last session.
     */
    private void loadSession() {
        mSessions.clear();
        mSessMap.clear();
        List<SessionInfo> lst = RealTimeDirector.getDirector().getSessionManager().get_users();
        for (SessionInfo s : lst) {
            if (s.is_online()
                    && ("student".equals(s.get_role()) || "teacher".equals(s.get_role()))) {
                if (s.is_handup()) {
                    mSessions.add(0, s);
                } else {
                    mSessions.add(s);
                }
                addUser(s);
            }
        }
    }

    /**
     * An existing UserInfo is reused, keeping fields such as user type and avatar set elsewhere,
     * and only its session is replaced; new users get just a name, a uid and the session.
     */
    private void addUser(SessionInfo sesson) {
        UserInfo u = mUserList.get(sesson.get_uid());
        if (u == null) {
            u = new UserInfo();
            u.setDisplayName(sesson.get_name());
            u.setUid(sesson.get_uid());
            u.setSessionInfo(sesson);
            mUserList.put(sesson.get_uid(), u);
        } else {
            u.setSessionInfo(sesson);
        }
        mSessMap.put(sesson.get_uid(), sesson);
    }

    private void callSessionChange(SessionInfo s) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.onSessionChange(s);
        }
    }

    private void callSessionChange(List<SessionInfo> ss) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.onSessionChange(ss);
        }
    }

    public void callDeskTopShare(boolean isShare) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.onDeskTopShare(isShare);
        }
    }

    public void callStudentUnderStand(boolean flag, String uid) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.onStudentUnderStand(flag, uid);
        }
    }

    public void callLockScreen(boolean flag) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.onLockScreen(flag);
        }
    }

    /**
     * 接收开始上传开始回调
     *
     * @param upLoadTimes
     */
    public void callStartUpload(int upLoadTimes) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.callStartUpload(upLoadTimes);
        }
    }

    /**
     * 上传百分比回调
     *
     * @param persent
     */
    public void callUpdatePercent(int persent) {
        for (IOnlineCourseCallback c : mCallbacks) {
            c.callUpdatePercent(persent);
        }
    }

    public UserInfo getUser(String uid) {
        // mUserList is a TreeMap with natural ordering, so a null uid throws here rather than
        // returning null; an unknown uid returns null.
        if (!mUserList.containsKey(uid)) {
            return null;
        }
        return mUserList.get(uid);
    }

    /**
     * 发送chat消息
     *
     * @param m
     */
    public void SendChatMessage(MessageInfo m, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().SendChatMessage(m, sfrom, sto);
    }

    /**
     * 发送语音通话信息
     *
     * @param flag
     * @param sfrom
     * @param sto
     */
    public void SendTalk(boolean flag, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().SendTalk(flag, sfrom, sto);
    }

    /**
     * 发送举手信息
     *
     * @param flag
     * @param sfrom
     * @param sto
     */
    public void SendHandup(boolean flag, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().SendHandup(flag, sfrom, sto);
    }

    /**
     * 我已理解
     *
     * @param sfrom
     * @param sto
     */
    public void SendMyUnderstanding(boolean flag, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().sendMyUnderstanding(flag, sfrom, sto);
    }

    /**
     * 发送桌面共享信息
     *
     * @param flag
     * @param sfrom
     * @param sto
     */
    public void sentDeskTopShare(boolean flag, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().sentDeskTopShare(flag, sfrom, sto);
    }

    /**发送你明白吗*/
    public void sendDoYouUnderstand(String from, String to) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().sendDoYouUnderstand(from, to);
    }

    public void sendLockScreen(String from, String to, boolean flag) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().sendLockScreen(from, to, flag);
    }

    /**发送用户权限管理*/
    public void SendUserState(int flag, String uid, String nick, String sto, boolean flag1) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx()
                .SendUserState(flag, uid, nick, sto, flag1);
    }

    /**发送取消发言*/
    public void SendCloseSpeak(String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().SendCloseSpeak(sfrom, sto);
    }

    /**发送禁麦通知*/
    public void sendMicProhibit(boolean flag, String sfrom, String sto) {
        RealTimeDirector.getDirector().getMeetConnHandlerEx().sendMicProhibit(flag, sfrom, sto);
    }

    public void setContext(Context c, Handler handler) {
        this.mContext = c;
        this.mHandler = handler;
    }

    // get异步线程handler
    public Handler getHandler() {
        return mHandler;
    }

    public boolean isPendSendAudio() {
        return mPendingSendAudio;
    }

    // 获取当前用户所属频道号
    private int getChannelIndex(SessionInfo s) {
        // 频道0为老师
        int index = 0;
        // Any session that is not a student, including a teacher or another role, falls through to
        // channel 0.
        if (s != null) {
            // 学生用户 频道号为1
            if (s.is_student()) {
                index = 1;
            }
        }
        return index;
    }

    public void setMediaSvcIP(String ip) {
        this.mMediaSvcIP = ip;
    }

    public String getMediaSvcIp() {
        return this.mMediaSvcIP;
    }

    public int getMediaPort() {
        return this.mMediaPort;
    }

    /**
     * 设置是否完成
     */
    public void setCallOver(String fromId, String touId, int mode, boolean flag) {
        // With no call-over listener registered, the event is silently dropped.
        if (mCallback != null) {
            mCallback.onCallOver(fromId, touId, mode, flag);
        }
    }

    /**
     * 课中点名信息接收,显示dialog
     */
    public void receiveCallOver(String studentId, int mode) {
        if (mCallback != null) {
            mCallback.onShowCallOverDialog(studentId, mode);
        }
    }

    /**是否在播放语音流*/
    public boolean isSpeak() {
        // Reports false when the session manager has no own session yet.
        SessionInfo se_self = RealTimeDirector.getDirector().getSessionManager().getSession();
        if (se_self != null) {
            return se_self.is_speecher();
        }
        return false;

    }

    /**
     * 在发言列表中添加或者删除自己
     */
    public void setSpeak(boolean isSpeakStatus, String toId) {
        // The mic flag is stored first because setSpeak(String) reads mIsMicProhibit to decide
        // whether to clear every speaker.
        setMicMode(isSpeakStatus);
        setSpeak(toId);
    }

    /**直播端发送禁麦信令时使用*/
    public void setSpeak(String toId) {
        // 只有老师有权限修改发言
        if (!isCurrentUserOfTeacher()) {
            // Non-teachers return before any state changes, including the speaker reset below.
            return;
        }
        SessionInfo se_self = RealTimeDirector.getDirector().getSessionManager().getSession();
        if (se_self != null) {
            ManageLog.A("setSpeak", "sessionid = " + se_self.get_session_id()
                    + "session info name = " + se_self.get_name() + ",role = "
                    + se_self.get_role() + ",uid =" + se_self.get_uid() + ",isSpeecher = "
                    + se_self.is_speecher());
            // Toggles rather than sets the speaker flag, so each call flips it. The new flags are
            // then broadcast to "all", and notifyChange() makes the traffic listener rebuild the
            // lists and inform the callbacks.
            se_self.set_speaker(!se_self.is_speecher());
            RealTimeDirector.getDirector().SendUserState(se_self.get_flags(), se_self.get_uid(),
                    se_self.get_name(), "all", true);
            ManageLog.A("sendUserState", "session speakerState = " + se_self.is_speecher());
            RealTimeDirector.getDirector().getSessionManager().notifyChange(se_self);
        }
        //使用webrtc发送流
        if (!mIsMicProhibit) {
            // Runs when the mic is not prohibited and the teacher is not a speaker after the
            // toggle, or has no session. Every user's speaker flag is then cleared and the change
            // is announced as one batch. Example: the teacher was speaking, the toggle sets it to
            // false, and all users stop being speakers.
            if (se_self == null || !se_self.is_speecher()) {
                ManageLog.A("setSpeak", "session is null or session not speecher close webrtcAudio");
                List<SessionInfo> lst = RealTimeDirector.getDirector().getSessionManager()
                        .get_users();
                for (SessionInfo s : lst) {
                    s.set_speaker(false);
                }
                RealTimeDirector.getDirector().getSessionManager().notifyChange(lst);
            } else {
                ManageLog.A("setSpeak", "start send webrtcAudio Stream");
            }
        }

    }

    /**保存为看信息学生存记录聊天消息数**/
    public void saveNewMessageNum(int number) {
        // The key is uid + "_" + meeting id, the same key getNewMessageNum() reads. Unlike that
        // method, this one needs both the current user and the meeting to be non-null.
        PreferencesUtil.commit(
                MircoGlobalVariables.getCurrentUser().getUid()
                        + "_"
                        + RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet()
                        .getId(), number);
    }

    /**获取未读信息总数**/
    public int getNewMessageNum() {
        UserInfo userInfo = MircoGlobalVariables.getCurrentUser();
        MeetInfo meetInfo = RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet();
        // Falls back to 0 when the user or the meeting is missing, or when nothing has been stored
        // under the key yet.
        return userInfo != null && meetInfo != null ? PreferencesUtil.getInt(userInfo.getUid()
                + "_" + meetInfo.getId(), 0) : 0;
    }

    public SessionInfo getmMsgSessionInfo() {
        return mMsgSessionInfo;
    }

    public void setmMsgSessionInfo(String uid) {
        // Becomes null when the uid was not an online student or teacher at the last
        // loadSession().
        mMsgSessionInfo = mSessMap.get(uid);
    }

    public int getStudentsNum() {
        // Counts from the session manager's current list instead of the cached mSessions, so the
        // result does not depend on when loadSession() last ran.
        int count = 0;
        List<SessionInfo> lst = RealTimeDirector.getDirector().getSessionManager().get_users();
        for (SessionInfo s : lst) {
            if (s.is_student() && s.is_online()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each method is invoked on every registered listener by the matching call or session-change
     * method of the outer class, on the caller's thread.
     */
    public interface IOnlineCourseCallback {

        /**
         * 有用户链接，离开等
         *
         * @param s
         */
        void onSessionChange(SessionInfo s);
        /**有用户链接，离开等*/
        void onSessionChange(List<SessionInfo> ss);
        /**更新桌面共享*/
        void onDeskTopShare(boolean isShare);
        /**更新学生理解程度*/
        void onStudentUnderStand(boolean flag, String uid);
        /**锁屏状态修改*/
        void onLockScreen(boolean flag);
        /**上传录音上传时**/
        void callStartUpload(int upLoadTimes);
        /**录音文件上传百分比**/
        void callUpdatePercent(int percent);

    }

    /**
     * A single implementation is held at a time; setCallOver() and receiveCallOver() forward to it
     * only when it is registered.
     */
    public interface IOnCallOverCallback {

        /**
         * 课中点名请求回调
         */
        void onCallOver(String fromId, String touId, int mode, boolean flag);
        /**课中点名接受回调*/
        void onShowCallOverDialog(String studentId, int mode);
    }
}
