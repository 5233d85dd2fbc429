/*
 * Handles desktop-sharing messages that PduUIHandler routes for type "rfb". ExecutePdu parses the
 * JSON in slot 3 and rebroadcasts ppt list, ppt index and window-change events through AppModule,
 * using the context set by setContext. It also registers a screenshot download sink under the
 * fixed key "screenimg" on the PduUIHandler held by ProxyDirector.
 */
package com.iflytek.mcv.pdu;

import android.util.Log;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.DownloadFileListener;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 桌面分享消息处理
 *
 */
public class RfbUIHandler extends PduUIHandler.TaskPduHandler {
    public static final String WINCHANGE = "winchange";

    /**
     * Replaces any sink already registered under "screenimg".
     */
    public void registerScreenShot(DownloadFileListener.IDownload_UI_Sink sink) {
        ProxyDirector.getDirector().getPduUIHandler().registerDownloadSink("screenimg", sink);
    }

    public void unRegisterScreenShot() {
        ProxyDirector.getDirector().getPduUIHandler().unRegisterDownloadSink("screenimg");
    }

    /**
     * Always returns false, whatever was broadcast.
     */
    @Override
    public boolean ExecutePdu(Param pdu) {
        String strJson = pdu.getString(3); // 0-clsId, 1-sortid, 2-uid, 3-json,
                                           // 4-doc,5-url
        parseSubSendJson(strJson);

        return false;
    }

    private void parseSubSendJson(String strJson) {
        Log.i("processSubSend", "processSubSend json " + strJson);
        // Without a context, nothing is broadcast. A pptlist payload without "list" throws
        // JSONException, which is only logged; pptindex with no index sends 0; winchange is
        // matched case-insensitively and forwards the whole JSON.
        if (mContext != null) {
            try {
                JSONObject json = new JSONObject(strJson);
                if (json != null) {
                    String sortid = json.optString("sortid");
                    if (sortid != null) {
                        if (sortid.equals("pptlist")) {
                            AppModule.instace().broadcast(mContext, AppCommonConstant.MSG_PPT_LIST, json.getJSONArray("list"));

                        } else if (sortid.equals("pptindex")) {

                            AppModule.instace().broadcast(mContext, AppCommonConstant.MSG_PPT_INDEX, json.optInt("index"));

                        } else if (sortid.equalsIgnoreCase(WINCHANGE)) {

                            AppModule.instace().broadcast(mContext, AppCommonConstant.MSG_WINCHANGE, json);
                        }
                    }
                }
            } catch (JSONException e) {
                ManageLog.E("parseSubSendJson", "parse json error " + e.getMessage());
            }
        }
    }
}
