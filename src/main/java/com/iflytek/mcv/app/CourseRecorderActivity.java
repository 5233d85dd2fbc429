/*
 * Hosts one full-screen recorder view, picked by the intent's "doc" extra, and forwards lifecycle
 * calls, activity results, messages and the recorder-activity callbacks to it. Calls that only one
 * view type supports are cast to that subclass. Calls made when no view exists return 0, "" or
 * null. replaceRecordView must run after the preview flag is known, because it pushes the flag
 * into the new view, the touch view and the record expander. An optional helper built from the
 * extension factory gets the same lifecycle calls and sees activity results before the view does.
 * Teardown in onDestroy runs helper first, then the view and its document handler, then
 * unregistration.
 */
package com.iflytek.mcv.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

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
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.online.net.BatchUpload;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class CourseRecorderActivity extends BaseMicroActivity implements IMsgHandler, RecorderView.IRecorderActivity {

    public static final String HOME_WORK     = "homework";
    private RecorderView         mRecorderView = null;
    /**
     * Optional helper built for the recorder-view tag. It is null when the factory returns none,
     * so every use is guarded.
     */
    private MircoFactoryProxy.IUIHelper mClassWorkHelper;
    /**
     * Set by onActivityResult for request codes 2001 or 2002 with RESULT_OK. The next onResume
     * skips the view's onResumeView and clears the flag, so exactly one resume is skipped.
     */
    private boolean              mIsOpenCrop   = false;

    /**
     * Document type last accepted by replaceRecordView. It is only updated when a view was
     * actually created.
     */
    private String               mMsgDoc       = "";

	/**
	 * When true, the opened document is not registered with the PDU handler. The flag is also
	 * copied into the view, its touch view and each record expander.
	 */
	private boolean mIsPreView=false;
	
	/**
	 * Affects only views and expanders created afterwards, since the value is copied at creation
	 * time.
	 */
	public void setMisPreView(boolean bPreview) {
		mIsPreView = bPreview;
	}
    /**
     * Matching is exact and case-sensitive: "h5" gives an H5 view, "pdf" gives a PDF view, and
     * anything else, including null, gives null.
     */
    public  RecorderView createRecordView(Context context, String msgDoc){
        if ("h5".equals(msgDoc))
            return new H5RecorderView(context);
        else if ("pdf".equals(msgDoc))
            return new PdfRecorderView(context);
        else
            return null;
    }

    public String getDocumentType() {
        return mMsgDoc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppModule.instace().RegisterShell(this);
        ManageLog.Action("创建CourseRecorderActivity");
        MyApplication.setLeftW(0);
        // If the extra is missing, replaceRecordView gets null and returns null, leaving no
        // content view; the forwarding methods below all tolerate a null view.
        mMsgDoc = getIntent().getStringExtra("doc");
        // Read before replaceRecordView so the new view receives the preview flag during setup.
        mIsPreView = getIntent().getBooleanExtra("isPreView",false);
        replaceRecordView(mMsgDoc,null);
    }

    // The passed listener is not used; the recorder always gets its own open-document callback.
    @Override
    public RecorderView replaceRecordView(String doc,RecorderView.IOpenCourseWare listener){
        // The field is overwritten before the null check, so an unknown type also drops the
        // reference to any earlier view while mMsgDoc keeps its old value.
        mRecorderView  = createRecordView(this,doc);
        if (mRecorderView==null)
            return  mRecorderView;
        mMsgDoc = doc;
        // Window features must be requested before setContentView, so these two calls precede it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(mRecorderView);
		// Set before onCreateView so the view's setup already knows whether it is in preview.
		mRecorderView.setmIsPreView(mIsPreView);
        mRecorderView.onCreateView(new RecorderView.IOpenCourseWare() {
            @Override
            public void onOpeningDocument(ImportedFileInfo file) {

            }

            @Override
            public void onOpenedDocument(PageInfo pageInfo,ImportedFileInfo file) {
                // 如果是预览，就不监听socket
				if(!mIsPreView){
                    ProxyDirector.getDirector().getPduUIHandler().openRecorder(mRecorderView);
                }
                // The touch view may not exist when the document opens; the flag is copied only if
                // it does.
                if (mRecorderView.getCurrentTouchView()!=null)
                    mRecorderView.getCurrentTouchView().setmIsPreView(mIsPreView);
            }
        });
        // Built after onCreateView, so the helper wraps a view whose content is already set up.
        mClassWorkHelper = MircoDirector.getDirector().getMircoExtFactory().buildUI(MircoFactoryProxy.TAG_RECORDER_VIEW, mRecorderView);
        if (mClassWorkHelper != null) {
            mClassWorkHelper.onCreateView();
        }
        return mRecorderView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent changes; the current view is not rebuilt for a new "doc" extra.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume that follows a 2001/2002 result leaves the view alone; the helper still
        // resumes.
        if (mRecorderView != null && !mIsOpenCrop) {
            mRecorderView.onResumeView();
        }
        if (mClassWorkHelper != null) {
        	mClassWorkHelper.onResumeView();
        }
        MobclickAgent.onResume(this);
        // Cleared on every resume, so the skip never lasts past one resume.
        this.mIsOpenCrop = false;
    }

    @Override
    protected void onPause() {
        if(mRecorderView!=null)
            mRecorderView.onPauseView();

        if(mClassWorkHelper!=null)
        	mClassWorkHelper.onPauseView();

        MobclickAgent.onPause(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ManageLog.Action("在CourseRecoderActivty中执行onDestroy");
        if(mClassWorkHelper!=null){
            mClassWorkHelper.onDestroyView();
            mClassWorkHelper = null;
        }
        if (mRecorderView!=null){
            mRecorderView.onDestroyView();
            if (mRecorderView instanceof PdfRecorderView)
                ProxyDirector.getDirector().getPdfUIHandler().closeDocument(mRecorderView);
            else if (mRecorderView instanceof H5RecorderView){
                ProxyDirector.getDirector().getH5UIHandler().closeDocument(mRecorderView);
            }
        }

        // Called even when no view was created, in which case it receives null.
        ProxyDirector.getDirector().getPduUIHandler().closeRecorder(mRecorderView);

        mRecorderView = null;

        AppModule.instace().UnRegisterShell(this);

        MircoDirector.getDirector().closeRecorderView(mRecorderView);

        Utils.outLog("SlideActivity", "onDestroy");

        super.onDestroy();
        System.gc();
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance; when it reports the result as handled, the view never
        // sees it. The crop flag below is set regardless of who handled it.
        boolean isDone = false;
        if (mClassWorkHelper != null)
          isDone =  mClassWorkHelper.onDone("onActivityResult", requestCode, resultCode, data);

        if (!isDone && mRecorderView != null)
            mRecorderView.onActivityResult(requestCode, resultCode, data);

        // For example, requestCode 2002 with RESULT_OK sets mIsOpenCrop, and any other code or a
        // cancelled result leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 2001:
            case 2002: {
                mIsOpenCrop = true;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void finish() {
        // super.finish only schedules the close, so the helper and view are notified while still
        // alive.
        super.finish();
        if(mClassWorkHelper!=null){
        	mClassWorkHelper.onDone("finish");
        }
        if (mRecorderView!=null)
            mRecorderView.finishView();
    }

    @Override
    public boolean handleMessage(Context context, int what, Object obj) {
        // Returns false when no view exists, leaving the message for other handlers.
        if (mRecorderView != null)
            return mRecorderView.handleMessage(context, what, obj);
        return false;
    }

    @Override
    public void sendQuestion(String id , String st){
        if (mRecorderView!=null)
            mRecorderView.sendQuestion(id,st);
    }

    @Override
    public int getPageCount() {
        if (mRecorderView!=null)
            return mRecorderView.getPageCount();
        return 0;
    }

    @Override
    public String getThumbnailImg() {
        if (mRecorderView!=null)
            return mRecorderView.getThumbnailImg();
        return "";
    }

    @Override
    public void setFrom(String from) {
        // Only PDF views keep a "from" value; for H5 or no view the call does nothing and getFrom
        // returns "".
        if (mRecorderView instanceof PdfRecorderView){
            PdfRecorderView view = (PdfRecorderView)mRecorderView;
            view.setFrom(from);
        }
    }

    @Override
    public String getFrom(){
        if (mRecorderView instanceof PdfRecorderView){
            PdfRecorderView view = (PdfRecorderView)mRecorderView;
            return view.getFrom();
        }
        return "";
    }

    @Override
    public Bitmap creatThumbnailBitmap() {
        if (mRecorderView!=null)
            return mRecorderView.creatThumbnailBitmap();
        return null ;
    }

    @Override
    public void shuinkWhiteBoardCourseWareMenu() {

    }

    @Override
    public void shrinkWhiteBoardThumbnail() {

    }

    @Override
    public void pageChange(int targetPageNo, int pageSize, int opcode, int switchType, boolean isRecord) {
        // Page switching, load notifications, image buttons, slide jumps, draft uploads and image
        // inserts apply only to H5 views; for other types these calls do nothing.
        if (mRecorderView instanceof H5RecorderView) {
            H5RecorderView view = (H5RecorderView) mRecorderView;
            view.pageSwitch(targetPageNo, pageSize, opcode, switchType, isRecord);
        }
    }

    @Override
    public void webViewLoadOK() {
        if (mRecorderView instanceof H5RecorderView){
            H5RecorderView view = (H5RecorderView)mRecorderView;
            view.htmlisReady();
        }
    }

    @Override
    public void webViewLoadFail() {

    }

    @Override
    public void setImageBtnShow() {
        if (mRecorderView instanceof H5RecorderView){
            H5RecorderView view = (H5RecorderView)mRecorderView;
            view.setImageBtnShow();
        }
    }

    @Override
    public void gotoSlideRecorder(JSONArray pages, int slideIndex,
                                  int animations, boolean isRecord) {
        if (mRecorderView instanceof H5RecorderView){
            H5RecorderView view = (H5RecorderView)mRecorderView;
            view.gotoSlideRecorder(pages,slideIndex,animations,isRecord);
        }
    }

    @Override
    public void onDraftUploadFinish(BatchUpload.FileUploadInfo data) {
        if (mRecorderView instanceof H5RecorderView){
            H5RecorderView view = (H5RecorderView)mRecorderView;
            view.onDraftUploadFinish(data);
        }else if (mRecorderView instanceof PdfRecorderView){

        }
    }

    @Override
    public void onInsertWhiteboard(int targetPageNo, String uuid) {

    }

    @Override
    public int getNextPageNo() {
        if (mRecorderView!=null)
            return mRecorderView.getNextPageNo();
        return 0;
    }

    @Override
    public void insertImage(int target, int nextpageesize, String filename) {
        if (mRecorderView instanceof H5RecorderView){
            H5RecorderView view = (H5RecorderView)mRecorderView;
            view.insertImage(target,nextpageesize,filename);
        }
    }

    @Override
    public void addPageById(int index, PageInfo pageInfo) {
        if (mRecorderView!=null)
            mRecorderView.addPageById(index,pageInfo);
    }

    @Override
    public Handler getHandler() {
        if (mRecorderView!=null)
            return mRecorderView.getHandler();
        return null;
    }

    @Override
    public TouchView getCurrentTouchView() {
        if (mRecorderView!=null)
            return mRecorderView.getCurrentTouchView();
        return null;
    }

    @Override
    public void savePageToPath(String targetPageIndex_pageSize) {

    }

    @Override
    public void onBackPressed() {
        // With a view present, back is passed to it only once recording has stopped, and is
        // ignored while recording. super.onBackPressed runs only when there is no view.
        if (mRecorderView!=null){
            if (mRecorderView.isRecordStop()){
                mRecorderView.onBackPressed();
            }
        }else

        super.onBackPressed();
    }

    @Override
    public RecordExpander.IRecordExpander createRecordExpander(RecorderView recorderView) {
        // Each expander takes the preview flag current at the time it is created.
        return new RecordExpanderProxy(recorderView,mIsPreView);
    }

    @Override
    public int getLayoutId(RecorderView recorderView) {
        // Returns 0 for a view of any other type.
        if (recorderView instanceof PdfRecorderView)
            return  R.layout.activity_slide;
        else if (recorderView instanceof H5RecorderView)
        return R.layout.activity_h5;
        else
            return 0;
    }

    @Override
    public int getCurrentPageIndex() {
        if (mRecorderView!=null)
            return mRecorderView.getCurrentPageIndex();
        return 0;
    }

    @Override
    public int getCurrentPageId() {
        if (mRecorderView!=null)
            return mRecorderView.getCurrentPageId();

        return 0;
    }

}
