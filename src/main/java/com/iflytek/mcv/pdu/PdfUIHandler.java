/*
 * Handles PDF document PDUs. Each PDU goes to a PdfChannel bound to the current recorder or player
 * view; when no view is bound, command items are deferred through ProxyDirector's PDU handler. For
 * "ppt" and "open", a PDU whose document is not yet open is requeued until it times out.
 * openRecorderView and openPlayerView decide whether to finish the current activities and launch
 * CourseRecorderActivity or CoursePlayerActivity. Two sets track document ids: pending ids are
 * added when an activity is launched, openDocument clears them and records the id as open, and
 * closeDocument removes the id from both.
 */
package com.iflytek.mcv.pdu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.CoursePlayerActivity;
import com.iflytek.mcv.app.CourseRecorderActivity;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.player.loader.RemoteCastPlayLoader;
import com.iflytek.online.net.WebsocketControl;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * pdf文件的Pdu处理句柄。
 */
public class PdfUIHandler extends PduUIHandler.DocumentPduHandler {

	protected PdfRecorderView mRecorderView=null;
	protected PdfPlayerView mPlayerView=null;
	/**
	 * Ids of documents whose views have reported themselves open through openDocument.
	 */
	protected Set<String> mDocIds = new HashSet<String>();
	/**
	 * Ids whose activity has been launched but has not yet reported open. Any openDocument call
	 * empties the whole set.
	 */
	protected Set<String> mPendingDocIds = new HashSet<String>();
	

	/**
	 * Rebinds mChannel to the player view, so whichever view was set last receives the PDUs. The
	 * cast requires a PdfPlayerView.
	 */
	@Override
	public void setPlayerView(PlayerView view) {
		mPlayerView=(PdfPlayerView)view;
		mChannel = new PdfChannel(mPlayerView);
		ManageLog.A("WS", "PdfUIHandler。setPlayerView is "+ (view==null?"null":"not null"));
	}

	@Override
	public void setRecorderView(RecorderView view) {
		mRecorderView=(PdfRecorderView)view;
		mChannel = new PdfChannel(mRecorderView);
		ManageLog.A("WS", "PdfUIHandler。setRecorderView is "+ (view==null?"null":"not null"));
	}

	@Override
	public boolean executeSyncDoc(WebsocketControl.IMsgSender sender,Param param, String sortid, String pdu) {
		// Returns the channel's result, or false when no channel is bound and the PDU was only
		// deferred.
		boolean ret=false;
		
		if (mChannel!=null)
			ret = mChannel.ExecutePdu(sender, param, sortid, pdu);
		else {
			waitNextProcess(sender, param, sortid);
			ManageLog.A("WS", "PdfUIHandler NULL: " + pdu);
		}
		
		if (sortid.equals("ppt")||sortid.equals("open")) {
			JSONObject json = param.getJson(pdu);
			// "ppt" always goes through the open check. "open" goes through it directly when the
			// payload marks a player, otherwise only when no recorder channel is bound.
			if (sortid.equals("ppt")||PduUIHandler.isPlayer(json)) {
				actionRemoteOpenPPTItem(sender, param, sortid, json);
			}
			else if (sortid.equals("open")){
				if(isEmptyRecordChannel())
				{
					actionRemoteOpenPPTItem(sender, param, sortid, json);
				}
			}
		}
		
		return ret;
	}



	@Override
	public boolean isActivityReady() {
		return true;
	}
	
	/**
	 * True when there is no channel at all, or when the channel is not bound to a recorder view.
	 */
	private boolean isEmptyRecordChannel() {
		return mChannel != null ? !((PdfChannel)mChannel).isRecorderView() : true;
	}
	

