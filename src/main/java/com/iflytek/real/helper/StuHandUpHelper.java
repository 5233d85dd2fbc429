/*
 * Tracks which students have raised a hand in a live class, builds the roster rows a teacher view
 * shows, and passes the speaker role between teacher and students. A shared singleton keeps
 * hand-ups in a uid-keyed map whose insertion order numbers the queue, and rebuilds a separate row
 * list from the session manager's users whenever a roster is requested. Hand-over runs
 * handleHandUp, then checkPresentInfo, then sendInitSpeecher, which marks the student invited and
 * starts a 15-second timer; handleSpeecher cancels it on acceptance, otherwise initSpeecherTimeOut
 * withdraws the invitation. Registered listeners are told to refresh after changes.
 */
package com.iflytek.real.helper;

import android.content.Context;
import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mvc.umeng.Umeng;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.OnlineCourseCenter;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StuHandUpHelper {

    private static final String TAG = "stuHandUp";

    /**
     * Created eagerly with a private constructor, so every caller shares the same hand-up and
     * roster state through getInstance.
     */
    private static StuHandUpHelper mInstance = new StuHandUpHelper();

    private Context mContext;

    private SessionChangerListener mSessionChangerListener;

    /**
     * Raised hands keyed by uid, kept in the order they were raised; each entry's order is the map
     * size at insertion plus one, so the first three students get 1, 2 and 3. Removing an entry
     * does not renumber the others.
     */
    private LinkedHashMap<String, StuHandUpBO> mStuHandUpOrdered = new LinkedHashMap<String, StuHandUpBO>();

    /**
     * Roster rows refilled by getSortStuHandupData or getOnlineUserList; queued students appear
     * here as the same objects held in the hand-up map, so a change to one shows in both.
     */
    private LinkedList<StuHandUpBO> mResolveHandUpdata = new LinkedList<StuHandUpBO>();

    private List<IUpdateStuHandUpListen> mUpdateStuHandUpListeners = new ArrayList<IUpdateStuHandUpListen>();

    private List<UserInfo> userAll = new ArrayList<UserInfo>();

    private CommonDialog mCommonDialog = null;

    /**
     * Uids of praised students; a row's praise is 1 when its uid is listed here, otherwise -1.
     */
    private List<String> mPraiseStuList = new LinkedList<String>();

    private List<UserInfo> mUserInfoAll = null;

    /**
     * Rebuilt by setSessionInfos with online student sessions only, keyed by uid, for lookups
     * during a roster rebuild.
     */
    private Map<String, SessionManager.SessionInfo> onlineMemeberInfoMap = new HashMap<String, SessionManager.SessionInfo>();

    /**
     * The student invited to speak who has not yet accepted; null while no invitation is pending.
     */
    private SessionManager.SessionInfo mCurrentInitSpeecher;

    /**
     * Counts from the last roster rebuild, passed on to the SessionChangerListener.
     */
    private int offlineNum = 0;
    private int onlineNum = 0;
    private int handupNum = 0;

    /**
     * Bound to the thread that first loads this class; it runs the invitation timeout.
     */
    private Handler mHandler = new Handler() {

    };

    // Fires when the invited student did not accept the speaker role in time
    private Runnable mCountDownRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mCurrentInitSpeecher) {
                initSpeecherTimeOut(mCurrentInitSpeecher);
            }
        }
    };

    public void setSessionChangerListener(SessionChangerListener l) {
        this.mSessionChangerListener = l;
    }

    public static StuHandUpHelper getInstance() {
        return mInstance;
    }

    private StuHandUpHelper() {

    }

    public void setInitUserInfoAll(List<UserInfo> userInfoAll) {
        this.mUserInfoAll = userInfoAll;
    }

    public List<UserInfo> getUserInfoAll() {
        return this.mUserInfoAll;
    }

    public void setPraiseStuList(List<String> praiseStuList) {
        this.mPraiseStuList = praiseStuList;
    }

    public List<String> getPraiseStuList() {
        return this.mPraiseStuList;
    }

    public void clearPraiseStuList() {
        this.mPraiseStuList.clear();
    }

    public List<SessionManager.SessionInfo> getOnlineSessions() {
        return null;
    }

    /**
     * Drops the uid from the queue if present and notifies listeners either way; remaining entries
     * keep their numbers.
     */
    public void removeHandUpStu(SessionManager.SessionInfo session) {
        ManageLog.A(TAG, "remove handup stu name = " + session.get_name()
                + ";isOnline = " + session.is_online() + "; isHandup = " + session.is_handup());
        if (mStuHandUpOrdered.containsKey(session.get_uid())) {
            mStuHandUpOrdered.remove(session.get_uid());
        }
        updateSubscribe();
    }

    public List<SessionManager.SessionInfo> getHandUpStuSessions() {
        return null;
    }

    /**
     * Queues an online session once per uid; a repeat call for a uid already queued changes
     * nothing and sends no refresh.
     */
    public void addNewHandUpStu(SessionManager.SessionInfo session) {
        ManageLog.A(TAG, "session name = " + session.get_name()
                + "; isOnline = " + session.is_online());
        if (null != session && session.is_online()) {
            StuHandUpBO stuHandUpObj = new StuHandUpBO(session);
            if (!mStuHandUpOrdered.containsKey(session.get_uid())) {
                stuHandUpObj.order = mStuHandUpOrdered.size() + 1;
                mStuHandUpOrdered.put(session.get_uid(), stuHandUpObj);
                updateSubscribe();
            }
        }
    }

    /**
     * Adds every student session the session manager reports with a raised hand and not yet
     * queued, numbering them in list order after the existing entries, then refreshes listeners
     * once.
     */
    public void syncStuHandUpInfo() {
        List<SessionManager.SessionInfo> mUsers = RealTimeDirector.getDirector()
                .getSessionManager().get_users();
        for (SessionManager.SessionInfo session : mUsers) {
            if (session.is_student()) {
                if (!mStuHandUpOrdered.containsKey(session.get_uid()) && session.is_handup()) {
                    StuHandUpBO stuHandUpObj = new StuHandUpBO(session);
                    stuHandUpObj.order = mStuHandUpOrdered.size() + 1;
                    mStuHandUpOrdered.put(session.get_uid(), stuHandUpObj);
                }
            }
        }
        updateSubscribe();
    }

    /**
     * Calls refreshData on each registered listener in registration order, skipping null entries.
     */
    public void updateSubscribe() {
        for (IUpdateStuHandUpListen listener : mUpdateStuHandUpListeners) {
            if (null != listener) {
                listener.refreshData();
            }
        }
    }

    /**
     * For each roster row with a session, clears its hand-up and invitation flags and sends that
     * state to students, then removes the row through the iterator so the list can shrink during
     * the walk.
     */
    private void closeStuState() {
        Iterator<StuHandUpBO> iterator = mResolveHandUpdata.iterator();
        while (iterator.hasNext()) {
            StuHandUpBO stu = iterator.next();
            if (stu != null && stu.sessionInfo != null) {
                stu.sessionInfo.set_handup(false);
                stu.sessionInfo.set_initSpeecher(false);

                RealTimeDirector.getDirector().getOnlineCourse()
                        .SendUserState(stu.sessionInfo.get_flags(), stu.sessionInfo.get_uid(),
                                stu.sessionInfo.get_name(), "student", false);
            }
            iterator.remove();
        }
    }

    public int getHandUpStuNum() {
        return null == mStuHandUpOrdered ? 0 : mStuHandUpOrdered.size();
    }

    /**
     * Size of the last built roster, which can include offline rows when it came from
     * getSortStuHandupData.
     */
    public int getOnlineStuNum() {
        return null == mResolveHandUpdata ? 0 : mResolveHandUpdata.size();
    }

    public int getAllOnlineStuNum() {
        return null == mUserInfoAll ? 0 : mUserInfoAll.size();
    }

    /**
     * closeStuState has to run before the clears because it walks the roster to send the cleared
     * flags; afterwards both the queue and the roster are empty.
     */
    public void reset() {
        closeStuState();
        mStuHandUpOrdered.clear();
        mResolveHandUpdata.clear();
    }

    public interface IUpdateStuHandUpListen {
        public void refreshData();

        public void updateStuHandupNum(int num);
    }

    public void registerListener(IUpdateStuHandUpListen listener) {
        mUpdateStuHandUpListeners.add(listener);
    }

    public void unRegisterListener(IUpdateStuHandUpListen listener) {
        mUpdateStuHandUpListeners.remove(listener);
    }

    /**
     * One roster row, for a queued hand-up or a student without one: order is the queue number or
     * -1, praise is 1 or -1, and sessionInfo is null for rows built from user data without a live
     * session.
     */
    public class StuHandUpBO {
        public String name;
        public int order;
        public int praise = -1;
        public SessionManager.SessionInfo sessionInfo;
        public String uid;

        public StuHandUpBO(SessionManager.SessionInfo session) {
            this.name = session.get_name();
            this.sessionInfo = session;
            this.uid = session.get_uid();
        }

        /**
         * Used for rows without a session; the caller fills in name, uid and order.
         */
        public StuHandUpBO() {
        }

        public String toString() {
            return "StuHandUpBO: name = " + name + ";uid = " + uid + ";order" + order;
        }

        /**
         * Rows not in the hand-up map get order -1, while queued entries hold numbers from 1
         * upward.
         */
        public boolean isHandUp() {
            return order != -1;
        }

        public boolean isPraise() {
            return praise != -1;
        }
    }

    /**
     * Rebuilds the roster from the given users, reports online, offline and hand-up counts to the
     * listener, and returns the shared list that the next rebuild clears and refills.
     */
    public LinkedList<StuHandUpBO> getSortStuHandupData(List<UserInfo> parseUsers) {
        updataStuHandupData(parseUsers);
        if (null != mSessionChangerListener) {
            mSessionChangerListener.onSessioninfoOnlineNum(onlineNum, offlineNum, handupNum);
        }
        return mResolveHandUpdata;
    }

    /**
     * Rebuilds the roster from online student sessions only, in the session manager's order; for
     * example three online students with one queued give onlineNum 3 and handupNum 1, and the
     * offline count is reported as 0.
     */
    public LinkedList<StuHandUpBO> getOnlineUserList() {
        List<SessionManager.SessionInfo> sessionInfos = RealTimeDirector.getDirector()
                .getSessionManager().get_users();
        mResolveHandUpdata.clear();
        handupNum = 0;
        onlineNum = 0;
        for (SessionManager.SessionInfo session : sessionInfos) {
            if (!session.is_student() || !session.is_online()) {
                continue;
            }
            StuHandUpBO obj = new StuHandUpBO(session);
            // A queued student reuses its map entry so the row keeps its queue number instead of
            // the fresh object built above.
            if (mStuHandUpOrdered.containsKey(session.get_uid())) {
                obj = mStuHandUpOrdered.get(session.get_uid());
                handupNum += 1;
            } else {
                obj.order = -1;
            }
            if (mPraiseStuList.contains(session.get_uid())) {
                obj.praise = 1;
            } else {
                obj.praise = -1;
            }
            ManageLog.A("StuHandUpHelper getOnlineUserList()",
                    "uid = " + session.get_uid() + ",name = " + session.get_name() + ",isHandup = " + obj.isHandUp());
            onlineNum++;
            mResolveHandUpdata.add(obj);
        }
        if (null != mSessionChangerListener) {
            mSessionChangerListener.onSessioninfoOnlineNum(onlineNum, 0, handupNum);
        }
        return mResolveHandUpdata;
    }

    /**
     * Counts users in the stored user list whose uid is queued, so queued students missing from
     * that list are left out.
     */
    public int getStuhandUpNum() {
        if (null == mUserInfoAll) {
            return 0;
        }
        int num = 0;
        for (UserInfo info : mUserInfoAll) {
            if (mStuHandUpOrdered.containsKey(info.getUid())) {
                num++;
            }
        }

        return num;
    }

    /**
     * Walks the given users in order, skipping null entries, empty uids and user type "0". A user
     * with an online student session becomes a row built from that session; a user without one
     * adds to offlineNum and becomes a session-less row through addStuHandUpBo.
     */
    private void updataStuHandupData(List<UserInfo> parseUsers) {
        // The uid lookup is refreshed first so the loop below matches against the current online
        // sessions.
        setSessionInfos(RealTimeDirector.getDirector()
                .getSessionManager().get_users());
        mResolveHandUpdata.clear();
        offlineNum = 0;
        onlineNum = 0;
        handupNum = 0;
        if (null != parseUsers) {
            for (int i = 0; i < parseUsers.size(); i++) {
                UserInfo userInfo = parseUsers.get(i);
                if (userInfo != null) {
                    if (userInfo.getUid().isEmpty()) {
                        continue;
                    }
                    ManageLog.A("addStuHandUpBo",
                            "uid = " + userInfo.getUid() + ",name = " + userInfo.getUserName());
                    if (!"0".equals(userInfo.getUserType())) {
                        if (onlineMemeberInfoMap.containsKey(userInfo.getUid())) {
                            SessionManager.SessionInfo sessionInfo = onlineMemeberInfoMap
                                    .get(userInfo.getUid());
                            StuHandUpBO obj = new StuHandUpBO(sessionInfo);
                            if (sessionInfo.is_student()) {
                                if (sessionInfo.is_online() &&
                                        mStuHandUpOrdered.containsKey(sessionInfo.get_uid())) {
                                    obj = mStuHandUpOrdered.get(sessionInfo.get_uid());
                                    handupNum += 1;
                                } else {
                                    obj.order = -1;
                                }
                                if (!sessionInfo.is_online()) {
                                    offlineNum += 1;
                                    mPraiseStuList.remove(sessionInfo.get_uid());
                                    obj.sessionInfo.set_speaker(false);
                                }
                                if (mPraiseStuList.contains(sessionInfo.get_uid())) {
                                    obj.praise = 1;
                                } else {
                                    obj.praise = -1;
                                }
                                onlineNum += 1;
                                mResolveHandUpdata.add(obj);
                            }
                        } else {
                            offlineNum += 1;
                            addStuHandUpBo(userInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a row for a user without an online session: not queued, no session, and the uid is
     * taken off the praise list, so the row's praise ends up -1.
     */
    private void addStuHandUpBo(UserInfo userInfo) {
        StuHandUpBO stuHandUpBO = new StuHandUpBO();
        stuHandUpBO.sessionInfo = null;
        stuHandUpBO.name = userInfo.getUserName();
        stuHandUpBO.uid = userInfo.getUid();
        stuHandUpBO.order = -1;
        mPraiseStuList.remove(userInfo.getUid());
        if (mPraiseStuList.contains(userInfo.getUid())) {
            stuHandUpBO.praise = 1;
        } else {
            stuHandUpBO.praise = -1;
        }
        mResolveHandUpdata.add(stuHandUpBO);
    }

    /**
     * Non-students and offline sessions are skipped; a later session with the same uid replaces
     * the earlier one.
     */
    private void setSessionInfos(List<SessionManager.SessionInfo> sessionInfos) {
        onlineMemeberInfoMap.clear();
        for (SessionManager.SessionInfo session : sessionInfos) {
            if (!session.is_student() || !session.is_online()) {
                continue;
            }
            onlineMemeberInfoMap.put(session.get_uid(), session);
        }
    }

    /**
     * Starts handing the speaker role to the tapped student unless that student is already invited
     * or speaking; stuInfo must carry a session. The context is kept for the timeout toast and
     * must be a WhiteBoardActivity because checkPresentInfo casts it.
     */
    public void handleHandUp(Context context, StuHandUpBO stuInfo) {
        SessionManager.SessionInfo session = stuInfo.sessionInfo;
        if (session.is_initSpeecher() || session.is_speecher()) {
            return;
        }

        mContext = context;
        checkPresentInfo(context, stuInfo);

    }

    /**
     * Acts only when the update is for the pending invitee and now carries the invitation flag:
     * the student is made speaker, the pending invite is cleared and all queued handler work, the
     * timeout included, is cancelled.
     */
    public void handleSpeecher(SessionManager.SessionInfo sessionInfo) {
        if (mCurrentInitSpeecher != null
                && mCurrentInitSpeecher.get_uid().equalsIgnoreCase(sessionInfo.get_uid())) {
            if (sessionInfo.is_initSpeecher()) {
                grantStuController(sessionInfo);
                mCurrentInitSpeecher = null;
                mHandler.removeCallbacksAndMessages(null);
                updateSubscribe();
            }

        }

    }

    /**
     * Looks for a roster student already speaking or invited. If a presenter is set and either
     * such a student exists or the presenter is a student, the teacher must confirm in a dialog
     * before the role moves; otherwise the current speaker is stopped and the invitation goes out
     * at once.
     */
    private void checkPresentInfo(Context context, StuHandUpBO stuInfo) {
        boolean isStudentSpeak = false;
        for (StuHandUpBO stu : mResolveHandUpdata) {
            if (null != stu.sessionInfo &&
                    (stu.sessionInfo.is_speecher() ||
                    stu.sessionInfo.is_initSpeecher())) {
                isStudentSpeak = true;
                break;
            }
        }

        if (((WhiteBoardActivity) context).getWhiteBoardImpl().getPresenterInfo() != null
                && (isStudentSpeak ||
                ((WhiteBoardActivity) context).getWhiteBoardImpl().getPresenterInfo().is_student())) {
            mCommonDialog = new CommonDialog(context);
            mCommonDialog.setCustomTitle(String.format("您确定结束讲解，交给%s同学吗？", stuInfo.name));
            mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

                @Override
                public void btnTwoClick() {
                    mCommonDialog.dismiss();
                }

                @Override
                public void btnOneClick() {
                    // On confirm, the current presenter is stopped, the presenter view and state
                    // are cleared and the view switches to the new student before the invitation
                    // is sent.
                    closeSpeakerFromOuter(
                            ((WhiteBoardActivity) context).getWhiteBoardImpl().getPresenterInfo());
                    ((WhiteBoardActivity) context).showPresenterView(false);
                    ((WhiteBoardActivity) context).getWhiteBoardImpl().setPresenterInfo(null);
                    ((WhiteBoardActivity) context).onChangePresenter(stuInfo.sessionInfo);
                    mCommonDialog.dismiss();
                    sendInitSpeecher(stuInfo.sessionInfo);
                    updateSubscribe();
                }
            });
            mCommonDialog.show();
        } else {
            closeSpeakerFromOuter();
            sendInitSpeecher(stuInfo.sessionInfo);
            updateSubscribe();
        }

    }

    /**
     * A different pending invitee is timed out first, so only one invitation runs at a time, and
     * the teacher's own uid is never invited. The invitee gets the flag, a 15000 ms timeout and a
     * state message to students.
     */
    private void sendInitSpeecher(SessionManager.SessionInfo session) {
        if (null != session) {
            if (mCurrentInitSpeecher != null && !mCurrentInitSpeecher.equals(session)) {
                mHandler.removeCallbacks(mCountDownRunnable);
                initSpeecherTimeOut(mCurrentInitSpeecher);
            }
            if (!getTeacherUid().equals(session.get_uid())) {
                ManageLog.A("initSpeecher", "session info name = " + session.get_name()
                        + ",uid = " + session.get_uid()
                        + ",role = " + session.get_role());
                mCurrentInitSpeecher = session;
                session.set_initSpeecher(true);
                mHandler.postDelayed(mCountDownRunnable, 15000);
                RealTimeDirector.getDirector()
                        .SendUserState(session.get_flags(), session.get_uid(),
                                session.get_name(), "student", false);
            }
        }
    }

    /**
     * For a non-student session, grantStuController runs on the first roster row whose uid matches
     * ignoring case rather than on the given object; a student session is passed straight through,
     * and null does nothing.
     */
    public void closeSpeakerFromOuter(SessionManager.SessionInfo session) {
        if (null != session) {
            if (!session.is_student()) {
                Iterator<StuHandUpBO> iterator = mResolveHandUpdata.iterator();
                while (iterator.hasNext()) {
                    StuHandUpBO stu = iterator.next();
                    if (null != stu.sessionInfo
                            && stu.sessionInfo.get_uid().equalsIgnoreCase(session.get_uid())) {
                        grantStuController(stu.sessionInfo);
                        return;
                    }
                }
            } else {
                grantStuController(session);
            }
        }
    }

    /**
     * Finds the first speaking session among the session manager's users and toggles it through
     * grantStuController, which hands control back to the teacher.
     */
    public void closeSpeakerFromOuter() {
        List<SessionManager.SessionInfo> list = RealTimeDirector.getDirector()
                .getSessionManager().get_users();
        for (SessionManager.SessionInfo session : list) {
            if (null != session && session.is_speecher()) {
                grantStuController(session);
                break;
            }
        }
    }

    /**
     * Toggles speaking: a current speaker loses the role and the teacher's uid becomes presenter;
     * anyone else triggers a close-speak broadcast to students, then becomes speaker with the
     * invitation cleared and becomes presenter. Either way the new state is sent to all.
     */
    private void grantStuController(SessionManager.SessionInfo session) {
        if (null != session) {
            if (session.is_speecher()) {
                session.set_speaker(false);
                ManageLog.A("handle Speaker", "session is speecher return control to teacher");
                MircoConnHandler.getInstance().sendCurrentPresenterCommand(
                        PageInfo.COMMAND_TYPE.wb.name(),
                        RealTimeDirector.getDirector().getOnlineCourse().getTeacher().getUid());
            } else {
                ManageLog.A("handle Speaker", "send closs speak");
                RealTimeDirector.getDirector().SendCloseSpeak("student", "student");
                session.set_speaker(true);
                session.set_initSpeecher(false);
                Umeng.getInstance().tea_givemac();//给与学生Mac权限的统计
                MircoConnHandler.getInstance().sendCurrentPresenterCommand(PageInfo.COMMAND_TYPE.wb.name(),
                        session.get_uid());
            }
            RealTimeDirector.getDirector()
                    .SendUserState(session.get_flags(), session.get_uid(), session.get_name(),
                            "all", true);
        }
    }

    /**
     * Clears the pending invite and the flag on both the given session and its matching roster
     * row, sends the cleared state to students, and shows a toast that needs mContext from
     * handleHandUp.
     */
    private void initSpeecherTimeOut(SessionManager.SessionInfo session) {
        mCurrentInitSpeecher = null;
        session.set_initSpeecher(false);
        RealTimeDirector.getDirector()
                .SendUserState(session.get_flags(), session.get_uid(), session.get_name(),
                        "student", false);
        for (StuHandUpBO stu : mResolveHandUpdata) {
            if (null != stu.sessionInfo && session.get_uid().equalsIgnoreCase(stu.sessionInfo.get_uid())) {
                stu.sessionInfo.set_initSpeecher(false);
                break;
            }
        }
        SystemToolsHelper.showToast(mContext.getResources().getString(R.string.init_speecher_timeout),
                R.drawable.suspension_ic_sad);
    }

    /**
     * Every method here is empty, so registering this callback changes nothing in this class.
     */
    private OnlineCourseCenter.IOnlineCourseCallback onlineCourseListener =
            new OnlineCourseCenter.IOnlineCourseCallback() {

                @Override
                public void onSessionChange(SessionManager.SessionInfo session) {
                }

                @Override
                public void onSessionChange(List<SessionManager.SessionInfo> sessions) {
                }

                @Override
                public void onDeskTopShare(boolean isShare) {

                }

                @Override
                public void onLockScreen(boolean isLock) {

                }

                @Override
                public void callStartUpload(int handle) {
                }

                @Override
                public void callUpdatePercent(int percent) {
                }

                @Override
                public void onStudentUnderStand(boolean understand, String uid) {
                }
            };

    public void registerOnlineLiseter() {
        RealTimeDirector.getDirector()
                .getOnlineCourse().registerCallback(onlineCourseListener);
    }

    public void unRegisterOnlineListener() {
    }

    /**
     * Falls back to an empty string when the course has no teacher, so sendInitSpeecher can
     * compare without a null check.
     */
    private String getTeacherUid() {
        UserInfo userInfo = RealTimeDirector.getDirector()
                .getOnlineCourse().getTeacher();
        return null == userInfo ? "" : userInfo.getUid();
    }

    /**
     * Receives the counts from each roster rebuild; onSessioninfoChanger is not called in this
     * class.
     */
    public interface SessionChangerListener {
        public void onSessioninfoOnlineNum(int onlineNum, int offlineNum, int handupNum);

        public void onSessioninfoChanger();
    }
}
