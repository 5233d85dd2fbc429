/*
 * Drives the record and courseware side of a WhiteBoardActivity, which is the required type of the
 * Context given to the constructor because nearly every method casts it. Class-state changes start
 * or finish the recorder command file, and finishing also appends a list of the materials that
 * were used. openImportedFile swaps in a new RecorderView, opens the file through a
 * MaterialLoaderEx and stores both in fields. fileReady and the view callbacks read those fields
 * later, so fileReady imports only after a file has been opened. Messages reach the class through
 * getHandler() and are dropped once the activity is finishing.
 */
package com.iflytek.real.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.record.Recorder;
import com.iflytek.mcv.record.RecorderWriter;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.ui.material.MaterialLoaderEx;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 内容摘要：	文件分享界面辅助类
 */
public class WBRecordUIHelper implements  MaterialLoaderEx.IUploadDocListener {
	private Context mContext = null;
	/**
	 * Fetched again from RealTimeDirector on each ClassStateChaged call, so the teacher checks use
	 * the current login.
	 */
	private UserInfo loginUserInfo;
	private boolean mIsLockBeforeSetStuHost=false;
	private boolean mIsStudentHost=false;
	

	
	/**
	 * Message code that ends the class; it differs from codes 101 and 103, which the handler also
	 * dispatches.
	 */
	public static final int CLOSE_FEED_BACK = 1024;

	/**
	 * Posted from the handler, so endClass runs on the handler's looper thread.
	 */
	Runnable mRunnableUi = new Runnable() {
		
		@Override
		public void run() {
			((WhiteBoardActivity) mContext).endClass();
		}
	};

	/**
	 * "0" creates the record folder and, for a teacher, a command file through RecorderWriter. "1"
	 * stops the mp3 record and, when a writer exists, releases it and appends the used materials.
	 * Other values do nothing. Example: meetId 12 and room A give RECORD_FOLDER +
	 * "12_A/recordCmd.ini".
	 */
	public void ClassStateChaged(String classState){
		
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
		MeetInfo meetInfo = RealTimeDirector.getDirector().getOnlineCourse()
		.getOnlineMeet();
		String recordPath = Utils.RECORD_FOLDER + meetInfo.getMeetId() + "_" + meetInfo.getRoomName();
		String recordFileName =recordPath + "/recordCmd.ini";
		if ("0".equals(classState)) {
			MircoGlobalVariables.setIsRecordCommand(true);
			// Past this point only a teacher login continues.
			if (!MircoGlobalVariables.getIsRecordCommand() || loginUserInfo == null || !loginUserInfo.isTeacher()) {
				return;
			}
			
			File localDir = new File(recordPath);
			if(!localDir.exists()){
				// mkdir creates only the last folder level, so RECORD_FOLDER itself has to exist
				// already.
				localDir.mkdir();
			}
			
			File file =new File(recordFileName);
			// An existing command file is left alone, so entering state "0" again does not call
			// InitInstance.
			if(!file.exists()){
				RecorderWriter.InitInstance(recordFileName);
			}
		}else if("1".equals(classState)){
			Recorder.stopStaicMp3Record();
			MircoGlobalVariables.setIsRecordCommand(false);
			// With no writer instance, the material list is not written either.
			if (loginUserInfo == null || !loginUserInfo.isTeacher() ||     RecorderWriter.getInstance()==null) {
				return;
			}
			RecorderWriter.ReleaseInstance();
			saveAllUsedeH5Matiarial();
		}
	}
	/**
	 * Appends one JSON object per used material to H5Used.ini, each followed by a comma, for
	 * example {"name":..,"md5":..,"mH5Url":..,"type":"pdf"},. Repeated calls keep adding to the
	 * same file, and the result is not a single JSON array.
	 */
	public void saveAllUsedeH5Matiarial(){
		MeetInfo meetInfo = RealTimeDirector.getDirector().getOnlineCourse()
		.getOnlineMeet();
		String recordPath = Utils.RECORD_FOLDER +  meetInfo.getMeetId() + "_" + meetInfo.getRoomName();
		File localDir = new File(recordPath);
			if(!localDir.exists()){
				localDir.mkdir();
			}
		String recordFileName =recordPath + "/H5Used.ini";
		try {
			
			File file =new File(recordFileName);
			FileOutputStream filStream;
			if(file.exists()){
				filStream =new  FileOutputStream(file, true);
			}else{
				filStream =new  FileOutputStream(file);
			}
			
			
			for (ImportedFileInfo importedFileInfo : RecorderView.getUsedMaterialUsed()) {
				 JSONObject json = new JSONObject();  
				 
				 json.put("name", importedFileInfo.getmName());
				 json.put("md5", importedFileInfo.getmMd5());
				 // A non-empty H5 url marks the entry as h5. Otherwise the PDF url is stored under
				 // the same key mH5Url, with type pdf.
				 if(importedFileInfo.getmH5Url()!=null  && !"".equals(importedFileInfo.getmH5Url())){
					 json.put("mH5Url", importedFileInfo.getmH5Url());
					 json.put("type", "h5");
				 }else{
					 json.put("mH5Url", importedFileInfo.getmPdfUrl());
					 json.put("type", "pdf");
				 }
				
				 String jsonstr = json.toString() + ",";
				 // getBytes() encodes with the platform default charset.
				 byte[] bytes = jsonstr.getBytes();
				 filStream.write(bytes);
			}
			filStream.flush();
			filStream.close();
		} catch (Exception e) {
			// Any failure, from opening the file to writing JSON, is printed and swallowed.
			e.printStackTrace();
			return ;
		}
	}
	