	/**
	 * Finds the document id in the url's "quesid" query parameter, so a url ending
	 * "?quesid=42&x=1" gives "42". For "open" the id of the current view is used instead. For
	 * "ppt" the method stops when no imported file matches. If the document is not yet open, the
	 * PDU is queued again unless param.isTimeout(90000L) reports it as expired.
	 */
	private void actionRemoteOpenPPTItem(WebsocketControl.IMsgSender sender, Param param,
			String sortid, JSONObject json) {
			String url = json.optString("url");
			Uri uri = Uri.parse(url);
			String quesid = uri.getQueryParameter("quesid");
			
			if (sortid.equals("open")) {
				quesid=getDocumentId();
			}
			else {
				ImportedFileInfo info = PduUIHandler.getImportedFile(quesid, json);
				if(info == null)
					return;
			}

			if (!mDocIds.contains(quesid)) {
				if (!param.isTimeout(90000L)) {
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(sender, param);
				}
			}
	}  

	
	@Override
	public boolean openRecorderView(Param param,final ImportedFileInfo info, boolean inPrensentingLessonIDRecorder) {
		boolean ret = false;
		String pdu=param.getString(3);
		String uid=param.getString(2);
		Integer pageindex = 0;
		
		try{
			// Parameter 6 holds a one-based page number, so "3" becomes index 2. A non-numeric or
			// null value throws NumberFormatException and falls back to page 0.
			pageindex = Integer.parseInt(param.getString(6))-1;
		}catch(NumberFormatException e){
			pageindex = 0;
		}
		
		MircoGlobalVariables.setPresenterState(inPrensentingLessonIDRecorder);
		
		String docid = getDocumentId(info);
		boolean isRestartActivity = false;
		// A new recorder activity is needed when no info is given and the document is not open,
		// when the info names a different document than the shown one, when a player view exists,
		// when the page count differs from the open recorder's, or when presenting. With no info
		// and no views, docid is "" and is not open, so the activity restarts.
		if (info==null && !isOpenDocument(docid))
			isRestartActivity=true;
		else if(info != null && !getDocumentId().equals(info.getDocumentId()))
			isRestartActivity=true;
		else if(mPlayerView != null)
			isRestartActivity=true;
		else if (mRecorderView!=null && info!=null && info.getmPageCount() != mRecorderView.getPageCount())
			isRestartActivity=true;
		else if(inPrensentingLessonIDRecorder){
			isRestartActivity=true;
		}
		
			
		
		// Both launching branches first finish any open recorder and player activities. The method
		// returns true even when startRecorderActitiy skips the launch because the id is already
		// pending.
		if (isRestartActivity) {
			closeNoSameActivity(true, true);
			startRecorderActitiy(info, uid,pdu, pageindex, inPrensentingLessonIDRecorder);
			ret=true;
		} else if(getDocumentId().equals(docid)){
					closeNoSameActivity(true, true);
					startRecorderActitiy(info, uid,pdu, pageindex, inPrensentingLessonIDRecorder);
					ret=true;
				} 
			else {
			ret=false;
		}
		return ret;
	}

