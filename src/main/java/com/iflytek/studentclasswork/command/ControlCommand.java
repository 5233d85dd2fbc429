package com.iflytek.studentclasswork.command;

import android.content.Context;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.studentclasswork.events.ScreenShareEvent;
import com.iflytek.studentclasswork.model.ControlCmdInfo;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.dialog.CheerViewDialog;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制型命令处理
 *
 */
public class ControlCommand extends AbsCommand {

    /**
     * Fixed start-class and class-over payloads in the same shape as received control commands, so
     * they can go through the same parsing.
     */
    private final static String START_CLASS_CMD_JSON_STRING = "{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"startclass\"}";
    private final static String CLASS_OVER_CMD_JSON_STRING = "{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"classover\"}";

    public ControlCommand(Context cxt, JSONObject commandJson) {
        super(cxt, commandJson, CmdType.control);
    }

    /**
     * 处理执行控制命令（上下课、投屏、鼓励特效等）
     */
    @Override
    public void execute() {
        // The JSON is logged before the null check, so commands that fail to parse still leave a
        // trace.
        ControlCmdInfo info = parseControlCmdJson(mCommandJson);
        ManageLog.Action("学生收到指令json：" + mCommandJson);

        if (info == null) {
            L.e("command", "controlcommad parse json error : json = " + mCommandJson);
            return;
        }
        if (info.controltype == ControlCmdInfo.ControlType.classover) { // 下课
        	// Class over releases both the lock and the black-screen lock activity, mirroring the
        	// start-class branch.
        	PhoneLockManager.instance().postEndLock(mContext);
        	PhoneLockManager.postEndBlacklockActivity(mContext);

        } else if (info.controltype == ControlCmdInfo.ControlType.startclass) { // 上课
        	PhoneLockManager.instance().postBeginLock(mContext);
            PhoneLockManager.postStartBlacklockActivity(mContext);

        } else if (info.controltype == ControlCmdInfo.ControlType.openscreenshare) { // 打开投屏
            ClassRoomInfo classInfo = ClassRoomHelper.getInstance().getCurrClassRoomInfo();
            String rtspUrl = "rtsp://" + classInfo.getRoomIp() + ":554/cyzhkt.sdp";
            EventBus.getDefault().post(new ScreenShareEvent(ScreenShareEvent.TEACHER_OPEN_SHARE_SCREEN, rtspUrl));

        } else if (info.controltype == ControlCmdInfo.ControlType.closescreenshare) { // 关闭投屏
            EventBus.getDefault().post(new ScreenShareEvent(ScreenShareEvent.TEACHER_CLOSE_SHARE_SCREEN, ""));

        } else if (info.controltype == ControlCmdInfo.ControlType.stuopenscreenshare) { // 打开向教师推送自己的屏幕
            EventBus.getDefault().post(new ScreenShareEvent(ScreenShareEvent.STUDENT_OPEN_SHARE_SCREEN, ""));

        } else if (info.controltype == ControlCmdInfo.ControlType.stuclosescreenshare) { // 关闭向教师推送自己的屏幕
            EventBus.getDefault().post(new ScreenShareEvent(ScreenShareEvent.STUDENT_CLOSE_SHARE_SCREEN, ""));

        } else if (info.controltype == ControlCmdInfo.ControlType.showgoodview) { // 显示鼓励手势特效
            // Shows a dialog on mContext, so this branch needs a context that is able to show
            // dialogs.
            CheerViewDialog dialog = new CheerViewDialog(mContext);
            dialog.show();

        } else {
        	L.e("command", "control command is none");
        }

    }

    /**
     * Returns null for null input or a missing or unknown "type". An unknown qtype still produces
     * an object, and the else branch of execute handles it.
     */
    public static ControlCmdInfo parseControlCmdJson(JSONObject mCommandJson) {
        if (mCommandJson == null) {
            return null;
        }
        ControlCmdInfo info = new ControlCmdInfo();
        info.sortid = mCommandJson.optString("sortid");
        info.controltype = ControlCmdInfo.ControlType.parse(mCommandJson.optString("qtype"));
        // valueOf throws IllegalArgumentException when "type" is missing or unknown; the command
        // is then dropped.
        try {
            info.type = WebsocketControl.COMMAND_TYPE.valueOf(mCommandJson.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return info;
    }

    /**
     * Returns null when the constant string cannot be parsed; callers must allow for that.
     */
    public static JSONObject getClassOverCmdJson() {
        JSONObject overCmdJson = null;
        try {
            overCmdJson = new JSONObject(CLASS_OVER_CMD_JSON_STRING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return overCmdJson;
    }

    public static JSONObject getStartClassCmdJson() {
        JSONObject overCmdJson = null;
        try {
            overCmdJson = new JSONObject(START_CLASS_CMD_JSON_STRING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return overCmdJson;
    }

}
