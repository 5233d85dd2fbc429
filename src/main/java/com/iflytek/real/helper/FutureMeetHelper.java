/*
 * Drives joining a live meeting room: it resolves a meeting by id, fills the global class id and
 * socket URL, connects the socket channels, opens the conference and then reacts to connection
 * events. byMeetIdJoinRoom either asks MeetInfoController for the meeting data, whose success or
 * failure callback continues here, or builds a minimal MeetInfo directly. Both paths reach
 * enterMeet and then joinRoom. A ConnectEvent with state 4 starts the whiteboard and finishes the
 * hosting Activity, and several paths cast mContext to Activity, so the context must be one.
 * showLoading and hideLoading bracket a cancelable wait dialog that stays visible for at least 500
 * ms.
 */
package com.iflytek.real.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.PreViewH5Detail;
import com.iflytek.mcv.app.PreViewPdfHelper;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.helper.SmartClassHelper;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.model.ConnectEvent;
import com.iflytek.real.ui.dialog.SettingIpDialog;
import com.iflytek.realtimemirco.R;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureMeetHelper implements MeetInfoController.IWebByMeetIdJoinRoomListener {
	
	private MeetInfoController mController = null;
	
	private CommonDialog				mWaitProgressDlg			= null;
	
	/**
	 * Minimum time in milliseconds the wait dialog stays up; it is also the retry interval while
	 * openConference polls the connection.
	 */
	static private final int SHOW_DIALOG_TIME = 500;
	private long dialogStartTime;
	
	/**
	 * Records which kind of room the current join was started for, set by joinMeet or joinChat.
	 */
	private RoomType mNextGoto	= null;
	
	/**
	 * Kept from byMeetIdJoinRoom so the failure callback can retry with the same id.
	 */
	private String	meetId		= "";
	
	/**
	 * Fallback socket address used when the controller's meeting lookup fails.
	 */
	private String WSURL = "meet.example:8021";
	
	private Context mContext ;
	private Handler mHandler = null ;
	/**
	 * Room name shown in the loading dialog title; joinRoom sets it.
	 */
	private String MEET_NAME = "" ;
	
    /**
     * The constructor registers on EventBus. Registration is removed when a state-4
     * ConnectEvent arrives or the wait dialog is cancelled.
     */
    public FutureMeetHelper(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        init();
    }
    
    public void init() {
        // 注册事件通知
        EventBus.getDefault().register(this);
        mController = new MeetInfoController();
        // Registers this helper so the controller reports the meeting lookup through
        // byMeetIdJoinRoomSuccess or byMeetIdJoinRoomFail.
        mController.setIWebByMeetIdJoinRoomListener(this);
    }
	
    /**
     * 
     * @Title: joinRoom
     * @Description: 加入会场
     */
    public void joinRoom(MeetInfo meet) {
        String wsurl = "";
        String meetip = meet.getMeetip();
        // Without a meeting IP, no connection is attempted; the previously opened file is shown
        // again instead, and the method returns before any global state changes.
        if ("".equals(meetip) || null == meetip) {
            gotoPrevActivity(getIntentData());
            return;
        }
        if (meetip.isEmpty()) {
            wsurl = mContext.getString(R.string.ns_url);
        } else {
            // The socket URL is the meeting IP wrapped in SettingIpDialog's fixed head and tail.
            wsurl = SettingIpDialog.ipHead + meetip + SettingIpDialog.ipTail;
        }
        MEET_NAME = meet.getRoomName();
        String clsid = meet.getId();
        // Attaches the URL and class id to crash reports.
        CrashReport.putUserData(mContext, "wsurl_meetip", wsurl + "," + clsid);
        String displayname = meet.getTeaName();
        UserSettingInfo setinfo = MircoGlobalVariables.getSettingInfo();
        // The class id and URL are written both to the global variables and to the stored setting
        // info before any connection starts, so code reading either one sees the new room.
        MircoGlobalVariables.setCID(clsid);
        MircoGlobalVariables.setWsURL(wsurl);
        setinfo.setClassId(clsid);
        setinfo.setWsUrl(wsurl);
        MircoGlobalVariables.setSettingInfo(setinfo);
        SmartClassHelper.getInstance();
        // An earlier state-4 event or a cancel may have unregistered the helper, so it registers
        // again before events for this join can arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        String status = SmartClassHelper.tryGetJustCastStateByFile(mContext);
        // Only cast states "1" and "2" open the socket channels; any other state falls back to the
        // previous file view, yet the conference is still opened and the online course requested
        // below.
        if ("2".equals(status) || "1".equals(status)) {
            
            MircoDirector.getDirector().getSocketChannelHandler()
                    .connectAll(wsurl, clsid, displayname, SocketChannelHandler.getMeiId(mContext));
            
        } else {
            gotoPrevActivity(getIntentData());
        }
        openConference(meet);
        RealTimeDirector.getDirector().getOnlineCourse().requestOnlineCourse(mController.initMeetTeacher(meet), meet);
    }
    
    private ImportedFileInfo getIntentData() {
        ImportedFileInfo info = null;
        try {
            // Parses the imported file named by the global intent file name in the current user's
            // folder; any failure is logged and yields null.
            info = ImportedFileManager.parseImportedFile(
                    Utils.getImportedUserPath(MircoGlobalVariables.getIntentFileName(),
                            MircoGlobalVariables.getCurrentUser().getUid()), false,
                    MircoGlobalVariables.getCurrentUser().getUid());
        } catch (Exception e) {
            ManageLog.Exception(e);
        }
        return info;
    }
    
    private void gotoPrevActivity(final ImportedFileInfo info) {
       
        Handler ha = new Handler();
        // Runs 100 ms later on the current thread's Looper; a null info does nothing and leaves
        // the Activity open.
        ha.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (info != null) {
                    PreViewPdfHelper helper = null;
                    int type = info.getmPageType();
                    // 5 为H5类型
                    if (type == 5) {
                        // H5 files open in PreViewH5Detail for a result, and other page types load
                        // through PreViewPdfHelper; in both cases the current Activity finishes
                        // afterwards.
                        Intent it = new Intent(mContext, PreViewH5Detail.class);
                        it.putExtra("load_file_name", info.getmName());
                        it.putExtra("type", type);
                        it.putExtra("teacherid", MircoGlobalVariables.getCurrentUser().getUid());
                        ((Activity) mContext).startActivityForResult(it, 0);
                    } else {
                        helper = new PreViewPdfHelper(mContext);
                        helper.setFileName(info.getmName());
                        helper.setTeacherId(MircoGlobalVariables.getCurrentUser().getUid());
                        helper.loadImportedFile();
                    }
                    ((Activity) mContext).finish();
                }
            }
        }, 100);
        
    }
    
    /**
     * Builds a teacher UserInfo from the meeting's teacher id and name and initialises its avatar.
     */
    public UserInfo initMeetTeacher(MeetInfo meet) {
		UserInfo user = new UserInfo();
		user.setUid(meet.getTeacherId());
        user.setUserName(meet.getTeaName());
		user.initAvator();
		return user;
	}
    
    public void onEventMainThread(ConnectEvent what) {
        int state = what.getmState();
        // Only state 4 is handled; other states are ignored.
        switch (state) {
            case 4:

                Intent intent = new Intent();
                intent.putExtra("name", MircoGlobalVariables.getIntentFileName());

                // The intent carries the global file name as "name". Unregistering afterwards
                // stops further connection events from reaching the finished screen.
                RealTimeDirector.getDirector().startWhiteBoard(mContext, intent);
                EventBus.getDefault().unregister(this);
                ((Activity) mContext).finish();
                break;
        }
    }
    
    private void openConference(MeetInfo meet) {
        final Handler h = mHandler;
        RealTimeDirector.getDirector().openConference(meet);
        // After 2 s, checks the connection and, while MircoConnHandler is not alive, re-posts
        // itself every 500 ms; once the connection is alive, the polling stops.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MircoConnHandler.getInstance().isAlive()) {
                    h.postDelayed(this, SHOW_DIALOG_TIME);
                }
            }
        }, 2000);
    }
    
    public void enterMeet(MeetInfo meet) {
        final String localRecPath = Utils.RECORD_FOLDER + meet.getMeetId() + "_" + meet.getRoomName();
        final String localRecVideoIni = Utils.RECORD_FOLDER + meet.getMeetId() + "_" + meet.getRoomName() + "/video.ini";
        if (new File(localRecPath).exists() && new File(localRecVideoIni).exists()) {
        }
        joinMeet(meet);
    }
    
    private void joinMeet(MeetInfo meet) {
        mNextGoto = RoomType.Meet;
        joinRoom(meet);
    }
    
    private enum RoomType {
        Meet, Chat,
    }
    
    private void joinChat(MeetInfo meet) {
        mNextGoto = RoomType.Chat;
        joinRoom(meet);
    }
    
    // 连接到Socket
    public void connectAll(String wsUrl, String clsid, String displayName) {

        MircoDirector.getDirector().getSocketChannelHandler()
                .connectAll(wsUrl, clsid, displayName, SocketChannelHandler.getMeiId(mContext));
    }
    
    public void byMeetIdJoinRoom(String meetId, String wsUrl) {
    	
    	this.meetId=meetId;
        // An empty URL with an id asks the server for the meeting data, an id with a URL joins
        // directly, and an empty id only shows a toast; wsUrl must not be null here.
        if (wsUrl.isEmpty() && !meetId.isEmpty()) {
            mController.byMeetIdGetMeetDataUrl(meetId);
        } else if (!meetId.isEmpty()) {
            startJoinMeet(meetId, wsUrl);
        } else {
        	ToastUtil.showLong(mContext, "MeetId不能为空!");
        }
    }
    
    @Override
    public void byMeetIdJoinRoomFail(String resultStr) {
        // Retries with the stored id and the fallback address, ignoring resultStr.
        startJoinMeet(meetId, WSURL);
    }
    
    @Override
    public void byMeetIdJoinRoomSuccess(String resultStr) {
        MeetInfo meet = parseMeetList(resultStr);
        // A response that fails to parse takes the same path as a failed lookup.
        if (meet != null) {
            enterMeet(meet);
        } else {
            byMeetIdJoinRoomFail("");
        }
    }
    
    /**
     * Reads the response's "info" object into a MeetInfo, then sets id, room name, teacher id and
     * teacher name from the keys Id, RoomName, TeacherId and TeaName, which are empty strings when
     * absent; a missing "info" or invalid JSON yields null.
     */
    public static MeetInfo parseMeetList(String j) {
        MeetInfo resultInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(j);
            JSONObject object = jsonObject.getJSONObject("info");
            resultInfo = new MeetInfo();
            resultInfo.setValueWithJson(object);
            resultInfo.setId(object.optString("Id"));
            resultInfo.setRoomName(object.optString("RoomName"));
            resultInfo.setTeacherId(object.optString("TeacherId"));
            resultInfo.setTeaName(object.optString("TeaName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultInfo;
    }
    
    private void startJoinMeet(String meetId, String wsUrl) {
        // id为会场id, wsurl为会场地址
    	MeetInfo meet = new MeetInfo();
        // The MeetInfo built here holds the id and the given URL as its IP, so joinRoom wraps that
        // string with the IP head and tail.
        meet.setStringEmpty("");
        meet.setId(meetId);
        meet.setMeetip(wsUrl);
        enterMeet(meet);
    }
    
    public void showLoading() {

        createWaitDialog(mContext, String.format("正在进入%s...", MEET_NAME));
    }
    
    public void createWaitDialog(final Context ctx, String title) {
        
        if (ctx == null)
            return;
        // The start time is reset on every call, even when the dialog is already showing, which
        // restarts hideLoading's minimum display window.
        dialogStartTime = System.currentTimeMillis();
        // The dialog is built once and reused, so a title passed on later calls is not applied.
        if (mWaitProgressDlg == null) {
            mWaitProgressDlg = new CommonDialog(ctx, new String[] { "取消进入" }, title);
            mWaitProgressDlg.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
                
                @Override
                public void btnTwoClick() {
                }
                
                @Override
                public void btnOneClick() {
                    mWaitProgressDlg.dismiss();
                    if (EventBus.getDefault().isRegistered(FutureMeetHelper.this)) {
                        EventBus.getDefault().unregister(FutureMeetHelper.this);
                    }
                    RealTimeDirector.getDirector().getSocketChannelHandler().disConnectAll();
                }
            });
        }
        if (!mWaitProgressDlg.isShowing())
            mWaitProgressDlg.show();
    }
    
    public void closeWaitDialog() {
        // Any error while dismissing is logged and swallowed, so the delayed call from hideLoading
        // cannot throw.
        try {
            if (mWaitProgressDlg != null && mWaitProgressDlg.isShowing())
                mWaitProgressDlg.dismiss();
        } catch (Exception e) {
            ManageLog.Exception(e);
        }
    }

    public void hideLoading() {
    	// Example: if the dialog was shown at 0 ms and hideLoading runs at 200 ms, d is 200, so
    	// the close is posted 300 ms later; at 700 ms it closes at once, and at exactly 500 ms the
    	// close is posted with zero delay.
    	long d = System.currentTimeMillis() - dialogStartTime;
        if (d > SHOW_DIALOG_TIME) {
        	closeWaitDialog();
        } else {
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                	closeWaitDialog();
                }
            }, SHOW_DIALOG_TIME - d);
        }
    }

}
