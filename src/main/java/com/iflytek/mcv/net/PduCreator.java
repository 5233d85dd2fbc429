/*
 * Builds the command objects sent over the lesson sockets: each static method returns a JSONObject
 * whose "sortid" names the command, with the caller's values filled under fixed keys. Only
 * getSetChannel differs: it encodes a positional Param into a WebSocketMessage buffer instead of
 * JSON. The methods are independent of each other except getSwitchtab, which reads and rewrites
 * the static tabIndex list on every call, so its result depends on the earlier calls. Most
 * builders catch JSONException (two catch any Exception), print it, and still return the object,
 * with only the keys put before the failure.
 */
package com.iflytek.mcv.net;

import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.elpmobile.websocket.param.ParamCoder;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PduCreator {

    /**
     * Mixed-type state list for getSwitchtab. Slots 0, 1, 3 and 4 hold String indexes and slot 2
     * holds an Integer 0 or 1 that picks slot 0 or slot 1. getSwitchtab casts each slot to these
     * types, so putting another type in a slot makes the next call throw ClassCastException.
     */
    private static ArrayList<Object> tabIndex = new ArrayList<Object>();
    static {
        tabIndex.add(0, "0");// 上次选择的屏幕分辨率
        tabIndex.add(1, "0");// 上上次选择的屏幕分辨率
        tabIndex.add(2, 0);// 当前使用的是上次还是上上次
        tabIndex.add(3, "0");// 当前选择的屏幕分辨率
        tabIndex.add(4, "0");// 记录不切换时的分辨率，暂时为0，然后是4
    }

    /**
     * currPageChange 1 gives sortid "prev", 2 gives "next" and 0 gives "gotoslide"; any other
     * value leaves sortid out entirely. Unlike most builders here, page and animation stay ints,
     * and "v" is always 1.
     */
    public static JSONObject getPrevOrNextPageContent(int currPageChange, String type, int id, int time, String currUserID) {
        JSONObject obj = new JSONObject();
        try
        {
            if (currPageChange == 1)
                obj.put("sortid", "prev");
            else if (currPageChange == 2)
                obj.put("sortid", "next");
            else if (currPageChange == 0)
                obj.put("sortid", "gotoslide");

            obj.put("type", type);
            obj.put("page", id);
            obj.put("animation", time);
            obj.put("src", currUserID);
            obj.put("v", 1);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The page stays an int while the animation time is sent as a string.
     */
    public static JSONObject getPenclearContent(String type, int id, int time) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "penclear");
            obj.put("type", type);
            obj.put("page", id);
            obj.put("animation", String.valueOf(time));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * nodeString must have at least two entries, x at index 0 and y at index 1; a shorter array
     * throws ArrayIndexOutOfBoundsException, which the JSONException catch does not stop. width
     * becomes "thickness", while perWidth and perHeight go to "w" and "h" as ints.
     */
    public static JSONObject getPenContent(String type, int id, int time, int color, int width, int perWidth,
            int perHeight, int strokesArrayIndex, boolean isMoveStatus, StringBuffer[] nodeString) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "pen");
            obj.put("type", type);
            obj.put("page", String.valueOf(id));
            obj.put("animation", time);
            obj.put("x", nodeString[0]);
            obj.put("y", nodeString[1]);
            obj.put("w", perWidth);
            obj.put("h", perHeight);
            obj.put("penindex", String.valueOf(strokesArrayIndex));
            obj.put("pencolor", String.valueOf(color));
            obj.put("thickness", String.valueOf(width));
            obj.put("penStatus", isMoveStatus);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The page, animation time and stroke index are all sent as strings.
     */
    public static JSONObject getPenshowContent(String type, int id, int time, int strokesArrayIndex) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "penshow");
            obj.put("type", type);
            obj.put("page", String.valueOf(id));
            obj.put("animation", String.valueOf(time));
            obj.put("penindex", String.valueOf(strokesArrayIndex));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Resolves idx and records it in tabIndex. "-1" takes slot 0 or 1 as picked by slot 2, and
     * "-2" takes slot 4. A value that differs from the current one (slot 3) goes into the slot 2
     * points at, and slot 2 then flips. Trace from the initial state: "2" stores slot0="2" (flag
     * becomes 1). "3" stores slot1="3" (flag becomes 0). "-1" then resolves to slot0="2", which
     * becomes current again and flips the flag to 1. So repeated "-1" calls switch back and forth
     * between the last two distinct values. A null idx throws NullPointerException.
     */
    public static JSONObject getSwitchtab(String idx, String role) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "switchtab");
            obj.put("role", role);
            if (idx.equalsIgnoreCase("-1"))
            {
                idx = (String)tabIndex.get((Integer)tabIndex.get(2));
            }
            else if (idx.equals("-2")) {
                idx = (String)tabIndex.get(4);
            }
            // Choosing the value already current changes neither the history nor the flag, so a
            // repeated choice cannot push out the other remembered value.
            if (!idx.equals(tabIndex.get(3))) {
                if ((Integer)tabIndex.get(2) == 0) {
                    tabIndex.set(2, 1);
                    tabIndex.set(0, idx);
                }
                else {
                    tabIndex.set(2, 0);
                    tabIndex.set(1, idx);
                }
                tabIndex.set(3, idx);
            }
            // Only "0" and "4" are kept in slot 4, so a later "-2" returns to whichever of those
            // two was chosen last.
            if (idx.equals("0") || idx.equals("4"))
                tabIndex.set(4, idx);
            obj.put("index", idx);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * As with pen strokes, nodeString needs x at index 0 and y at index 1. The page and animation
     * are strings, and w and h are ints.
     */
    public static JSONObject getLaserContent(String type, int id, int time, String status, int perWidth, int perHeight,
            StringBuffer[] nodeString) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "laser");
            obj.put("type", type);
            obj.put("page", String.valueOf(id));
            obj.put("animation", String.valueOf(time));
            obj.put("x", nodeString[0]);
            obj.put("y", nodeString[1]);
            obj.put("w", perWidth);
            obj.put("h", perHeight);
            obj.put("status", status);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 橡皮擦笔迹命令
     */
    public static JSONObject getEraserContent(String type, int id, int time, int color, int width, int perWidth,
            int perHeight, int strokesArrayIndex, boolean isMoveStatus, StringBuffer[] nodeString) {
        // Produces the same keys and value types as getPenContent; only the sortid "eraser"
        // differs.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "eraser");
            obj.put("type", type);
            obj.put("page", String.valueOf(id));
            obj.put("animation", time);
            obj.put("x", nodeString[0]);
            obj.put("y", nodeString[1]);
            obj.put("penindex", String.valueOf(strokesArrayIndex));
            obj.put("pencolor", String.valueOf(color));
            obj.put("thickness", String.valueOf(width));
            obj.put("w", perWidth);
            obj.put("h", perHeight);
            obj.put("penStatus", isMoveStatus);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 插入图片指令
     */
    public static JSONObject getInsertPageContent(String type, int tempIdx, int nowPageIdx, String address, String aline) {
        // Both the page and the insert position stay ints; address goes under "src".
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "image");
            obj.put("type", type);
            obj.put("page", nowPageIdx);
            obj.put("index", tempIdx);
            obj.put("src", address);
            obj.put("aline", aline);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 添加白板指令
     */
    public static JSONObject getInsertWhiteboardContent(String type, int tempIdx, int nowPageIdx, int screenWidth,
            int screenHeight) {
        // The screen size travels as two int fields next to the page and insert position.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "whiteboard");
            obj.put("type", type);
            obj.put("page", nowPageIdx);
            obj.put("index", tempIdx);
            obj.put("screen_width", screenWidth);
            obj.put("screen_height", screenHeight);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getClearPageDatasCommand(String type) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "clearPageDatas");
            obj.put("type", type);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Every number is turned into a string with String.valueOf, so scale 1.5f is sent as "1.5" and
     * view width 800 as "800". resetFlag maps to "origin": "1" when true, "0" when false.
     */
    public static JSONObject getHandscaleContent(String type, int id, int time, float scalex, float scaley, float scale,
            int viewWidth, int viewHeight, boolean resetFlag) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "handscale");
            obj.put("type", type);
            obj.put("page", String.valueOf(id));
            obj.put("animation", String.valueOf(time));
            obj.put("x", String.valueOf(scalex));
            obj.put("y", String.valueOf(scaley));
            obj.put("w", String.valueOf(viewWidth));
            obj.put("h", String.valueOf(viewHeight));
            obj.put("scale", String.valueOf(scale));
            obj.put("origin", resetFlag ? "1" : "0");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 获取某一页的多媒体笔触的指令。
     */
    public static JSONObject getMediaContent(String type, int strokesPageID, int time, int index) {
        // Only the page and the index are written, both as strings.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "media");
            obj.put("type", type);
            obj.put("page", String.valueOf(strokesPageID));
            obj.put("index", String.valueOf(index));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getKill(String type, String uid) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "kill");
            obj.put("type", type);
            obj.put("userid", uid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The roles of the two keys are swapped compared with the other builders: the caller's type
     * goes under "sortid" and "type" is always "chat". data is nested as a JSON object, and name
     * goes under "uid".
     */
    public static JSONObject getChat(String type, JSONObject data, String name, String portr) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", type);
            obj.put("type", "chat");
            obj.put("data", data);
            obj.put("uid", name);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getRemotePcCtrl(String uid) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "remote_desktop_pc");
            obj.put("type", "media");
            obj.put("uid", uid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * The values go under keys that differ from their parameter names: Role under "data", userid
     * under "mp3" and uname under "user".
     */
    public static JSONObject getOpenContent(String openType, String Role, String hashUrl, String userid, String uname) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "open");
            obj.put("user", uname);
            obj.put("type", openType);
            obj.put("data", Role);
            obj.put("md5", hashUrl);
            obj.put("mp3", userid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getPptContent(String pptType, String userid, String mp3, String hashUrl, String url,
            String address, int newIndex, int animation) {
        JSONObject obj = new JSONObject();
        try
        {
            // address is sent as "purl" and newIndex as the int "gotopage", while url and mp3 keep
            // their own keys.
            obj.put("sortid", "ppt");
            obj.put("user", userid);
            obj.put("type", pptType);
            obj.put("url", url);
            obj.put("md5", hashUrl);
            obj.put("mp3", mp3);
            obj.put("purl", address);
            obj.put("gotopage", newIndex);
            obj.put("animation", animation);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 当前主持人 指令
     * 
     * @param type
     * @param currPreUid
     * @return
     */
    public static JSONObject getCurrentPresenterCommand(String type, String currPreUid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sortid", "presenter");
            obj.put("type", type);
            obj.put("uId", currPreUid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getUploadStart(String pptName, int count, String uid) {
        JSONObject obj = new JSONObject();
        try
        {
            // The name is sent under "type" and the count as the int "page"; uid is not written to
            // the object.
            obj.put("sortid", "uploadStart");
            obj.put("type", pptName);
            obj.put("page", count);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getUploadSourceCancel(String ssType, String fileid, String filename, String uid) {
        JSONObject obj = new JSONObject();
        try
        {
            // This builder catches any Exception, not just JSONException.
            obj.put("sortid", "uploadSourceCancel");
            obj.put("type", ssType);
            obj.put("id", fileid);
            obj.put("filename", filename);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getUploadSource(String ssType, String fileid, String filename, String md5, long size,
            String uname) {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("sortid", "uploadSource");
            obj.put("type", ssType);
            obj.put("md5", md5);
            obj.put("id", fileid);
            obj.put("filename", filename);
            // size is put as a long, so the full file length is kept.
            obj.put("size", size);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getSizeContent(String pptName, int x, int y) {
        JSONObject obj = new JSONObject();
        try
        {
            // x and y stay ints under the name-bearing "type" key.
            obj.put("sortid", "size");
            obj.put("type", pptName);
            obj.put("x", x);
            obj.put("y", y);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getUploadFinish(String ssType, String mfileid, String uid, boolean recording,
            Map<String, String> urls, String uname) {
        JSONObject obj = new JSONObject();
        try
        {
            // mfileid goes under "md5" and uid under "filename". recording is sent as the string
            // "true" or "false", not a boolean.
            obj.put("sortid", "uploadFinish");
            obj.put("type", ssType);
            obj.put("md5", mfileid);
            obj.put("filename", uid);
            obj.put("recv", recording ? "true" : "false");

            // Each map entry becomes a top-level key, and a null value is sent as "". Because put
            // replaces, a map key such as "type" overwrites the fixed value set above. A null map
            // throws NullPointerException, which this catch does not stop.
            Set<String> set = urls.keySet();
            for (String key : set) {
                String value = urls.get(key);
                if (null == value) {
                    value = "";
                }
                obj.put(key, value);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static WebSocketMessage.BufferItem getSetChannel(String streamId, String uid, int level) {
        // Arguments are positional, so the order chat.on_sc, stream id, user id, level must match
        // what the receiver expects; the level int is sent as text, e.g. 2 becomes "2".
        int index = 0;
        Param param = Param.obtain();
        param.setMethod("chat.sc");
        param.addParam(index++, "chat.on_sc");
        param.addParam(index++, streamId);// 订阅流名
        param.addParam(index++, uid);// userid
        param.addParam(index++, level + "");// 码率等级

        // The buffer is encoded before param.recycle() is called, so it is built while param still
        // holds these values.
        WebSocketMessage.BufferItem buf = ParamCoder.encode(param);
        param.recycle();

        return buf;
    }

    /**
     * 创建流通知
     * 
     * @param streamId
     *            模型变量名，代表流对象
     * @param url
     *            流名称
     */
    public static JSONObject getNotifyOpenStream(String streamId, String url, String mMcastSo, String uId, String a, String d) {

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("sortid", "openstream");
            jobj.put("streamId", streamId);// 流ID
            jobj.put("streamName", url); // 流名称
            // mMcastSo is sent as "clsId"; a and d go through under their own names.
            jobj.put("clsId", mMcastSo);
            jobj.put("uId", uId);
            jobj.put("a", a);
            jobj.put("d", d);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }

    /**
     * 关闭流通知
     * 
     * @param url
     *            流名称
     * @param streamId
     *            模型变量名，代表流对象
     */
    public static JSONObject getNotifyCloseStream(String url, String streamId) {
        JSONObject jobj = new JSONObject();
        try {
            // Only the stream name and id are sent, with no user or class fields.
            jobj.put("sortid", "closestream");
            jobj.put("streamName", url);
            jobj.put("streamId", streamId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }

    // //////////////////////录像源重播//////////////////////////////

    /**
     * 教师端指令：开始播放录像源
     * 
     * @param type
     *            动作类型
     * @param url
     *            地址
     * @param hashUrl
     *            首帧
     * @return
     */
    public static JSONObject getPlayCastContent(String type, String url, String hashUrl) {
        JSONObject obj = new JSONObject();
        try
        {
            // The hashUrl is sent under "first" and url under "video".
            obj.put("sortid", "playcast");
            obj.put("type", type);
            obj.put("video", url);
            obj.put("first", hashUrl);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 教师端指令：开始播放多媒体，播放录像
     * 
     * @param type
     *            动作类型
     * @param time
     *            毫秒
     * @param hashUrl
     *            地址
     * @param userid
     *            名称
     * @return
     */
    public static JSONObject getPlayContent(String type, long time, String hashUrl, String userid) {
        JSONObject obj = new JSONObject();
        try
        {
            // time is sent as a decimal string, hashUrl under "filename" and userid under
            // "player".
            obj.put("sortid", "play");
            obj.put("time", String.valueOf(time));
            obj.put("type", type);
            obj.put("filename", hashUrl);
            obj.put("player", userid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 教师端指令：暂停播放多媒体，播放录像
     * 
     * @param type
     *            动作类型
     * @param time
     *            毫秒
     * @param hashUrl
     *            地址
     * @param userid
     *            名称
     * @return
     */
    public static JSONObject getPauseContent(String type, long time, String hashUrl, String userid) {
        JSONObject obj = new JSONObject();
        try
        {
            // Same keys and types as getPlayContent; only sortid "pause" differs.
            obj.put("sortid", "pause");
            obj.put("time", String.valueOf(time));
            obj.put("type", type);
            obj.put("filename", hashUrl);
            obj.put("player", userid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 教师端指令：关闭播放多媒体，播放录像
     * 
     * @param type
     *            动作类型
     * @return
     */
    public static JSONObject getCloseContent(String type, String hashUrl, String userid) {
        JSONObject obj = new JSONObject();
        try
        {
            // Like play and pause but without a time field.
            obj.put("sortid", "close");
            obj.put("type", type);
            obj.put("filename", hashUrl);
            obj.put("player", userid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 教师端指令：上课开始
     * 
     * @return
     */
    public static JSONObject getStartContent() {
        JSONObject obj = new JSONObject();
        try
        {
            // Carries nothing but the sortid.
            obj.put("sortid", "start");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 教师端指令：下课结束
     * 
     * @return
     */
    public static JSONObject getEndContent() {
        JSONObject obj = new JSONObject();
        try
        {
            // Carries nothing but the sortid, like getStartContent.
            obj.put("sortid", "end");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