	@Override
	public boolean openPlayerView(Param param,final ImportedFileInfo info) {
		boolean ret = false;
		String pdu=param.getString(3);
		String uid=param.getString(2);
		
		String docid = getDocumentId(info);
		MircoGlobalVariables.setPresenterState(false);
		// A new player activity is needed when no info is given and the document is not open, when
		// the info names another document, when a recorder view exists, or when the current player
		// is not a remote cast. In that last case the id is dropped from mDocIds, so later "ppt"
		// PDUs wait for the new view to report open.
		boolean Present_In_NewActivity = false;
		if (info == null && !isOpenDocument(docid))
			Present_In_NewActivity = true;
		else if(info != null && !getDocumentId().equals(docid))
			Present_In_NewActivity = true;
		else if (mRecorderView != null)
			Present_In_NewActivity = true;
		else if (mPlayerView!=null && (mPlayerView.getContext() instanceof IPlayerActivity)) {
			IPlayerActivity activity = (IPlayerActivity)mPlayerView.getContext();
			PlayerFactory.IPlayLoader playLoader = activity.getPlayLoader();
			boolean isRemoteCast = playLoader instanceof RemoteCastPlayLoader ? true : false;
			if (!isRemoteCast){
				Present_In_NewActivity = true;
				mDocIds.remove(docid);
			}
		}
		
		// The result is true only when the same document is already shown and nothing new is
		// launched; launching a new activity returns false.
		if (Present_In_NewActivity) {
			closeNoSameActivity(true, true);
			this.startPlayerActitiy(info, uid,pdu);
		}
		else if (getDocumentId().equals(docid)) {
			if(mRecorderView != null)
			{
				//如果是录屏文档 作为去除动画处理
				mPlayerView.clearAllPage(false);
				mPlayerView.playAnimation(false);
			}
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void closeDocument(View view) {
		// Drops the id from both sets. While the connection is alive, it also passes the sortid
		// "ppt", the field "url" and the fragment "quesid=<id>&" to the receiver's clearTPQueue.
		String docid = getDocumentId(view);
		
		mDocIds.remove(docid);
		mPendingDocIds.remove(docid);
		
		if(MircoConnHandler.getInstance().isAlive())
			MircoConnHandler.getInstance().getMircoSender().getReceiver().clearTPQueue("ppt", "url", "quesid=" + docid + "&");
	}

	@Override
	public void openDocument(View view) {
		String docid = getDocumentId(view);
		
		// Every pending id is cleared, not only the one that opened.
		mPendingDocIds.clear();
		mDocIds.add(docid);
	}
	
	public boolean isOpenDocument() {
		return !mPendingDocIds.isEmpty() || !mDocIds.isEmpty();
	}
	
	/**
	 * The recorder view takes precedence over the player view, and the result is "" when neither
	 * is set.
	 */
	protected String getDocumentId(){
		return mRecorderView != null ? getDocumentId(mRecorderView) : 
			(mPlayerView != null ? getDocumentId(mPlayerView) : "");
	}
	
	protected String getDocumentId(final ImportedFileInfo info){
		return info == null ? "" : info.getDocumentId();
	}
	
	/**
	 * Returns "" for a view of another type, or when the view has no document info or courseware.
	 */
	protected String getDocumentId(View view){
		if(view instanceof RecorderView && ((RecorderView) view).getDocumentInfo() != null)
			return ((RecorderView) view).getDocumentInfo().getDocumentId();
		if(view instanceof PlayerView && ((PlayerView) view).getCourseware() != null)
			return ((PlayerView) view).getCourseware().getImportedFile().getDocumentId();
		
		return "";
	}


	/**
	 * Does nothing without a context, or when this document's activity is already pending. With no
	 * info, the extras fall back to "Recorder" and 0, and the doc id is "". The id is marked
	 * pending only after startActivity, which stops duplicate launches until openDocument runs.
	 */
	protected void startRecorderActitiy(final ImportedFileInfo info, String uid, String pdu, int pageindex,boolean inPrensentingLessonIDRecorder){
		if (mContext != null) {
			String docId = getDocumentId(info);
			if (isPendingOpenDocument(docId))
				return;
			String url = getDocumentUrl(pdu, docId);
			
			ManageLog.Action("PdfUIHandler 中startRecorderActitiy info=" + ( info!=null?info.getmName():null) + ",url=" + url);
			
			MircoGlobalVariables.setPresenterState(inPrensentingLessonIDRecorder);
			Intent intent = new Intent();
			intent.setClass(mContext, CourseRecorderActivity.class);
			intent.putExtra("doc", PageInfo.COMMAND_TYPE.pdf.name());
			intent.putExtra("docid", docId);
			intent.putExtra("load_file_name", info==null ? "Recorder" : info.getmName());
			intent.putExtra("load_file_pages", info==null ? 0 : info.getmPageCount());
			intent.putExtra("load_file_raw", info==null ? "Recorder" : info.getmRawName());
			intent.putExtra("load_pages_type", info==null ? 0 : info.getmPageType());
			intent.putExtra("load_file_page_index", pageindex);
			intent.putExtra("load_pdu_uid", uid);
			intent.putExtra("load_pdu_json", pdu);
			intent.putExtra("load_pdu_url", url);
			mContext.startActivity(intent);
			
			mPendingDocIds.add(docId);
		}
	}

	/**
	 * Requires both a context and info. The image folder url is passed as load_file_name, and the
	 * page type is "remote_cast".
	 */
	protected void startPlayerActitiy(final ImportedFileInfo info, String uid, String pdu){
		if (mContext != null && info != null) {
			String docId = getDocumentId(info);
			if (isPendingOpenDocument(docId)) 
				return;
			String url = getDocumentUrl(pdu, docId);
			
			Intent intent = new Intent(mContext, CoursePlayerActivity.class);
			intent.putExtra("doc", "pdf");
			intent.putExtra("docid", docId);
			intent.putExtra("load_file_name", url);
			intent.putExtra("load_pages_type", "remote_cast");
			
			mContext.startActivity(intent);
			
			mPendingDocIds.add(docId);
		}
	}
	
	/**
	 * Each activity is finished only if its filter flag is set and the activity is not already
	 * finishing.
	 */
	@Override
	public void closeNoSameActivity(boolean recorderFilter, boolean playerFilter){
		if(recorderFilter && mRecorderView != null && !mRecorderView.getActivity().isFinishing()){
			mRecorderView.getActivity().finish();
		}
		if(playerFilter && mPlayerView != null && !mPlayerView.getActivity().isFinishing()){
			mPlayerView.getActivity().finish();
		}
	}
	
	protected String getDocumentUrl(String pdu, String docId){
		String url = "";
		
		String urlString = MircoGlobalVariables.getWsURL();
		try {
			URI uri = new URI(urlString);
			String user = new JSONObject(pdu).optString("user");
			url = "http://" + uri.getHost() + ":8022/convertfile/" + user + "/" + docId + "/img/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	protected boolean isOpenDocument(String docId){
		return mPendingDocIds.contains(docId) || mDocIds.contains(docId);
	}
	
	protected boolean isPendingOpenDocument(String docId){
		return mPendingDocIds.contains(docId);
	}
	
	/**
	 * Only command items are deferred: "presenter" is pushed through pushNextExecPdu with false,
	 * and the rest go through waitNextExecPdu. Other sortids are dropped while no channel is
	 * bound.
	 */
	private void waitNextProcess(WebsocketControl.IMsgSender sender,Param param, String sortid) {
		if (PdfChannel.isCommandItem(sortid)) {
			if (sortid.equals("presenter")) {
				ProxyDirector.getDirector().getPduUIHandler()
				.pushNextExecPdu(sender, param,false);
			}
			else
				ProxyDirector.getDirector().getPduUIHandler()
				.waitNextExecPdu(sender, param);
		}
	}

}
