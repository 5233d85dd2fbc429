/*
 * Holds string keys, integer message codes and question-type names, along with float-window and
 * upload methods whose bodies are all empty. An instance on its own therefore does nothing, and
 * isShowing always reports false.
 */
package com.iflytek.mcv.app.view.recorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class BaseFloatServiceHelper {

	/**
	 * String constants used as keys or command names; nothing in this class reads them.
	 */
	public static final String HTML_URL = "htmlUrl";
	public static final String REQUEST_CODE = "requestCode";
	public static final String IMG_ROTATE = "rotate";
	
	public static final String INSESRT_IMG = "insertImage";
	public static final String CONTEXT_CLASS_NAME ="mContextClassName";
	public static final String BATCH_INSESRT_IMG = "batchInsertImage";
	public static final String IS_BATCH_INSESRT_IMG = "isBatchInsertImage";
	public static final String HOMEWORKLISTJSON="homeworklistjson";
	public static final String HOMEWORKZIP ="homeworkzip";
	public static final String REDIRECTMYWORK ="redirectMyWork";
	public static final String OPENHOMEWORK ="openhomework";
	public static final String MIN_REPORT="minReport";
	public static final String GETOFFLINEHOMEWORK="getOfflineHomework";
	public static final String DELETEHOMEWORK="deleteHomework";
	public static final String DOWNLOADHOMEWORK="downloadHomework";
	public static final String GETWORKLISTJSON="getWorkListJson";
	
	/**
	 * Integer message codes; the first four take consecutive values from 0, and
	 * MSG_CLOSE_ACTIVITY_INT is separate from them.
	 */
	public static final int MSG_DOWNLOADHK_OK=0;
	public static final int MSG_PROGRESS_UPDATE=1;
	public static final int MSG_DOWNLOAD_ERROR=2;
	public static final int MSG_UPLOADHKZIPOK = 3;
	public static final String MSG_CLOSE_ACTIVITY_STRING = "close_activity";
	public static final int MSG_CLOSE_ACTIVITY_INT = 0x2000;
	public static final String SAVEWORKLIST = "saveWorkList";
	
	/**************题目类型*************/
	public static final String TYPE_SUBJECT = "subject";   //自由文本题
	public static final String TYPE_CHOICE = "choice";		//选择题(单项)
	public static final String TYPE_JUDGE = "judge";			//判断题	
	
	/**
	 * Protected, unlike the other keys, so only this package and subclasses can use it.
	 */
	protected static final String CURR_SCREENSHOT_PATH = "currScreenshotPath";


	/**
	 * Ignores its arguments and does nothing, as does each void method below.
	 */
	public void sendDraftImgUploadFinish(String draftPath, String filePath) {
	}
	public void sendPicUrl(String uuid,String url,String rotateVal,String type,String answer,String count){
		
	}
	public void startFloatWindowService(Context mContext) {
		
	}
	public void stopFloatWindowService(Activity activity) {
		
	}
	
	public void resume() {
		
		
	}
	public void pause() {
		
		
	}

	public void show(View homeView) {

		
	}

	public void dismiss() {

		
	}

	/**
	 * Always false, since show records nothing.
	 */
	public boolean isShowing() {
		
		return false;
	}

	public void setEnableQuestion(boolean isOr) {
}
}
