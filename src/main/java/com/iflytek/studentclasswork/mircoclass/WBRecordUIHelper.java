/*
 * Connects the whiteboard fragment to class recording, courseware opening and screen locking. A
 * class-start message ("0") lets a teacher create the meet's record folder and command writer. A
 * class-end message ("1") stops recording and, if that writer existed, appends every used material
 * to H5Used.ini. openImportedFile swaps in a new RecorderView through the host activity, loads the
 * file with a MaterialLoaderEx that reports upload failures back here, and keeps the previous pen
 * settings. mHandler handles messages 101 (file ready), 103 (load url) and CLOSE_FEED_BACK, and
 * the lock flag is tracked together with student-host mode so a lock can be restored when host
 * mode ends.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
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
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.ui.material.MaterialLoaderEx;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class WBRecordUIHelper  implements MaterialLoaderEx.IUploadDocListener{

	private WhiteBoardFragment mFragment = null;
	
	/**教师端是否是在学生作为主持人时锁频过**/
	private boolean mIsLockBeforeSetStuHost = false;
	/**
	 * Message code that closePageWhenOpenCourseWare sends and mHandler handles.
	 */
	public static final int CLOSE_FEED_BACK = 1024;
	
	/**学生是否是主持人**/
	private boolean mIsStudentHost = false;
	/**
	 * Read in the constructor and read again on every ClassStateChaged call.
	 */
	private UserInfo loginUserInfo;
	public WBRecordUIHelper(WhiteBoardFragment fragment){
		mFragment = fragment;
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();

	}

	


	/**
	 * 上下课同步录音到播放部位
	 *   0:上课， 1：下课
	 * @param state
	 */
	public void ClassStateChaged(String state) {
		// Read again here so the teacher checks below use the current login, not the one captured
		// when this helper was built.
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
		MeetInfo meetInfo = RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet();
		// Folder name joins meet id and room name, e.g. meet "12" in room "A" gives RECORD_FOLDER
		// + "12_A".
		String recordPath = Utils.RECORD_FOLDER+meetInfo.getMeetId()+"_"+meetInfo.getRoomName();
		String recordFileName = recordPath +"/recordCmd.ini";
		 if ("0".equals(state)) {
			//上课
			MircoGlobalVariables.setIsRecordCommand(true);
		   if (MircoGlobalVariables.getIsRecordCommand()) {	
			// Only a teacher creates the record folder and the command writer.
			if (loginUserInfo!= null && loginUserInfo.isTeacher()) {
				File localDir = new File(recordPath);
				// mkdir creates only the last path level, so RECORD_FOLDER itself must already
				// exist.
				if(!localDir.exists()){
					localDir.mkdir();
				}					
				File file = new File(recordFileName);
				// The writer is started only when recordCmd.ini is absent, so a repeated
				// class-start for the same meet does not start it again.
				if(!file.exists()){
					RecorderWriter.InitInstance(recordFileName);
				}
			}
		   }
		}else if ("1".equals(state)) {
			// 下课
			Recorder.stopStaicMp3Record();
			MircoGlobalVariables.setIsRecordCommand(false);
			if (loginUserInfo!= null && loginUserInfo.isTeacher()) {	
				// Materials are saved only when a writer instance exists and is released here.
				if (RecorderWriter.getInstance()!=null) {
					RecorderWriter.ReleaseInstance();
					saveAllUsedeH5Matiarial();//保存所有已使用的h5素材
			    }
			}
		}
	}
	
	/**
	 * 保存所有已使用的课件
	 */
	public void saveAllUsedeH5Matiarial() {
		// Each used material is written as a JSON object followed by a comma, e.g.
		// {"name":..,"md5":..,"mH5Url":..,"type":"h5"}, so the file becomes a comma-joined run of
		// objects and not a JSON array.
		MeetInfo meetInfo = RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet();
		String recordPath = Utils.RECORD_FOLDER+meetInfo.getMeetId()+"_"+meetInfo.getRoomName();
		File localDir = new File(recordPath);
		if(!localDir.exists()){
			localDir.mkdir();
		}
		String recordFileName = recordPath +"/H5Used.ini";
		
		File file = new File(recordFileName);
		FileOutputStream filStream;
		try {
			// An existing file is appended to, so materials from earlier class ends in the same
			// meet stay in it.
			if(file.exists()){
				filStream =new FileOutputStream(file,true);	//是否追加写数据	
			}else{
				filStream =new FileOutputStream(file,false);	
			}

			for (ImportedFileInfo fileData : RecorderView.getUsedMaterialUsed()) {
				
				JSONObject object = new JSONObject();
				object.put("name", fileData.getmName());
				object.put("md5", fileData.getmMd5());
				// A non-empty H5 URL marks the entry as "h5"; otherwise the PDF URL is stored
				// under the same "mH5Url" key with type "pdf".
				if (fileData.getmH5Url()!=null&&!"".equals(fileData.getmH5Url())) {
					object.put("mH5Url", fileData.getmH5Url());
					object.put("type", "h5");
				}else {
					object.put("mH5Url", fileData.getmPdfUrl());
					object.put("type", "pdf");
				}
				String jsonDataString = object.toString()+",";
			   // String.getBytes() without an argument encodes with the platform default charset.
			   byte [] h5abyte = jsonDataString.getBytes();
				filStream.write(h5abyte);
			}
			
			filStream.flush();
			filStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	/**
	 * 收到关闭白板意见反馈窗口
	 */
	public   void closePageWhenOpenCourseWare() {
		// The handler answers CLOSE_FEED_BACK by posting mRunnableUi on the same handler.
		Message msg = new Message();
		msg.what = CLOSE_FEED_BACK;
		getHandler().sendMessage(msg);
	}
	/**
	 * 设置学生主持人状态下教师端锁屏{开/关}
	 * @param isHost
	 */
	public void setStudentHostLockState(boolean isHost){
		// Becoming host while locked unlocks the screen. setLockState(unlock) clears the lock
		// flag, and the next line sets it back to true so that leaving host mode locks the screen
		// again.
		if (isHost) {
			mIsStudentHost = true;
			//选择主持人时，如果提前锁屏，则将上课状态改成解锁
			 if (mIsLockBeforeSetStuHost) {
				 MircoGlobalVariables.setForceLock(MircoGlobalVariables.ForceLock.UNLOCK);
				 setLockState("com.iflytek.classwork.events.ControlEvent.unlock");
				mIsLockBeforeSetStuHost = true;
			}
		}else {
			mIsStudentHost = false;
			// Leaving host mode locks again. Because mIsStudentHost is already false at this
			// point, setLockState starts the black lock activity.
			if (mIsLockBeforeSetStuHost) {
				MircoGlobalVariables.setForceLock(MircoGlobalVariables.ForceLock.LOCK);
				setLockState("com.iflytek.classwork.events.ControlEvent.lock");
			}
		}
	}
	public Handler getHandler() {
		return mHandler;
	}
	/**
	 * handler加载url
	 * 
	 * @param obj
	 */
	private void handLoadUrl(Object obj) {
		// Runs only for a non-teacher user outside local mode, and only when the message is a JSON
		// string whose method is "loadurl" and whose newBrower is "true", both compared
		// case-insensitively.
		if (!MircoGlobalVariables.getCurrentUser().isTeacher()&&!MircoGlobalVariables.isLocaltype()) {

				try {
					String content = (String) obj;
					JSONObject json = new JSONObject(content);
					String method = json.optString("method", "");
					String newBrower = json.optString("newBrower", "");
					if (method.equalsIgnoreCase("loadurl")
							&& newBrower.equalsIgnoreCase("true")) {
						json.optString("page", "");

					}
				} catch (Exception e) {
					// A message that is not a JSON string lands here and is only logged.
					ManageLog.Exception(e);
				}

		}
		
	}

	@Override
	public void uploadSuccess(ImportedFileInfo fileinfo) {
		
	}

	@Override
	public void uploadtFail(ImportedFileInfo fileinfo) {
		
		// The courseware is reset before the dialog is shown. The dialog has one button, and both
		// of its callbacks only dismiss it.
		mFragment.reSetCourseWare();
		final CommonDialog dialog = new CommonDialog(mFragment.getActivity(), new String[]{"确定"},
				"文件处理失败，请您重新尝试");
		dialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
			
			@Override
			public void btnTwoClick() {
				dialog.dismiss();
				
			}
			
			@Override
			public void btnOneClick() {
				dialog.dismiss();
				
			}
		});
		dialog.show();
		
	}
	
	private MaterialLoaderEx mMaterialLoader = null;
	private RecorderView mRecorderView = null;

	
	/**
	 * Replaces the current recorder view with one for the imported file's type, opens the file
	 * into it, copies the previous pen settings and returns the new view. uid and the file name
	 * are handed over through the activity's intent extras.
	 */
	public RecorderView openImportedFile(final boolean isGoClass,final ImportedFileInfo info,final String uid) {
		
		// The old recorder is needed later to copy its pen width, color and draw mode, so the
		// fragment's whiteboard recorder is used when no current one exists.
		RecorderView recorder = mFragment.getCurrentRecorderView();
		if(recorder == null){
			recorder = mFragment.getWBRecorderView();
			ManageLog.Action("openImportedFile 方法中 getCurrentRecorderView ==null ,尝试获取((WhiteBoardActivity)mContext).getWBRecorderView()，nextpageno="+recorder.getNextPageNoTestFunc());
		}
		String doc = "pdf";
		Intent it = mFragment.getActivity().getIntent();
		it.putExtra("load_file_name", "");
		it.putExtra("load_pdu_json", "");
		it.putExtra("load_pdu_uid", uid);
		// Page type 5 selects "h5"; every other page type is treated as "pdf".
		if(info.getmPageType() == 5){
			doc = "h5";
			it.putExtra("doc", "h5");
		}else{
			it.putExtra("doc", "pdf");
		}
		// mRecorderView is assigned only when replaceRecordView returns. If onOpenedDocument fires
		// before that, it is still null and the fragment's record view is opened instead.
		mRecorderView = ((MainTabActivity)mFragment.getActivity()).replaceRecordView(doc, new RecorderView.IOpenCourseWare(){
			@Override
			public void onOpeningDocument(ImportedFileInfo info) {
			}
			@Override
			public void onOpenedDocument(PageInfo attachinfo, ImportedFileInfo info) {
				if (mRecorderView == null) {
					if(mFragment.getRecordView()!= null){
						ProxyDirector.getDirector().getPduUIHandler().openRecorder(mFragment.getRecordView());
						ManageLog.A("wb", "WBRecordUIHelper::openImportedFile, openRecorder(WhiteBoardActivity.getRecordView())");
					}
				}else{
					ProxyDirector.getDirector().getPduUIHandler().openRecorder(mRecorderView);
					ManageLog.A("wb", "WBRecordUIHelper::openImportedFile, openRecorder(mRecorderView)");
				}
			}
		});
		
		// The file name is cleared above and set only here, after the new recorder view has been
		// created.
		it.putExtra("load_file_name", info.getmName());
		// The loader writes into the new recorder view and reports upload success or failure to
		// this helper.
		mMaterialLoader = new MaterialLoaderEx(mFragment.getActivity(), null, 
				mRecorderView, 0, this);
		// Opening sends the tab switch. When opening is done, the new view becomes the current
		// record and an H5 page is marked as not loading from the network.
		mMaterialLoader.openImportedFile(info, new RecorderView.IOpenCourseWare(){
			@Override
			public void onOpeningDocument(ImportedFileInfo info) {
				onTabChange(isGoClass);
			}
			@Override
			public void onOpenedDocument(PageInfo attachinfo, ImportedFileInfo info) {
				if(mRecorderView!=null)
					mRecorderView.switchCurrentRecord();
				TouchView tv = mRecorderView.getCurrentTouchView();
				if(tv instanceof H5TouchView){
					((H5TouchView) tv).setLoadFromNet(false);
				}
			}
		});
		//恢复上一页的画笔模式
		mRecorderView.setDrawWidth(recorder.getPenWidth());
		// Width (set just above), color and draw mode come from the recorder that was showing
		// before the swap, so the pen keeps its settings across documents.
		mRecorderView.setDrawColor(recorder.getPenColor());
		mRecorderView.setDrawMode(recorder.getDrawMode());
		mFragment.showPresenterView(MircoGlobalVariables.isPresenter());
		// All thumbnail callbacks are left empty, so page changes and inserts update nothing here.
		mRecorderView.setUpdateThumbnailListner(new RecorderView.SeekChange() {		
			@Override
			public void PDFchangePage(int number) {}			
			@Override
			public void PDFInsert() {}
			@Override
			public void H5changePage(int nextpage, int total) {}
		});
		return mRecorderView;
	}
	
	
	public void onTabChange(boolean isGoClass){
		// Tab "4" is sent to "all" when the whiteboard recorder view is current; any other view
		// sends tab "0".
		if(mFragment.getCurrentView() == WhiteBoardFragment.CURRENTVIEW.WBRECORDERVIEW){
			MircoConnHandler.getInstance().sendSwitchtab("4",
					"all", isGoClass);
		}else{
			MircoConnHandler.getInstance().sendSwitchtab("0",
					"all", isGoClass);
		}
	}


	public void fileReady(Object content){
		// Only "pdf" or "h5" file types trigger an import, and only after openImportedFile has
		// created the loader. Other types and unparsable content are ignored, with parse errors
		// logged.
		try {
			JSONObject json = new JSONObject(content.toString());
			json.optString("result", "");
			String filetype = json.optString("filetype", "");
			ManageLog.A("WS", "WBRecordUIHandler getmsg fileready,json=" + content.toString());
			if(("pdf".equals(filetype)
					||"h5".equals(filetype))
					&&mMaterialLoader != null){
				ManageLog.Action("接收到fileready 调用mMaterialLoader.clickImport()");
				mMaterialLoader.clickImport();
			}
		} catch (Exception e) {
			Log.e("wb", "file-ready exception "+e);
		}
	}
	
	
	Runnable mRunnableUi = new Runnable() {

		@Override
		public void run() {	
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this helper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are dropped.
			if (!mFragment.getActivity().isFinishing()) {
				switch (msg.what) {               
				case 103:
					handLoadUrl(msg.obj);
					break;
				case CLOSE_FEED_BACK:
					mHandler.post(mRunnableUi);
					break;
				case 101:
					fileReady(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 设置学生主持人前是否已锁屏
	 * 
	 * @return
	 */
	public boolean isLockBeforeSetStuHost() {
		return mIsLockBeforeSetStuHost;
	}
	/**
	 * 设置锁屏状态
	 * 
	 * @param locktype
	 */
	public void setLockState(String locktype) {
		// A lock always records the flag but starts the black lock screen only when the student is
		// not host. An unlock clears the flag and ends the lock screen, and any other string
		// changes nothing.
		if (StringUtils.isEqual("com.iflytek.classwork.events.ControlEvent.lock", locktype)) {
			mIsLockBeforeSetStuHost = true;
			
			if (!mIsStudentHost) {
				PhoneLockManager.postStartBlacklockActivity(mFragment.getActivity());
			}
		} else if (StringUtils.isEqual("com.iflytek.classwork.events.ControlEvent.unlock", locktype)) {
			mIsLockBeforeSetStuHost = false;
			PhoneLockManager.postEndBlacklockActivity(mFragment.getActivity());
		} 
	}
}
