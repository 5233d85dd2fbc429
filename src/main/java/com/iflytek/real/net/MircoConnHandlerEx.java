/*
 * Routes outgoing courseware PDUs (page, pen, eraser, laser, upload and similar commands built by
 * PduCreator) to the websocket senders, and holds them back when they cannot be sent yet. Each
 * send method builds a JSON object and passes it to an _i helper. That helper parks it in
 * mPendingMircoPdus while memory caching is on, or else hands it to an _ii helper, which drains
 * that queue and then routes "wb" PDUs to the meet connection handler and the rest to
 * sendSubsendCommand. There a PDU waits in the inherited mMircoPdus while the micro sender is
 * missing or dead. Otherwise older queued PDUs are flushed first, the new one is sent, and its
 * returned id is tracked in mSendMircoPdus. Several page and drawing commands are also written to
 * the local recording.
 */
package com.iflytek.real.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.MircoPduMemCache;
import com.iflytek.mcv.net.PduCreator;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.record.RecorderWriter;
import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.MeetReceiver;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.WebsocketControl;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MircoConnHandlerEx extends MircoConnHandler
		implements MeetReceiver.IReceiverMsg_Sink {
	/**
	 * While true, the _i helpers park PDUs in mPendingMircoPdus instead of sending them.
	 * enableCache and pausePduHandler set it; disableCache and startCourseWare clear it.
	 */
	private boolean mIsMemCache = false;
	/**
	 * Holds PDUs built while memory caching is on. startSendCachePdus drains it and
	 * closeCourseWare empties it.
	 */
	private MircoPduMemCache mPendingMircoPdus = new MircoPduMemCache();
	
	protected MircoConnHandlerEx() {
		// 1024 * 256 = 262144 bytes, a 256 KiB cap on one message payload, set on the inherited
		// field.
		mMaxMessagePayloadSize = 1024 * 256;
	}

	/**
	 * SocketChannelHandlerEx.load gets its instance through this method, since the constructor is
	 * protected.
	 */
	public static MircoConnHandlerEx create() {
		return new MircoConnHandlerEx();
	}
	
	public void pausePduHandler() {
		// Caching is switched on before the UI handler is paused, so PDUs produced from here on
		// are held in mPendingMircoPdus rather than sent. resumePduHandler does not switch caching
		// off again; disableCache or startCourseWare does.
		enableCache();
		MircoDirector.getDirector().getPduUIHandler().setPauseProcess(true);	
	}
	
	public void resumePduHandler() {
		MircoDirector.getDirector().getPduUIHandler().setPauseProcess(false);
	}
	
	public void disableCache() {
		ManageLog.A("WS", "MircoConnHandlerEX disableCache");
		mIsMemCache = false;	
	}
	
	public void enableCache() {
		ManageLog.A("WS", "MircoConnHandlerEX enableCache");
		mIsMemCache = true;	
	}
	
	public void startCourseWare() {
		// Caching is turned off before the flush, so later sends take the _ii path, which drains
		// any remaining pending PDUs first and so keeps parked PDUs ahead of new ones.
		disableCache();
		startSendCachePdus();
	}
	
	public void closeCourseWare() {
		// Discards the paused-state queue, the inherited queue waiting for a live sender and the
		// queue of sent PDUs tracked by id; nothing is sent.
		mPendingMircoPdus.clear();
		mMircoPdus.clear();
		mSendMircoPdus.clear();
		
		ManageLog.A("mirco", "closeCourseWare");
	}
	
	public void sendCloseMcv(String mcvId,String uid) {
		// The "closemcv" PDU is stamped with the current time and goes straight to
		// sendSubsendCommand as a "pdf" command for "all", so it skips the memory cache but still
		// waits in mMircoPdus when the micro sender is down. If a put fails, the trace is printed
		// and the partly filled object is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sortid", "closemcv");
			jsonObject.put("mcvId", mcvId);
			jsonObject.put("uid", uid);
			jsonObject.put("time", System.currentTimeMillis());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MeetSender sender = getMircoSender();
		ManageLog.Action("this.isPduCache() ="+isPduCache()+",isDropPdu="+isDropPdu+",sender == null?"+ (sender == null) + ",sender.isAlive="+ (sender == null ? "" : sender.isAlive()));
		sendSubsendCommand(WebsocketControl.COMMAND_TYPE.pdf.name(), jsonObject.toString(), true, "all");
	}
	
	public static boolean isPlayPdu(String type) {
		// True only for "pdf_play" and "h5_play".
		return WebsocketControl.COMMAND_TYPE.pdf_play.name().equals(type) || WebsocketControl.COMMAND_TYPE.h5_play.name().equals(type);
	}
	
	@Override
	public void sendSubClear(String type, String action) {
		// Play types get no clear command. Other types build a "chat.onsub_clear" buffer for the
		// micro sender's class id and send it as binary, which may be queued while the sender is
		// down.
		if(!isPlayPdu(type)) {
			ManageLog.A("WS", "send data,  mircoconn sendSubClear type=" + type + ",action=" + action);
			WebSocketMessage.BufferItem buffer = ParamCommand.getSubClear("chat.onsub_clear", getMircoSender().getClsId(), action);
			sendBinaryMessage(type, buffer);
		}
	}
	
	@Override
	public void sendPptContent(String type, ImportedFileInfo document_info, String mp3, String UserId, int mPageindex, int mAnimation) {
		String questId = document_info.getDocumentId();
		String cate = document_info.getDocumentCate();
		
		String zipName;
		// For "pdf" the plain name is used. Otherwise every "_h.zip" and then every ".zip" is
		// removed from the raw name, so "unit1_h.zip" and "unit1.zip" both give "unit1".
		if (WebsocketControl.COMMAND_TYPE.pdf.name().equals(type)) {
			 zipName = document_info == null ? "" : (document_info.getmName());
		}
		else {
			zipName = document_info == null ? "" : (document_info.getmRawName()).replaceAll("_h\\.zip", "").replaceAll("\\.zip", "");
		}
		
		// The download URL is built from the configured server URL plus the document's bank id,
		// status, category, version, HTML5 path, page count and zip name.
		HttpReqestFactory factory = new HttpReqestFactory(mContext);
		String updUrl = factory.createHttpReqHandler("").getConfigUrl();
		String downUrl = getPPTUrl(updUrl, type, questId, document_info.getmBankid(), document_info.getmStatus(),
				cate, document_info.getmVersion(), document_info.getmHtml5path(), document_info.getmPageCount(), zipName);
		
		JSONObject jsonObject = PduCreator.getPptContent(type, UserId, mp3, document_info.getmMd5(),
				downUrl, document_info.getmPageUrl(), mPageindex, mAnimation);
		
		// Sent through the compressed path, then recorded and also kept as RecorderWriter's last
		// imported file.
		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
		RecorderWriter.setLastImportedFile(jsonObject, null);
	}
	
	@Override
	public void sendPrevOrNextPageContent(int offset, String type, int animation, int currentPage, String isFirst) {
		JSONObject jsonObject = PduCreator.getPrevOrNextPageContent(offset, type, animation, currentPage, isFirst);
		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	@Override
	public void sendPenclearContent(String type, int animation, int currentPage) {
		JSONObject jsonObject = PduCreator.getPenclearContent(type, animation, currentPage);
		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	@Override
	public void sendPenContent(String type, int currentPage, int animation, int penColor, int penSize, int pageX, int pageY, int penLength, boolean isLast) {
		// Stroke points come from the inherited mPointFs, so the caller must fill it before
		// calling; the PDU goes through the compressed path and is recorded.
		StringBuffer[] points = pointsToStringArr(mPointFs);
		JSONObject jsonObject = PduCreator.getPenContent(type, currentPage, animation, penColor, penSize, pageX, pageY, penLength, isLast, points);
		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	@Override
	public void sendPenshowContent(String type, int animation, int currentPage, int penLength) {
		JSONObject jsonObject = PduCreator.getPenshowContent(type, animation, currentPage, penLength);
		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	private void saveJsonToRecordFileWithTime(JSONObject jsonObject,String time) {
		// 存入本地文件
			if (MircoGlobalVariables.getIsRecordCommand() && RecorderWriter.getInstance() != null) {
				RecorderWriter.getInstance().writeContent(jsonObject,time);
			}
	}
	@Override
	public void sendSwitchtab(String toIndex, String senderRole,boolean isGoClass) {
		// The sender role is used as the destination instead of "all", and the switch is recorded
		// only when isGoClass is true.
		JSONObject jsonObject = PduCreator.getSwitchtab(toIndex, senderRole);
		sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.pdf.name(), jsonObject.toString(), true, senderRole);
		if(isGoClass){
			saveJsonToRecordFileWithTime(jsonObject,null);
		}
	}
	
	@Override
	public void sendLaserContent(String name, int animation, int currentPage, String isLast, int pageX, int pageY) {
		// Laser points are taken from mPointFs like pen strokes, but laser PDUs go through the
		// uncompressed path and are never recorded.
		StringBuffer[] points = pointsToStringArr(mPointFs);
		JSONObject jsonObject = PduCreator.getLaserContent(name, animation, currentPage, isLast, pageX, pageY, points);
		sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendEraserContent(String type, int currentPage, int animation, int penColor, int penSize, int pageX, int pageY, int penLength, boolean isLast) {
		StringBuffer[] points = pointsToStringArr(mPointFs);
		JSONObject jsonObject = PduCreator.getEraserContent(type, currentPage, animation, penColor, penSize, pageX, pageY, penLength, isLast, points);
		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	@Override
	public void sendHandscaleContent(String name, int animation, int currentPage, float offsetX, float offsetY, float scaleX, int pagerOffsetIndex, int pagerOldOffsetIndex, boolean isLast) {
		// Only the presenter or a non-student user sends zoom and pan; a student who is not
		// presenting sends nothing.
		if(MircoGlobalVariables.isPresenter()||!MircoGlobalVariables.getCurrentUser().isStudent()){
			JSONObject jsonObject = PduCreator.getHandscaleContent(name, animation, currentPage, offsetX, offsetY, scaleX, pagerOffsetIndex, pagerOldOffsetIndex, isLast);
			sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
		}
	}
	
	@Override
	public void sendInsertPageContent(String type, int animation, int newCurrentPage, String isFirst, String isOnline,String compressInfo) {
		JSONObject jsonObject = PduCreator.getInsertPageContent(type, animation, newCurrentPage, isFirst, isOnline);
		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
		// The PDU has already been sent, so "filename" appears only in the recorded copy. With
		// null compressInfo the recording matches what was sent.
		if(compressInfo!=null){
			try {
				jsonObject.put("filename",compressInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		saveJsonToRecordFileWithTime(jsonObject,null);
	}

	@Override
	public void sendInsertWhiteboardContent(String name, int animation, int newCurrentPage, int userpage, int pageNum) {
		JSONObject jsonObject = PduCreator.getInsertWhiteboardContent(name, animation, newCurrentPage, userpage, pageNum);
		sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
		saveJsonToRecordFileWithTime(jsonObject,null);
	}
	
	@Override
	public void sendClearPageDatasCommand(String name) {
			JSONObject jsonObject = PduCreator.getClearPageDatasCommand(name);
			sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
		
	}

	@Override
	public void sendOpenContent(String name, String title, String json, String cls_id, int sum) {
		// Title and page count are wrapped into a JSON string passed as a separate argument from
		// the caller's json. If a put fails, that string may lack those fields.
		JSONObject temp = new JSONObject();
		try {
			temp.put("title", title);
			temp.put("pageCount", sum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = PduCreator.getOpenContent(name, temp.toString(), "", cls_id, json);
		sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendMediaContent(String name, int animation, int currentPage,int status) {
		JSONObject jsonObject = PduCreator.getMediaContent(name, animation, currentPage, status);
		sendSubsendCommand_i(name, jsonObject.toString(), true, "all");
	}
	
	@Override
	public void sendCurrentPresenterCommand(String from, String uid) {
		JSONObject jsonObject = PduCreator.getCurrentPresenterCommand(from, uid);
		sendSubsendCommand_i(from, jsonObject.toString(), true, "all");
	}
	
	@Override
	public void sendSizeContent(String from, int width, int height) {
		JSONObject jsonObject = PduCreator.getSizeContent(from, width, height);
		sendSubsendCommand_i(from, jsonObject.toString(), true, "all");
	}
	
	@Override
	public void sendUploadStart(String from, int cmdid,String to) {
		JSONObject jsonObject = PduCreator.getUploadStart(from,cmdid,to);
		// The destination comes from the caller here rather than being fixed to "all".
		sendSubsendCommand_i(from, jsonObject.toString(), true, to);
	}
	
	@Override
	public void sendUploadSourceCancel(String from, String docid, String filename, String to) {
		JSONObject jsonObject = PduCreator.getUploadSourceCancel(from, docid, filename,to);
		sendSubsendCommand_i(from, jsonObject.toString(), true, to);	
	}
	
	@Override
	public void sendUploadSource(String from, String docid, String filename, String md5,long capacity,String to) {
		JSONObject jsonObject = PduCreator.getUploadSource(from, docid, filename, md5,capacity,to);
		sendSubsendCommand_i(from, jsonObject.toString(), true, to);	
	}
	
	private boolean isPduCache() {
		MeetSender sender = getMircoSender();
		// True when PDUs are not being dropped and the micro sender is missing or not alive. While
		// isDropPdu is set it is always false, so nothing is queued by the checks that use it.
		return !isDropPdu &&(sender == null || sender.isAlive() == false);
	}
	
	@Override
	public void sendUploadFinish(String from, String id, String md5, boolean success,String to) {
		// The four option keys are filled with empty strings so this PDU has the same fields as
		// the detailed overload. Both overloads call sendSubsendCommand directly and bypass the
		// memory cache.
		HashMap<String,String> options = new HashMap<String,String>();
		options.put("username", "");
		options.put("docid", "");
		options.put("filetype", "");
		options.put("index", "");
		JSONObject jsonObject = PduCreator.getUploadFinish(from,md5, id, success,options,to);
		sendSubsendCommand(from, jsonObject.toString(), true, to);	
	}
	
	@Override
	public void sendUploadFinish(String from, String id, String md5, String userName,String questId,String cate,String index,boolean success,String to) {
		HashMap<String,String> options = new HashMap<String,String>();
		options.put("username", userName);
		options.put("docid", questId);
		options.put("filetype", cate);
		options.put("index", index);
		JSONObject jsonObject = PduCreator.getUploadFinish(from,md5, id, success,options,to);
		sendSubsendCommand(from, jsonObject.toString(), true, to);	
	}
	
	@Override
	public void sendBatchUpload(Context context,String filetype,String filePath,String senderId,BatchUpload.BatchUploadCallBack callback){
		// Wraps the one file and its type into single-element arrays for BatchUploadEx and starts
		// it with 2.
		BatchUploadEx batchUpload = new BatchUploadEx(context, new File[]{new File(filePath)}, new String[]{filetype}, senderId, callback);
		batchUpload.start(2);
	}
	
	protected MeetSender getMeetSender() {
		// The meet sender comes from the global MsgDirector instance. startSendCachePdus and
		// sendCachePdus drain nothing until it is non-null.
		return MsgDirector.instance().getMeetSender();
	}
	
	private boolean isMemCache() {
		return mIsMemCache;
	}
	
	private boolean isSendPermission() {
		return true;
	}
	
	private void sendSubsendCommand_i(String from, String data,
			boolean isCache, String to) {
		if(isSendPermission()==false) {
			ManageLog.A("mircoex", "sendSubsendCommand_ii, not send: " + data);
			return;
		}
		
		// While memory caching is on, the PDU is parked with its cache flag and destination.
		// Otherwise it continues to the _ii helper.
		if(isMemCache()) {
			mPendingMircoPdus.push(from, data, isCache, to);
			ManageLog.A("mircoex", "sendSubsendCommand_i, cache pdu: " + data);
		} else {
			sendSubsendCommand_ii(from, data, isCache, to);
		}
	}
	
	private void sendSubsendCommand_ii(String from, String data,
			boolean isCache, String to) {
		if(isSendPermission()==false) {
			ManageLog.A("mircoex", "sendSubsendCommand_ii, not send: " + data);
			return;
		}
		// Parked PDUs are drained first so anything held during a pause goes out ahead of this
		// one. "wb" PDUs belong to the meet connection handler; all others go through
		// sendSubsendCommand, which may still queue them.
		startSendCachePdus();
		if(WebsocketControl.COMMAND_TYPE.wb.name().equals(from)) {
			MircoDirector.getDirector().getMeetConnHandler().sendSubsendCommand(from, data, isCache, to);
		} else {
			sendSubsendCommand(from, data, isCache, to);
		}
	}

	private void sendSubsendGzipCommand_i(String from, String data, 
			boolean isCache, String to) {
		if(isSendPermission()==false) {
			ManageLog.A("mircoex", "sendSubsendGzipCommand_i, not send: " + data);
			return;
		}
		
		// Once parked, a PDU is later drained by startSendCachePdus through the plain
		// sendSubsendCommand of the micro sender, not the compressed send.
		if(isMemCache()) {
			mPendingMircoPdus.push(from, data, isCache, to);
			ManageLog.A("mircoex", "sendSubsendGzipCommand_i, cache pdu: " + data);
		} else {
			sendSubsendGzipCommand_ii(from, data, isCache, to);
		}		
	}

	private void sendSubsendGzipCommand_ii(String from, String data, 
			boolean isCache, String to) {
		if(isSendPermission()==false) {
			ManageLog.A("mircoex", "sendSubsendGzipCommand_ii, not send: " + data);
			return;
		}
		
		startSendCachePdus();
		if(WebsocketControl.COMMAND_TYPE.wb.name().equals(from)) {
			MircoDirector.getDirector().getMeetConnHandler().sendSubsendGzipCommand(from, data, isCache, to);
		} else {
			sendSubsendGzipCommand(from, data, isCache, to);
		}
	}
	
	public void startSendCachePdus() {
		MeetSender meet_sender = getMeetSender();
		MeetSender mirco_sender = getMircoSender();
		// Leaves the pending queue untouched until both the meet and micro senders exist.
		if(meet_sender == null || mirco_sender == null) {
			return;
		}
		
		while(mPendingMircoPdus.size() > 0) {
			MircoPduMemCache.MircoPduItem item = mPendingMircoPdus.pop();
			// The id stays empty for "wb" and binary items, so only text PDUs sent by the micro
			// sender end up tracked in mSendMircoPdus.
			String id = "";
			if(WebsocketControl.COMMAND_TYPE.wb.name().equals(item.From)) {
				if(item.Buffer != null) {
					WebSocketMessage.BufferItem buffer = ParamPool.obtainBuffer(item.Buffer, item.BufferSize);
					MircoDirector.getDirector().getMeetConnHandler().sendBinaryMessage(item.From, buffer);
				} else {
					MircoDirector.getDirector().getMeetConnHandler().sendSubsendCommand(item.From, item.Data, item.isCache,item.Role);
				}
			} else {
				if(item.Buffer != null) {
					WebSocketMessage.BufferItem buffer = ParamPool.obtainBuffer(item.Buffer, item.BufferSize);
					sendBinaryMessage(item.From, buffer);
				} else {
					// While the micro sender is down, the text item moves to the
					// wait-for-connection queue and skips the id bookkeeping.
					if(isPduCache()) {
						mMircoPdus.push(item.From, item.Data, item.isCache,item.Role);
						ManageLog.A("mircoex", "startSendCachePdus, cache pdu: " + item.Data);
						continue;
					}
					
					id = mirco_sender.sendSubsendCommand(item.Data, item.isCache,item.Role);
				}
			}
			
			// A non-empty id returned by the sender means the PDU went out; the item is kept with
			// that id.
			if(!TextUtils.isEmpty(id)) {
				mSendMircoPdus.push_back(item);
				item.Id = id;
			}
		}
	}
	
	@Override
	public void sendCachePdus() {
		// The pending queue is drained first unless memory caching is on; then mMircoPdus is
		// resent.
		if(mIsMemCache == false) {
			startSendCachePdus();
		}
		
		MeetSender meet_sender = getMeetSender();
		MeetSender mirco_sender = getMircoSender();
		if(meet_sender == null || mirco_sender == null) {
			return;
		}
		while(mMircoPdus.size() > 0) {
			MeetSender sender = null;
			MircoPduMemCache.MircoPduItem item = mMircoPdus.pop();
			// Each item picks its sender by type: "wb" goes to the meet sender, everything else to
			// the micro sender.
			if(WebsocketControl.COMMAND_TYPE.wb.name().equals(item.From)) {
				sender = meet_sender;
			} else {
				sender = mirco_sender;
			}
			
			// When the chosen sender is down, the item is put back at the front and the loop
			// stops, so queue order is kept. For example, a "wb" item with a dead meet sender
			// halts the drain even if the micro sender is alive.
			if(!sender.isAlive()) {
				mMircoPdus.push_front(item);
				break;
			}
			
			if(item.Buffer != null) {
				WebSocketMessage.BufferItem buffer = ParamPool.obtainBuffer(item.Buffer, item.BufferSize);
				sender.sendBinaryMessage(buffer);
			} else {
				sender.sendSubsendCommand(item.Data,item.isCache,item.Role);
			}
		}
	}
	
	@Override
	public void sendSubsendCommand(String from, String data, boolean isCache, String to) {
		// A PDU is queued while isPduCache holds. Otherwise older queued PDUs are flushed first so
		// they go out ahead of this one.
		if(isPduCache()) {
			mMircoPdus.push(from, data, isCache,to);
			ManageLog.A("mircoex", "sendSubsendCommand, cache pdu: " + data);
		} else {
			String id = "";
			sendCachePdus();
			if(WebsocketControl.COMMAND_TYPE.wb.name().equals(from)) {
				MircoDirector.getDirector().getMeetConnHandler().sendSubsendCommand(from, data, isCache,to);
			} else {
				MeetSender sender = getMircoSender();
				// With isDropPdu set and no micro sender, a non-"wb" PDU is neither sent nor
				// queued.
				if(sender != null) {
					id = sender.sendSubsendCommand(data,isCache,to);
				}
			}
			
			if(!TextUtils.isEmpty(id)) {
				MircoPduMemCache.MircoPduItem item = mSendMircoPdus.push(from, data, isCache,to);
				item.Id = id;
			}
		}
	}
	
	@Override
	public void sendBinaryMessage(String from, WebSocketMessage.BufferItem buffer) {
		// Cached binary PDUs are always stored with isCache true and destination "all". Otherwise
		// "wb" buffers go straight to the meet sender and others to the micro sender when it
		// exists.
		if(isPduCache()) {
			ManageLog.A("mircoex", "sendBinaryMessage, cache pdu:  type =" + from);
			mMircoPdus.push(from, buffer,true,"all");
		} else {
			if(WebsocketControl.COMMAND_TYPE.wb.name().equals(from)) {
				getMeetSender().sendBinaryMessage(buffer);
			} else if(getMircoSender() != null) {
				getMircoSender().sendBinaryMessage(buffer);
			}
		}
	}
}
