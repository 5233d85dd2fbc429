/*
 * Adapts the PDF PDU handler so a document opens in the whiteboard activity, a registered
 * MircoPduListen, or both, each looked up from RealTimeDirector. isActivityReady reports ready
 * when a context exists and either target is present. startRecorderActitiy skips a document whose
 * id is already pending.
 */
package com.iflytek.real.net;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.pdu.PdfUIHandler;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.RealTimeDirector;

public class PdfUIHandlerEx extends PdfUIHandler {
	@Override
	public boolean isActivityReady() {
		WhiteBoardActivity activity = RealTimeDirector.getDirector().getWhiteBoardActivity();
		MircoPduListen pduListen = RealTimeDirector.getDirector().getMircoPduListen();
		ManageLog.A("TEST", "PdfUIHandlerEx isActivityReady context is null:"+(mContext == null) + "   activity is null :"+(activity == null)+"   listen is null :"+(pduListen == null));
		// For example, with a context and only a listener registered, the handler is ready.
		return mContext != null && (activity != null || pduListen != null);
	}
	
	@Override
	public boolean openPlayerView(Param param, ImportedFileInfo file_info) {
		// Always returns false.
		return false;
	}	
	
	@Override
	protected void startRecorderActitiy(ImportedFileInfo documentInfo, String cls_id, String json_path, int page, boolean isPresenter) {
 		WhiteBoardActivity activity = RealTimeDirector.getDirector().getWhiteBoardActivity();
 		MircoPduListen pduListen = RealTimeDirector.getDirector().getMircoPduListen();
		if(mContext == null && (activity == null || pduListen == null)) {
			return;
		}
		ManageLog.Action("执行 startRecorderActitiy 在pdfUIhandler，一般是学生端执行");
		String documentId = getDocumentId(documentInfo);
		// A document whose id is already in mPendingDocIds is ignored, so a repeated request does
		// not open it twice; the id is added only after the open calls.
		if(isPendingOpenDocument(documentId)) {
			return;
		}
		String playIndex = getDocumentUrl(json_path, documentId);
		MircoGlobalVariables.setPresenterState(isPresenter) ;
		// When an activity and a listener are both registered, both receive the open request with
		// isPPT false.
		if(activity != null) {
			activity.openImportedFile(documentInfo,false, cls_id,json_path,page,documentId,playIndex);
		}
		if(pduListen != null) {
			pduListen.openImportedFile(documentInfo, false, cls_id, json_path, page, documentId,playIndex);
		}
		mPendingDocIds.add(documentId);
	}
	
	@Override
	public void closeNoSameActivity(boolean pdf, boolean media) {
	
	}
}
