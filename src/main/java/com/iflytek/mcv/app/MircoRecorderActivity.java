/*
 * Hosts a screen-recording screen whose content is a recorder view chosen from the "doc" intent
 * extra: "h5" yields an H5RecorderView, "pdf" a PdfRecorderView, and anything else no view at all.
 * Most interface callbacks forward to mRecorderView and return an empty string, null, 0 or false
 * when there is no view. Type-specific calls reach only the matching subclass. Lifecycle events go
 * to both the view and an optional UI helper built by the extension factory. onCreate hands the
 * view to global directors, and onDestroy later releases it from them in a fixed order.
 */
package com.iflytek.mcv.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.online.net.BatchUpload;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

/**
 * 录屏
 */
public class MircoRecorderActivity extends Activity implements
		IMsgHandler,RecorderView.IRecorderActivity{
	public static final String HOME_WORK = "homework";
	private RecorderView mRecorderView = null;
	/**
	 * Optional helper from the extension factory; the factory may return null, so every use is
	 * guarded.
	 */
	private MircoFactoryProxy.IUIHelper mClassWorkHelper;
	/**
	 * Survives one onActivityResult and onResume pair: onActivityResult sets it and the next
	 * onResume reads it and then resets it.
	 */
	private boolean mIsOpenCrop = false;
	/**
	 * Compares with the literal on the left, so a null doc falls through to null instead of
	 * throwing; both constructors get the true flag.
	 */
	public RecorderView createRecordView(Context context,String doc){
		if ("h5".equals(doc)) {
			return new H5RecorderView(context, true);
		}else if("pdf".equals(doc)){
			return new PdfRecorderView(context,true);
		}
		return null;
	}
	/**
	 * Read from the current intent on each call. onNewIntent replaces that intent, but the view is
	 * built only once in onCreate, so a later doc value does not switch the view type.
	 */
	public String getDocumentType(){
		return (getIntent().getStringExtra("doc"));
	}
	
	@Override
	public String getThumbnailImg(){
		return (mRecorderView != null)?mRecorderView.getThumbnailImg():"";
	}
	@Override
	public Bitmap creatThumbnailBitmap(){
		return (mRecorderView != null)?mRecorderView.creatThumbnailBitmap():null;
	}
	@Override
	public TouchView getCurrentTouchView() {
		return (mRecorderView != null)?mRecorderView.getCurrentTouchView():null;
	}

	@Override
	public Handler getHandler() {
		return (mRecorderView != null)?mRecorderView.getHandler():null;
	}

	@Override
	public int getNextPageNo() {
		return (mRecorderView != null)?mRecorderView.getNextPageNo():0;
	}

	@Override
	public int getPageCount() {
		return (mRecorderView != null)?mRecorderView.getPageCount():0;
	}

	@Override
	public void addPageById(int index, PageInfo page) {
		if(mRecorderView != null){
			mRecorderView.addPageById(index, page);
		}
	}

	@Override
	public void onInsertWhiteboard(int index, String thumbnailUrl){
		
	}
	@Override
	public void webViewLoadOK() {
		
	}

	@Override
	public void webViewLoadFail() {
		
	}

	@Override
	public int getCurrentPageIndex() {
		return (mRecorderView != null)?mRecorderView.getCurrentPageIndex():0;
	}

	@Override
	public int getCurrentPageId() {
		return (mRecorderView != null)?mRecorderView.getCurrentPageId():0;
	}

	@Override
	public RecorderView replaceRecordView(String doc, RecorderView.IOpenCourseWare courseWare) {
		return null;
	}

	@Override
	public void sendQuestion(String questID,String from) {
		if(mRecorderView != null){
			mRecorderView.sendQuestion(questID, from);
		}
	}

	@Override
	public void setFrom(String from) {
		// Only the PDF view carries a from value; with an H5 view or no view the call is dropped,
		// and getFrom then reports an empty string.
		if(mRecorderView instanceof PdfRecorderView){
    		((PdfRecorderView)mRecorderView).setFrom(from);
    	}
	}

	@Override
	public String getFrom() {
		return (mRecorderView instanceof PdfRecorderView)?((PdfRecorderView)mRecorderView).getFrom():"";
	}

	@Override
	public void pageChange(int page, int type, int act, int del, boolean bg) {
		// Maps the interface's pageChange onto the H5 view's pageSwitch with the same arguments; a
		// PDF view ignores page changes here.
		if(mRecorderView instanceof H5RecorderView){
			((H5RecorderView)mRecorderView).pageSwitch(page, type, act, del, bg);
		}
	}

	@Override
	public void setImageBtnShow() {
		if(mRecorderView instanceof H5RecorderView){
    		((H5RecorderView)mRecorderView).setImageBtnShow();
    	}
	}

	@Override
	public void shrinkWhiteBoardThumbnail() {
		
	}

	@Override
	public void shuinkWhiteBoardCourseWareMenu() {
		
	}

	public void htmlisReady() {
		if(mRecorderView instanceof H5RecorderView){
    		((H5RecorderView)mRecorderView).htmlisReady();
    	}
	}

	/**
	 * Does the same forwarding as gotoSlideRecorder below; both reach the H5 view's
	 * gotoSlideRecorder.
	 */
	public void initRecorderPlay(JSONArray ids,int id,int type, boolean bg) {
		if(mRecorderView instanceof H5RecorderView){
    		((H5RecorderView)mRecorderView).gotoSlideRecorder(ids,id, type, bg);
    	}
	}

	@Override
	public void gotoSlideRecorder(JSONArray ids,int id,int type, boolean bg) {
		if(mRecorderView instanceof H5RecorderView){
    		((H5RecorderView)mRecorderView).gotoSlideRecorder(ids,id, type, bg);
    	}
	}

	@Override
	public void onDraftUploadFinish(BatchUpload.FileUploadInfo info) {
		if (mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mRecorderView).onDraftUploadFinish(info);
		} else {
			if (mRecorderView instanceof PdfRecorderView) {
				
			}
		}
	}

	@Override
	public void insertImage(int id, int type, String url) {
		if(mRecorderView instanceof H5RecorderView){
			((H5RecorderView)mRecorderView).insertImage(id, type, url);
		}
	}

	@Override
	public void savePageToPath(String path) {
		
	}
	@Override
	public boolean handleMessage(Context context, int tag, Object data) {
		// Only the view handles messages; without a view, false tells the caller the message was
		// not consumed.
		return (mRecorderView != null)?mRecorderView.handleMessage(context, tag, data):false;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageLog.Action("创建MircoRecorderActivity");
        // Global setup runs before the view exists: the connection handler is set to drop PDUs,
        // the director's cache is disabled, and this activity is registered as a shell, which
        // onDestroy undoes.
        BaseMircoConnHandler.getInstance().setDropPdu(true);
        MircoDirector.getDirector().disableCache();
        AppModule.instace().RegisterShell(this);
        mRecorderView = createRecordView(this,getDocumentType());
        // With an unknown doc type the activity gets no content, and neither the PDU handler nor
        // the helper is wired to a view.
        if(mRecorderView != null){
        	setContentView(mRecorderView);
        	mRecorderView.onCreateView(new RecorderView.IOpenCourseWare() {
    			@Override
    			public void onOpenedDocument(PageInfo pageInfo,ImportedFileInfo fileInfo) {
    				
    			}
    			@Override
    			public void onOpeningDocument(ImportedFileInfo fileInfo) {
    				
    			}
    		});
        	// The view must already be created and set as content here, because the PDU handler
        	// and the extension factory both receive this same instance.
        	ProxyDirector.getDirector().getPduUIHandler().openRecorder(mRecorderView);
            mClassWorkHelper = MircoDirector.getDirector()
                    .getMircoExtFactory().buildUI(MircoFactoryProxy.TAG_RECORDER_VIEW, mRecorderView);
            
            if (mClassWorkHelper != null) {
            	mClassWorkHelper.onCreateView();
            }
        }
    }
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onNewIntent(Intent data) {
		setIntent(data);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // The helper resumes even when the view's resume is skipped, and the flag is cleared after
        // both, so only one resume is affected.
        if (mRecorderView != null && !mIsOpenCrop) {
        	mRecorderView.onResumeView();
        }
        if (mClassWorkHelper != null) {
        	mClassWorkHelper.onResumeView();
        }
        MobclickAgent.onResume(this);
        mIsOpenCrop = false;
    }

    @Override
    protected void onPause() {
    	// Pause reaches the view, the helper and analytics before super.onPause, which is the
    	// reverse of onResume's order.
    	if (mRecorderView != null) {
    		mRecorderView.onPauseView();
        }
        if (mClassWorkHelper != null) {
        	mClassWorkHelper.onPauseView();
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Teardown order is the helper first, then the view, then the document handler matching
    	// the view's class, then the recorder registrations.
    	if (mClassWorkHelper != null) {
    		mClassWorkHelper.onDestroyView();
    		mClassWorkHelper = null;
        }
        if (mRecorderView != null) {
        	mRecorderView.onDestroyView();
        	if(mRecorderView instanceof PdfRecorderView){
	        	ProxyDirector.getDirector().getPdfUIHandler().closeDocument(mRecorderView);
	        }else if(mRecorderView instanceof H5RecorderView){
	        	ProxyDirector.getDirector().getH5UIHandler().closeDocument(mRecorderView);
	        }
        }
        // These calls run even when mRecorderView is null, and then pass null to closeRecorder and
        // closeRecorderView.
        ProxyDirector.getDirector().getPduUIHandler().closeRecorder(mRecorderView);
        AppModule.instace().UnRegisterShell(this);
        MircoDirector.getDirector().closeRecorderView(mRecorderView);
        Utils.outLog("SlideActivity", "onDestroy");
        super.onDestroy();
        System.gc();
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first; the view gets it only when there is no helper or
        // onDone returns false.
        boolean handled = (mClassWorkHelper != null) && mClassWorkHelper.onDone("onActivityResult", requestCode, resultCode, data);
        if (!handled && (mRecorderView != null)) {
        	mRecorderView.onActivityResult(requestCode, resultCode, data);
        }
        // The crop flag depends only on the codes, whichever party handled the result.
        if (resultCode == RESULT_OK) {
            // camera / crop results: skip the view's resume handling once
            switch (requestCode) {
                case 2001:
                case 2002:
                	mIsOpenCrop = true;
                    break;
            }
        }
    }
    @Override
	public void finish() {
		// super.finish runs first; then the helper is told "finish" and the view's finishView is
		// called.
		super.finish();
		if (mClassWorkHelper != null) {
			mClassWorkHelper.onDone("finish");
        }
		if(mRecorderView != null){
			mRecorderView.finishView();
		}
	}
    @Override
    public void onBackPressed(){
    	// When a view exists, back goes to the view only if isRecordStop returns true and is
    	// otherwise swallowed; default handling runs only when there is no view.
    	if(mRecorderView != null){
    		if(mRecorderView.isRecordStop()){
    			mRecorderView.onBackPressed();
    		}
    	}else{
    		super.onBackPressed();
    	}
    }
	@Override
	public RecordExpander.IRecordExpander createRecordExpander(
			RecorderView recorderView) {
		return new RecordExpanderProxy(recorderView);
	}

	@Override
	public int getLayoutId(RecorderView recorderView) {
		// The layout follows the view's class; any other class, or null, gets 0.
		if(recorderView instanceof PdfRecorderView){
			return R.layout.activity_slide;
		}else if(recorderView instanceof H5RecorderView){
			return R.layout.activity_h5;
		}
		return 0;
	}

}
