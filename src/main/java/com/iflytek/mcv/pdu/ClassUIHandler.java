/*
 * Handles "chat.onsub_send" messages whose JSON payload carries a sortid. "fileready" is posted to
 * the handlers as MSG_FILE_READY, "uploadFinish" for screen images is only logged, and
 * "cls.syncdoc" goes through a buffering step. While a question is being answered, the last
 * loadurl is kept for loadLastUrl to replay, and reportclose clears it. Once class has started,
 * aged PDUs only update a cached loadurl, which is sent just before the next live command. Both
 * buffers are static, so they are shared by every instance.
 */
package com.iflytek.mcv.pdu;

import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.MircoGlobalVariables;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassUIHandler extends PduUIHandler.TaskPduHandler {
	
	public static final String CMD_SYNCDOC		 = "cls.syncdoc";
   
	public static final String CMD_FILE_READY = "fileready";
    public static final String CMD_UPLOAD_FINISH = "uploadFinish";
    private static final String CMD_SCREENIMG = "screenimg";
    public static final String CMD_LOADURL = "loadurl";
    public static final String CMD_REPORTCLOSE = "reportclose";

    public static final int MSG_FILE_READY = 101;
    public static final int MSG_SYNCDOC = 103;

	/** 只在提问回答的时候用 */
	private static String lastURLCmd = "";
	/** 最新一个开课之后过来的 loadurl 指令，要存起来！！！ */
	private static String lastCacheURLCmd = "";


    @Override
    public boolean ExecutePdu(Param pdu) {

        if (pdu.getMethod().equals("chat.onsub_send")) {
            dispatchSubsend(pdu);
        }
        // Returns true for every PDU, including ones it ignores.
        return true;
    }

    /**
     * 处理 subsend 指令：资源加载完成、上传完成和同步文档
     */
    private void dispatchSubsend(Param pdu) {

        // The JSON payload is parameter 3. A null or empty payload is ignored.
        String json = pdu.getString(3);

        if (null == json || json.isEmpty()) {
            return;
        }

        try {
            JSONObject jobj = new JSONObject(json);
            // A missing sortid becomes "", which matches none of the branches.
            String sortid = jobj.optString("sortid", "");

            if (sortid.equalsIgnoreCase(CMD_FILE_READY)) {
                Message msg = new Message();
                msg.what = MSG_FILE_READY;
                msg.obj = json;
                ManageLog.A("WS", "ClassUIhandler getmsg " + CMD_FILE_READY+",json="+json);
                sendMessageToHandlers(msg);
            } else if (sortid.equalsIgnoreCase(CMD_UPLOAD_FINISH)) {
                String filetype = jobj.optString("filetype", "");
                if (filetype.equalsIgnoreCase(CMD_SCREENIMG)) {
                    Log.e("ljmtest", "\u6536\u5230\u6587\u4ef6");
                }
            }
            //处理同步文档
            else if (sortid.equalsIgnoreCase(CMD_SYNCDOC)) {
                handSyncDocPdu(pdu.isAgePdu(),json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载最后一个收到的答题loadurl指令
     */
    public void loadLastUrl(){

        // The command is replayed once and then cleared, so a second call does nothing.
        if (!lastURLCmd.isEmpty()){
            dispatchSyncCmd(lastURLCmd);
            lastURLCmd = "";
        }
    }

	/**
	 * 记录老师开课之前收到的最后一个 loadurl 指令或 reportclose指令
	 * */
    private void handSyncDocPdu(boolean isAgePdu,String content) {

        try {

            JSONObject obj = new JSONObject(content);
            String method = obj.optString("method", "");

        	// The global answering flag selects between the question mode and the in-class mode.
        	if(MircoGlobalVariables.isAnswerQuestion){
                //收到最后一个 loadurl 指令，记录下来
                if (method.equalsIgnoreCase(CMD_LOADURL)){
                    lastURLCmd = content;
                }
                //收到老师关闭题目，一定要清空这个指令
                if (method.equalsIgnoreCase(CMD_REPORTCLOSE)){
                    lastURLCmd = "";
                }
            }else {//开课了

                // A live command first flushes the cache, so the newest pre-class loadurl arrives
                // before it. For example, cached loadurl A followed by live command B dispatches
                // A, then B.
                if (!isAgePdu){//实时指令

                    if (!lastCacheURLCmd.isEmpty()){//先发送缓存之中最后一个 loadurl 指令
                        dispatchSyncCmd(lastCacheURLCmd);
                        lastCacheURLCmd = "";
                    }
                    if (!content.isEmpty()){
                        dispatchSyncCmd(content);
                    }

                }else {//老指令
                    // Only the latest aged loadurl is kept, and a later aged reportclose drops it.
                    if (method.equalsIgnoreCase(CMD_LOADURL)){
                        lastCacheURLCmd = content;
                    }
                    if (method.equalsIgnoreCase(CMD_REPORTCLOSE)){
                        lastCacheURLCmd = "";
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ManageLog.Exception(e);
        }
    }

    private void dispatchSyncCmd(String json){

        // Each sync command reaches the handlers as MSG_SYNCDOC with its raw JSON.
        Message msg = new Message();
        msg.what = MSG_SYNCDOC;
        msg.obj = json;
        sendMessageToHandlers(msg);

    }

}