	/**
	 * A Handler built with no Looper argument is bound to the looper of the thread that constructs
	 * this helper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!((Activity) mContext).isFinishing()) {
				switch(msg.what)
				{
				case 101: // file ready
					fileReady(msg.obj);
					break;
				case 103: // load url
					handLoadUrl(msg.obj);
					break;
				case CLOSE_FEED_BACK:
					post(mRunnableUi);
					break;
				}
				
			}
		}
	};
	
	private MaterialLoaderEx mMaterialLoader = null;

	private RecorderView mRecorderView = null;

	public WBRecordUIHelper(Context cxt) {
		super();
		mContext = cxt;
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse()
		.getLogin();
		
	}

	public void closePageWhenOpenCourseWare(){
		Message msg = new Message();
		msg.what = CLOSE_FEED_BACK;
		getHandler().sendMessage(msg);
	}
	public Handler getHandler() {

		return mHandler;
	}
	/**
	 * Returns at once for a teacher or in local mode. Bad JSON in msgobj is logged, not thrown.
	 */
	private void handLoadUrl(Object msgobj){
		if(MircoGlobalVariables.getCurrentUser().isTeacher()) return;
		if(MircoGlobalVariables.isLocaltype())return;
		try {
			String obj = (String)msgobj;
			JSONObject mainObj = new JSONObject(obj);
			String method = mainObj.optString("method", "");
			String newBrower = mainObj.optString("newBrower", "");
			if (method.equalsIgnoreCase("loadurl") && newBrower.equalsIgnoreCase("true")) {
				mainObj.optString("page", "");
			}
		} catch (Exception e) {
			ManageLog.Exception(e);
		}
	}

	/**
	 * Chooses "h5" when the page type is 5 and "pdf" otherwise. It replaces the current recorder
	 * view with one of that type, opens info through a new loader, copies the pen width, colour
	 * and draw mode from the previous view, and returns the new view.
	 */
	public RecorderView openImportedFile(final boolean isGoClass, ImportedFileInfo info,final String uid) {
		
		RecorderView rcv = ((WhiteBoardActivity) mContext)
				.getCurrentRecorderView();
		// Falls back to the activity's whiteboard recorder view when no current view exists, so
		// rcv can supply the pen settings below.
		if (rcv == null) {
			rcv = ((WhiteBoardActivity) mContext).getWBRecorderView();

			ManageLog.Action("openImportedFile 方法中 getCurrentRecorderView ==null ,尝试获取((WhiteBoardActivity)mContext).getWBRecorderView()，nextpageno="+ rcv.getNextPageNoTestFunc());
		}

		String type = "pdf";
		Intent intent = ((WhiteBoardActivity) mContext).getIntent();
		// The extras go into the activity's own intent. load_file_name stays empty while
		// replaceRecordView runs and is set only after it returns.
		intent.putExtra("load_file_name", "");
		intent.putExtra("load_pdu_json", "");
		intent.putExtra("load_pdu_uid", uid);
		
		if(info.getmPageType()==5){
			type="h5";
			intent.putExtra("doc", "h5");
		}else{
			intent.putExtra("doc", "pdf");
		}
		
		mRecorderView = ((WhiteBoardActivity) mContext).replaceRecordView(type, new RecorderView.IOpenCourseWare() {
			@Override
			public void onOpeningDocument(ImportedFileInfo imf) {

			}

			@Override
			public void onOpenedDocument(PageInfo pi,ImportedFileInfo importedFileInfo) {
				// mRecorderView is still null if this fires before replaceRecordView returns, so
				// the activity's record view is opened instead.
				if (mRecorderView == null) {
					
					if (((WhiteBoardActivity) mContext).getRecordView() != null) {
						ProxyDirector.getDirector().getPduUIHandler()
								.openRecorder(((WhiteBoardActivity) mContext).getRecordView());
						ManageLog.A("wb", "WBRecordUIHelper::openImportedFile, openRecorder(WhiteBoardActivity.getRecordView())");
						
					}
				} else {
					ProxyDirector.getDirector().getPduUIHandler()
							.openRecorder(mRecorderView);
					ManageLog.A("wb", "WBRecordUIHelper::openImportedFile, openRecorder(mRecorderView)");
					
				}
			}
		});
		intent.putExtra("load_file_name", info.getmName());
		// Kept in a field so that fileReady can call clickImport later. This helper is passed as
		// the upload listener.
		mMaterialLoader = new MaterialLoaderEx(mContext, null, mRecorderView, 0, this);
		mMaterialLoader.openImportedFile(info, new RecorderView.IOpenCourseWare(){
			@Override
			public void onOpeningDocument(ImportedFileInfo imf) {

				// Tells the peers about the current tab as soon as opening starts.
				onTabChange(isGoClass);

			}
			@Override
			public void onOpenedDocument(PageInfo pi,ImportedFileInfo importedFileInfo) {

				if (mRecorderView != null)
				mRecorderView.switchCurrentRecord();
				TouchView tv = mRecorderView.getCurrentTouchView(); 
				if (tv instanceof H5TouchView) {
					((H5TouchView) tv).setLoadFromNet(false);
				}
			}
		});
		// Carries the previous view's drawing settings over to the new view.
		mRecorderView.setDrawWidth(rcv.getPenWidth());
		mRecorderView.setDrawColor(rcv.getPenColor());
		mRecorderView.setDrawMode(rcv.getDrawMode());
		
		
		((WhiteBoardActivity) mContext).showPresenterView(MircoGlobalVariables.isPresenter());
		// A PDF page change moves the selected thumbnail. H5 page changes and inserts are ignored.
		mRecorderView.setUpdateThumbnailListner(new RecorderView.SeekChange() {
			@Override
			public void PDFchangePage(int pageno) {
				((WhiteBoardActivity)mContext).mWhiteBoardLeftHelper.getThumbnailController()
						.setSelection(pageno);
			}

			@Override
			public void H5changePage(int pageno, int lastpageno) {
				
			}

			@Override
			public void PDFInsert() {
				
			}
		});
		return mRecorderView;
	}	
	
	/**
	 * Sends tab "4" to "all" when the whiteboard recorder view is current, and "0" otherwise.
	 */
	public void onTabChange(boolean isGoClass) {
		if (((WhiteBoardActivity) mContext).getCurrentView() == WhiteBoardActivity.CURRENTVIEW.WBRECORDERVIEW) {
			MircoConnHandler.getInstance().sendSwitchtab("4", "all",isGoClass);
		} else {
			MircoConnHandler.getInstance().sendSwitchtab("0", "all",isGoClass);
		}
	}

	
	/**
	 * Parses msgobj's text as JSON. Only filetype "pdf" or "h5" triggers clickImport, and only
	 * once a loader exists, so a fileready arriving before openImportedFile is ignored. Parse
	 * errors are logged and swallowed.
	 */
	public void fileReady(Object msgobj) {
		try {
			JSONObject mainObj = new JSONObject(msgobj.toString());
			mainObj.optString("result", "");
			String filetype = mainObj.optString("filetype", "");
			ManageLog.A("WS","WBRecordUIHandler getmsg fileready,json="+msgobj.toString());
			if ((("pdf").equals(filetype) || ("h5").equals(filetype)) && mMaterialLoader!=null) {
				ManageLog.Action("接收到fileready 调用mMaterialLoader.clickImport()");
				mMaterialLoader.clickImport();
			}
		} catch (Exception e) {
			Log.e("wb", "file-ready exception " + e);
			return;
		}
	}
	public boolean isLockBeforeSetStuHost() {
		return mIsLockBeforeSetStuHost;
	}


	public void uploadSuccess(ImportedFileInfo fileinfo) {
		
	}
	public void uploadtFail(ImportedFileInfo fileinfo) {
		// Resets the courseware in the activity, then shows a one-button dialog whose button
		// callbacks only dismiss it.
		WhiteBoardActivity act = (WhiteBoardActivity) mContext; 
		act.reSetCourseWare();
		final CommonDialog dialogopenfile = new CommonDialog(mContext,new String[] { "确定" }, "文件处理失败，请您重新尝试");
		CommonDialog.BaseDialogListener listener = new CommonDialog.BaseDialogListener() {
			@Override
			public void btnTwoClick() {
				dialogopenfile.dismiss();
			}
			
			public void btnOneClick() {
				dialogopenfile.dismiss();
			}
		};

		dialogopenfile.setBaseDialogListener(listener);
		dialogopenfile.show();
		
		
	}

}
