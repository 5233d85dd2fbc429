/*
 * Abstract base layout for the recording screens: it holds the ordered page list shown in a
 * SlideSwitcher, the pen settings, and recorder status checks, while subclasses supply page
 * navigation, importing and recording. Messages go through handleMessage to the RecordExpander
 * built in the constructor, and dialogs, video and pause/stop are passed on to RecorderViewWrap.
 * Network images are downloaded on background threads and reported to mHandler with codes 16
 * (progress), 14 (saved, path in obj), 15 (failure) and 21 (batch done). The context must be an
 * Activity that implements IRecorderActivity. findViews must run before anything that touches
 * mSwitcher, the buttons or mEraserBg, and mHandler must be assigned before the flicker loop or
 * the async inserts start.
 */
package com.iflytek.mcv.app.view.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.ImgFromNetPackage;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.ooshare.MyShareManager;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.ImportedListDialog;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.online.net.BatchUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 
 * 类似一个抽象窗口，供录像自己的逻辑处理
 * 所有的录像界面逻辑应该确定在这个类中
 */
public abstract class RecorderView extends RelativeLayout{
	public static final int PICTURE_QUALTIY = 100; //100%
	
	int lastX;
	int lastY;
    protected boolean isWhiteBoard = false;
	protected TextView mDuration;      //录像时长
	protected SeekChange mSeekChanged = null;
	protected RecorderViewWrap mViewWrap = null;
	
	/**
	 * Caches page bitmaps by page index: released in onDestroyView, emptied by clearAllPage,
	 * cleared per page by clearPage, and handed back by cachePaintView for merging.
	 */
	protected ImportedLoader mBmpLoader = new ImportedLoader();
	/**
	 * Page-number counter; getNextPageNo pre-increments it, so starting from 0 the first number
	 * given out is 1.
	 */
	protected int mNextPageNo = 0;
	protected int mBoardWidth = 0;
	protected int mBoardHeight = 0;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected SlideSwitcher mSwitcher = null;
	/**
	 * Pages in switcher order, so a list index is a switcher index; getPageIndex and addPage lock
	 * on this list while reading or inserting.
	 */
	protected ArrayList<PageInfo> mPageList = null;
	/**
	 * Receives the download progress and result codes; it stays null until something assigns it.
	 */
	protected Handler mHandler = null;
	
	/**
	 * Mode 2 goes with the curve button state in setRecorderDraw and mode 4 is the eraser set by
	 * clickEraser; dispatchTouchEvent reacts to both.
	 */
	protected int mDrawMode = 0;
	protected int mPenWidth = 6;
	protected int mPenColor = Color.RED;
	
	protected MyShareManager mShareManager = null;
	protected String mLoadFilePath = null;
	/**
	 * Follows mPageList size only after addPage; clearing or replacing the list does not change
	 * it.
	 */
	protected int mPageCount = 0;
	protected ImportedFileInfo mDocumentInfo = null;
	protected CoursewareIni mCoursewareIni = null;        //添加课件时的配置信息
	protected RecordExpander mRecordProxy = null;                            //录像回调
	protected boolean mIsOpenDocument = false;                              //是否已打开文档
	protected CommonDialog mCommonDialog = null;
	/**
	 * In preview, sendOpenCourse sends no clear or size commands and setRecorderDraw picks eraser
	 * mode instead of drawing.
	 */
	protected boolean mIsPreView = false;  //是预览
	/**
	 * While true, dispatchTouchEvent consumes every event before any child sees it.
	 */
	private boolean mIsIgnoreTouch = false; //暂不处理touch事件
	protected View mImageBtn = null;
	protected View mRecBtn = null;
	protected View mPauseBtn = null;
	protected View mStopBtn = null;
	protected ImageView mImportBtn = null;
	protected View mLaserBtn = null;
	protected View mCurveBtn = null;
	protected ImageView mEraserBg = null;
	/**
	 * Guards setWhiteBg so the switcher background is set to white only once.
	 */
	protected boolean mIsWhiteBg = false;
	/**
	 * Set by setRePlayFormResource when leaving while recording; only onBackPressed resets it.
	 */
	protected boolean mIsReturnToRecord = false;
	protected boolean mIsRecorderModel;
	/**
	 * When true, showImportDialog offers only imported files that have exactly one page.
	 */
	protected boolean mImportedMedia = false;
	protected ArrayList<ImportedFileInfo> mImportedList = new ArrayList<ImportedFileInfo>();
	/**
	 * Filtered subset of mImportedList, in the same order as the rows of the import dialog, so a
	 * row position indexes this list directly.
	 */
	protected ArrayList<ImportedFileInfo> mCurrentImporteds = new ArrayList<ImportedFileInfo>();
	
	/**
	 * The context is cast to IRecorderActivity, so any other context throws ClassCastException.
	 * The expander is made last because the activity builds it from this view and RecordExpander
	 * wraps both.
	 */
	public RecorderView(Context context, boolean isRecorderModel){
		super(context);
		mCoursewareIni = new CoursewareIni();
		mViewWrap = new RecorderViewWrap(this, isRecorderModel);
		mPageList = new ArrayList<PageInfo>();
		RecordExpander.IRecordExpander p = ((IRecorderActivity)context).createRecordExpander(this);
		mRecordProxy = new RecordExpander(this, p);
	}
	
	
	/**
	 * @param context
	 * @param isRecorderModel
	 * @param isBtnShow
	 */
	public RecorderView(Context context, boolean isRecorderModel,boolean isBtnShow){
		super(context);
		mCoursewareIni = new CoursewareIni();
		mViewWrap = new RecorderViewWrap(this, isRecorderModel,isBtnShow);
		mPageList = new ArrayList<PageInfo>();
		RecordExpander.IRecordExpander p = ((IRecorderActivity)context).createRecordExpander(this);
		mRecordProxy = new RecordExpander(this, p);
	}
	
	
	public void setRecoderChange(SeekChange sk){
		mSeekChanged = sk;
	}
	
	public void setmIsPreView(boolean bPreview){
		mIsPreView = bPreview;
	}
	
	public boolean getMisPreView(){
		return mIsPreView;
	}
	
	public void setmIsIgnoreTouch(boolean bIgnore){
		mIsIgnoreTouch = bIgnore;
	}
	
	public void setPaneState(boolean flag) {
		isWhiteBoard = flag;
	}
	
	/**
	 * Returns the shared static list itself, so changes by the caller are seen by every
	 * RecorderView.
	 */
	public static ArrayList<ImportedFileInfo> getUsedMaterialUsed(){
		return mMaterialUsedList;
	}
	public static void clearMaterialUsedList(){
		mMaterialUsedList.clear();
	}
	
	/**
	 * 
	 * @param context
	 */
	public RecorderView(Context context){
		this(context, false);
	}
	
	/**
	 * Every message reaches the record proxy first; only MSG_INSERTIMG is then handled here, and
	 * its object's string is taken as the image path, so that object must be non-null. The return
	 * is false in all cases.
	 */
	public boolean handleMessage(Context context, int what, Object object){
		getRecordProxy().handleMessage(context, what, object);
		switch (what) {
		case AppCommonConstant.MSG_INSERTIMG: // 插入图片
		    insertImageToActivity(object.toString());
			break;
		default:
			break;
		}
		return false;
	}
	
	private void insertImageToActivity(String path){
		getRecordProxy().insertImageToActivity(path);
	}
	
	
	public boolean isOpenDocument() {
		return mIsOpenDocument;
	}	
	
	/**
	 * 创建自己的View
	 * @param l
	 */
	public abstract void onCreateView(final IOpenCourseWare l);
	
	/**
	 * setRePlayFormResource runs before recorderPause because it checks isRecording; after pausing
	 * the status would read as paused and the return-to-record flag would not be set.
	 */
	public void onPauseView(){
		setRePlayFormResource();
		recorderPause();
		Utils.outLog("SlideActivity", "onPause");
		if (mViewWrap != null) {
			mViewWrap.closeDlg();
		}
	};
	
	/**
	 * Frees the whiteboard paths, cached bitmaps and page list, and stops mp3 recording when a
	 * recorder exists; mSwitcher must already be set by findViews.
	 */
	public void onDestroyView(){
		getWBPathBuffer().clear();
		clearBitmaps();
		if(mPageList != null){
			mPageList.clear();
		}
		if(getRecorder() != null){
			getRecorder().stopMp3Record();
		}
		mSwitcher.release();
	}
	
	/**
	 * 继续录像
	 */
	public abstract void onResumeView();
	
	/**
	 * The wrap looks up its own views first, then the shared IDs are resolved from the inflated
	 * layout. The duration label starts hidden and the flicker loop shows it only while recording.
	 */
	protected void findViews(){
		mViewWrap.findViews();
		mSwitcher = (SlideSwitcher)findViewById(R.id.switcher);
		mDuration = (TextView)findViewById(R.id.duration);
		mRecBtn = findViewById(R.id.record_btn);
		mPauseBtn = findViewById(R.id.pause_btn);
		mStopBtn = findViewById(R.id.stop_btn);
		mImportBtn = (ImageView)findViewById(R.id.import_btn);
		mLaserBtn = findViewById(R.id.laser_btn);
		mCurveBtn = findViewById(R.id.curve_btn);
		mBack_btn = findViewById(R.id.back_btn);
		mEraserBg = (ImageView)findViewById(R.id.eraser_bg);
		mRecordProxy.findViews();
		mDuration.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * With no connection handler, only the listener is notified. Otherwise the handler is reset,
	 * and when isSend is true the subclear-open command goes out before the listener call and the
	 * record size after it, both skipped in preview, and then drawing mode is restored. The scale
	 * listener is attached only on the path that has a handler.
	 */
	public void sendOpenCourse(final boolean isSend, final IOpenCourseWare l){
		if (BaseMircoConnHandler.getInstance()==null){
			if(l != null)
				l.onOpeningDocument(mDocumentInfo);
		}else{
			BaseMircoConnHandler.getInstance().reset();
			if(isSend){
				if(!mIsPreView){
					BaseMircoConnHandler.getInstance().sendSubClear(getCommandType().name(), BaseMircoConnHandler.SUBCLEAR_OPEN);
				}
				if(l != null)
					l.onOpeningDocument(mDocumentInfo);
				if(!mIsPreView){
					BaseMircoConnHandler.getInstance().sendSizeContent(getCommandType().name(), Utils.getCurrentRecordW(), Utils.getCurrentRecordH());
				}
				setRecorderDraw();
			}else{
				if(l != null)
					l.onOpeningDocument(mDocumentInfo);
			}
			addScaleListen();
		}
	}
	
	/**
	 * Mirrors the page's zoom ratio onto the eraser icon so the icon matches the zoomed strokes;
	 * with no current TouchView nothing is attached.
	 */
	protected void addScaleListen() {
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setScaleChange(new TouchView.ScaleChange() {
				@Override
				public void scale(float ratio) {
					if(mEraserBg != null){
						mEraserBg.setScaleX(ratio);
						mEraserBg.setScaleY(ratio);
					}
				}
			});
	}
	
	/**
	 * Starts a runnable that reposts itself every 1000 ms until the activity finishes. The button
	 * part runs only on every other tick because isFlicker alternates, so the record button's
	 * alpha flips every two seconds while the duration text refreshes each second.
	 */
	protected void initRecordBtnFlicker(){
		mHandler.postDelayed(new Runnable() {
			boolean isFlicker = false;
			@Override
			public void run() {
				//防止刷新过程中Activity销毁
				if(getActivity().isFinishing())
					return;
				
				if(isFlicker){
					// Until the buttons are found the tick reschedules itself early and skips the
					// duration update too.
					if(mPauseBtn == null || mRecBtn == null) {
						mHandler.postDelayed(this, 1000);
						return;
					}
					
					// A visible pause button means recording is under way, so the record button is
					// hidden rather than blinked.
					if(mPauseBtn.isShown()){
						mRecBtn.setVisibility(View.GONE);
					}else{
						if (MircoGlobalVariables.isPresenter()) {
							// Only a visible record button blinks, by swapping alpha between 0 and
							// 1, and only for the presenter.
							if(mRecBtn.getVisibility() == View.VISIBLE){
								mRecBtn.setVisibility(View.VISIBLE);
								if(mRecBtn.getAlpha() == 0)
									mRecBtn.setAlpha(1.0f);
								else
									mRecBtn.setAlpha(0);
							}
						}
					}
				}
				if(isRecording() && MircoGlobalVariables.isLocaltype()){  //录像时显示时间
					mDuration.setVisibility(View.VISIBLE);
					// Elapsed time excludes pauses: start 10,000 ms, paused total 2,000 ms, now
					// 25,000 ms gives 13,000 ms to format.
					mDuration.setText(Utils.getDateFormat(System.currentTimeMillis() - getRecorder().getPauseTimeTotal() - getRecorder().getStartTime()));
				}
				isFlicker =  !isFlicker ? true : false;
				mHandler.postDelayed(this, 1000);
			}
		}, 1000);
	}
	
	/**
	 * Confirming stops recording with finish set to true; cancelling just closes the dialog.
	 */
	protected void showSaveBackDialog(){
		new AlertDialog.Builder(getActivity()).setMessage(R.string.record_stop_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recorderStop(true);
			}
		}).setNegativeButton(R.string.cancel, null).setCancelable(true).show();
	}
	
	public ImportedFileInfo getDocumentInfo(){
		return mDocumentInfo;
	}
	
	public String getLoadFilePath(){
		return mLoadFilePath;
	}
	
	/**
	 * The view's context is assumed to be an Activity; the cast fails otherwise.
	 */
	public Activity getActivity(){
		return (Activity)getContext();
	}
	
	public Intent getIntent(){
		return getActivity().getIntent();
	}
	
	/**
	 * 获取缩略图的地址
	 * @return
	 */
	public String getThumbnailImg(){
		return mThumbnailImg;
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * Each switcher page is a RelativeLayout whose first child is the TouchView. Any exception
	 * here (for example a null switcher or a page of another type) is logged, and the result is
	 * null, as it also is when that child is not a TouchView.
	 */
	public TouchView getCurrentTouchView(){
		View v=null;
		try {
			v = ((RelativeLayout)mSwitcher.getCurrentView()).getChildAt(0);
		} catch (Exception e) {
			ManageLog.E("RecorderView", "getCurrentTouchView except");
			ManageLog.Exception(e);
			e.printStackTrace();
		}
		return (v != null && v instanceof TouchView) ? (TouchView)v : null;
	}
	
	
	protected Bitmap getViewCacheBitmap(View v) {
		return mViewWrap.getViewCacheBitmap(v);
	}
	
	protected void clearBitmaps() {
		mBmpLoader.release();
	}
	
	/**
	 * Advances before returning; getNextPageNoTestFunc reads the same counter without advancing
	 * it.
	 */
	public int getNextPageNo() {
		return(++mNextPageNo);
	}
	
	public int getNextPageNoTestFunc(){
		return mNextPageNo;
	}
	
	public void setNextPageNo(int no){
		mNextPageNo = no;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	public SlideSwitcher getSwitcher(){
		return mSwitcher;
	}
	
	public ArrayList<PageInfo> getmPageList() {
		return mPageList;
	}

	public void setmPageList(ArrayList<PageInfo> mPageList) {
		this.mPageList = mPageList;
	}
	
	
	protected void showJudgeDialog(String uuid, String type) {
		mViewWrap.showJudgeDialog(uuid, type);
	}
	
	public void sendQuestion(String uuid, String type){
		
	}
	
	public RecordExpander getRecordProxy(){
		return mRecordProxy;
	}
	
	/**
	 * Captures the whole switcher and writes two files sharing one timestamp name: a thumbnail at
	 * index 0 and a full-size JPEG at index 1. With no pages it returns null and posts a toast to
	 * the UI thread, so it can be called from a worker. It also returns null when the capture
	 * fails, and the bitmap is recycled after both writes, so callers get only file paths.
	 */
	public String[] getCurrentImgPath() {
		String[] paths = { "", "" };
		if (mPageList.size() == 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), R.string.not_find_img, Toast.LENGTH_SHORT)
							.show();
				}
			});
			return null;
		}
		Bitmap bitmap = getViewCacheBitmap(mSwitcher);
		if (bitmap == null) {
			return null;
		}
		String name = String.valueOf(System.currentTimeMillis());
		paths[0] = Utils.TEMP_FOLDER_SAVE_HOMEWORK + name + ".jpg";
		
		paths[1] = Utils.TEMP_FOLDER_SAVE_HOMEWORK + name + "_ori.jpg";
		Utils.creatThumbnail(bitmap, paths[0]);
		Utils.writeToCacheJPEG(bitmap, paths[1]);
		bitmap.recycle();
		ManageLog.A("Action  getCurrentImgPath() ","互动截图 ,地址："+paths[1]);
		return paths;
	}
	
	/**
	 * Single-file form: writes only the full-size capture to the given path and returns that same
	 * path, or null in the same cases as above.
	 */
	public String getCurrentImgPath(String path) {
		if (mPageList.size() == 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), R.string.not_find_img, Toast.LENGTH_SHORT)
							.show();
				}
			});
			return null;
		}
		Bitmap bitmap = getViewCacheBitmap(mSwitcher);
		if (bitmap == null) {
			return null;
		}
		Utils.writeToCacheJPEG(bitmap, path);
		bitmap.recycle();
		ManageLog.A("Action  getCurrentImgPath() ","互动截图 ,地址："+path);
		return path;
	}
	
	/**
	 * Pans the current page so the document point (x, y) lands at the view centre. For PDF the
	 * target left edge is half the width minus x times the original scale: width 1000, x 200,
	 * scale 2 gives 100, and a current left of 40 pans by 60. For H5 the document rect is sized
	 * for both the sender's w×h and the local view, and the smaller axis ratio is used: 800×600
	 * against 1200×900 gives 1.5. Other types do nothing.
	 */
	private void calculateXY(MircoGlobalVariables.Handscale type, float x, float y, float w, float h){
		if(type == MircoGlobalVariables.Handscale.PDF){
			RectF rt = getCurrentTouchView().getCurrentBitmapRect();
			float origin_disp_ratio = getCurrentTouchView().getBitmapOriginScale();
			float rscX = getCurrentTouchView().getWidth()/2-x*origin_disp_ratio;
			float rscY = getCurrentTouchView().getHeight()/2-y*origin_disp_ratio;
			float moveX = rscX - rt.left;
			float moveY = rscY - rt.top;
			getCurrentTouchView().panBy(moveX, moveY);
		}else if(type == MircoGlobalVariables.Handscale.H5){
			H5TouchView tv = (H5TouchView)getCurrentTouchView();
			RectF rt = tv.getCurrentBitmapRect();
			float width=tv.getWidth();
			float height=tv.getHeight();
			RectF r=H5TouchView.getDocumentRect(tv.getScaleType(),
					tv.getH5Settings().getWidth(), tv.getH5Settings().getHeight(), w, h);
			float ww=r.width();
			float hh=r.height();
			
			r=H5TouchView.getDocumentRect(tv.getScaleType(),
					tv.getH5Settings().getWidth(), tv.getH5Settings().getHeight(), width, height);
			float wwidth=r.width();
			float hheight=r.height();
			
			float ratioX=wwidth/ww;
			float ratioY=hheight/hh;
			float ratio=ratioX>ratioY ? ratioY : ratioX;

			float rscX=(w/2-x)*ratio;
			float rscY=(h/2-y)*ratio;
			float moveX = rscX - rt.left;
			float moveY = rscY - rt.top;
			((H5TouchView)getCurrentTouchView()).panBy(moveX, moveY);
		}
	}
	
	/**
	 * Maps the numeric page type: 0 PDF_IMAGE, 1 IMAGE, 2 WHITEBOARD, 3 VIDEO; any other value
	 * falls back to IMAGE.
	 */
	public static PageInfo.PAGE_TYPE getPageType(int pt){
		PageInfo.PAGE_TYPE type = PageInfo.PAGE_TYPE.IMAGE;
		switch (pt) {
			case 0:
				type = PageInfo.PAGE_TYPE.PDF_IMAGE;
				break;
			case 1:
				type = PageInfo.PAGE_TYPE.IMAGE;
				break;
			case 2:
				type = PageInfo.PAGE_TYPE.WHITEBOARD;
				break;
			case 3:
				type = PageInfo.PAGE_TYPE.VIDEO;
				break;
		}
		return type;
	}
	
	/**
	 * Runs on the UI thread and calls revertView(true) on whichever TouchView is current at that
	 * moment.
	 */
	protected void revertView(final PageInfo pageInfo) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TouchView tv = getCurrentTouchView();
				if (tv != null) {
					tv.revertView(true);
				}
				
			}
		});
	}
	
	/**
	 * Calls undo on the current page's PaintView. When the first element of the returned array is
	 * non-negative, its second element is sent with the current page id in a pen-show command,
	 * which needs a connection handler.
	 */
	public void clickRedo(){
		TouchView tv = null;
		PaintView pv = null;
		try {
			tv = getCurrentTouchView();
		} catch (Exception e) {
		}
		if(tv != null)
			pv = tv.getPaintView();
		if(pv != null){
		int[] arr = pv.undo();
		if(arr[0] >= 0)
			BaseMircoConnHandler.getInstance().sendPenshowContent(getCommandType().name(), getCurrentPageId(), 0, arr[1]);
		}
	}
	
	public abstract int getCurrentPageId();
	
	public abstract int getCurrentPageIndex();
	
	/**
	 * 清空所有白板页
	 * @param isSent
	 */
	public void clearAllPage(boolean isSent){
		for (int i = 0; i < mPageList.size(); i++) {
			PageInfo pageInfo = mPageList.get(i);
			if(pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)){
				if(pageInfo.mPath!=null){
					File file = new File(pageInfo.mPath);
					if(file.exists()){
						file.delete();
					}
					pageInfo.mPath = null;
				}
			}
		}
		clearCurrentCanvas();
		mBmpLoader.clear();
		getWBPathBuffer().clear();
		if(isSent)
			BaseMircoConnHandler.getInstance().sendClearPageDatasCommand(getCommandType().name());
	}
	
	/**
	 * The current canvas is always cleared. Only when the switcher index is a valid page does more
	 * happen: a whiteboard page also loses its background bitmap, file and cached entry, and the
	 * pen-clear command is sent for any page type.
	 */
	public void clearPage(){
		TouchView tv = clearCurrentCanvas();
		int page = mSwitcher.getCurrentIndex();
		if(page >= 0 && page < mPageList.size()){
			PageInfo pageInfo = mPageList.get(page);
			if(pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)){
				if(tv != null)
					tv.setImageBitmap(null, 1.0f);
				if(pageInfo.mPath!=null){
					File file = new File(pageInfo.mPath);
					if(file.exists()){
						file.delete();
					}
					pageInfo.mPath = null;
				}
				mBmpLoader.clearPage(page);
			}
			BaseMircoConnHandler.getInstance().sendPenclearContent(getCommandType().name(), getCurrentPageId(), 0);
		}
	}
	
	/**
	 * Returns the TouchView it cleared, or null, so clearPage can reuse it without looking it up
	 * again.
	 */
	private TouchView clearCurrentCanvas(){
		TouchView tv = getCurrentTouchView();
		if(tv != null){
			PaintView pv = tv.getPaintView();
			if(pv != null){
				pv.clearCanvas();
			}
		}
		return tv;
	}
	
	public abstract WBPathBuffer getWBPathBuffer();
	
	/**
	 * Deletes the temp folder if present and always recreates it, so callers get an empty,
	 * existing folder.
	 */
	protected void clearTemp(){
		File file = new File(Utils.getTempFolder(getActivity()));
		if(file.exists()){
			Utils.deleteDirectory(Utils.getTempFolder(getActivity()));
		}
		file.mkdirs();
	}
	
	/**
	 * Also empties the image-download folder and the interaction-capture folder.
	 */
	protected void clearAppTemp(){
		clearTemp();
		Utils.cleanupFolder(Utils.QRCODE_IMAGE_FOLDER);
		Utils.cleanupFolder(Utils.TEMP_FOLDER_SAVE_HOMEWORK);
	}
	
	/**
	 * 打开摄像头
	 */
	protected void openVideo(boolean isCamera, String role, boolean bUseDstkTopShare) {
		mViewWrap.openVideo(isCamera, role, bUseDstkTopShare);
	};
	
	protected void photoView() {
		mViewWrap.photoView();
	}
	
	/**
	 * Steps back one page fewer than pageCount: 4 gives three clickPrev calls, and 1 or less gives
	 * none.
	 */
	public void backToPage(int pageCount){
		int repeatCount = pageCount - 1;
		for (int i = 0; i < repeatCount; i++) {
			clickPrev();
		}
	}
	
	/**
	 * Downloads on a new thread; message 21 with arg1 1 is sent after the insert whether it
	 * succeeded or not.
	 */
	protected void asynInsertImgFromNet(final String result, final int rotate, final Intent resultData) {
		new Thread(){
			public void run() {
				insertImgFromNet( result,  rotate,  resultData);
				Message msg = new Message();
				msg.what = 21; // 导入完成
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Downloads run one after another on one thread, and a single message 21 follows with arg1 set
	 * to the list size, null entries included. A null or empty list only logs.
	 */
	protected void asynBatchInsertImgFromNet(final ArrayList<ImgFromNetPackage> pcks) {
		if(pcks != null && pcks.size()!= 0){
			new Thread(){
				public void run() {
					for(int i = 0 ; i < pcks.size() ; i++){
						ImgFromNetPackage pck = pcks.get(i);
						if(pck != null){
							insertImgFromNet( pck.getUrl(),  pck.getRotate(),  pck.getResultData());
						}else{
							ManageLog.E("asynBatchInsertImgFromNet", "待插入图片为空 ");
						}
					}
					Message msg = new Message();
					msg.what = 21; // 导入完成
					msg.arg1 = pcks.size();
					mHandler.sendMessage(msg);
				};
			}.start();
		}else{
			ManageLog.E("asynBatchInsertImgFromNet", "没有可插入图片");
		}
	}
	
	
	/**
	 * Reads the whole response into memory, reporting a percentage after each 1 KB chunk, then
	 * decodes it. A decode failure sends 15 and returns. The image is flattened onto white,
	 * rotated, saved as a timestamp-named JPEG in the download folder, and its path is sent with
	 * 14. Any IOException also sends 15, and all three streams are closed in every case.
	 */
	private void insertImgFromNet(String result, int rotate, Intent resultData) {
		InputStream in = null;
		FileOutputStream out = null;
		ByteArrayOutputStream bos = null;
		Message msg = null;
		try {
			URL url = new URL(result);
			URLConnection conn = url.openConnection();
			in = conn.getInputStream();
			bos = new ByteArrayOutputStream();
			int maxSize = conn.getContentLength();
			byte[] buffer = new byte[1024];
			int len = 0;
			int readLen = 0;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
				bos.flush();
				readLen += len;
				
				msg = new Message();
				msg.what = 16; // 下载进度
				// For example, 51,200 of 102,400 bytes reports 50. When the server gives no
				// length, getContentLength is -1 and the value comes out negative.
				msg.arg1 = (int)(readLen * 100.0 / maxSize);
				mHandler.sendMessage(msg);
			}
			byte[] imgBytes = bos.toByteArray();
			Bitmap image = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
			if (image == null) {
				msg = mHandler.obtainMessage(15); // 保存图片失败
				mHandler.sendMessage(msg);
				return;
			}
			// Draws onto a new mutable bitmap filled with white, because the decoded image is
			// immutable and transparent areas would otherwise come out black in the JPEG.
			Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888); //image is immutable!!
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0,0,image.getWidth(), image.getHeight()), paint);
			canvas.drawBitmap(image, 0, 0, null);
			
			bitmap = BitmapUtils.getRotateBitmap(bitmap, rotate);
			String uri = Utils.QRCODE_IMAGE_FOLDER + System.currentTimeMillis()
			+ ".jpg";
			out = new FileOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			msg = mHandler.obtainMessage();
			msg.what = 14; // 保存图片成功
			msg.arg1 = 1;
			msg.obj = uri;
			mHandler.sendMessage(msg);
			// Cate is set to empty here, so this condition still holds on later downloads that
			// carry an intent, and they overwrite these fields again.
			if(resultData != null && TextUtils.isEmpty(mCoursewareIni.getCate())){
				mCoursewareIni.setBankid(resultData.getStringExtra("bankid"));
				mCoursewareIni.setCate("");
				mCoursewareIni.setQuesid(resultData.getStringExtra("quesid"));
				mCoursewareIni.setStatus(resultData.getStringExtra("status"));
				mCoursewareIni.setHtmlUrl("");
				mCoursewareIni.setVersion("");
			}
			image.recycle();
		} catch (IOException e) {

			msg = mHandler.obtainMessage(15); // 保存图片失败
			mHandler.sendMessage(msg);
		} finally {
			FileUtils.closeCloseable(in);
			FileUtils.closeCloseable(out);
			FileUtils.closeCloseable(bos);
		}
	}
	
	
	/**
	 * Reads the URL from "insertImage" and the rotation from "rotate", defaulting to 0, with no
	 * result intent attached.
	 */
	protected ImgFromNetPackage parseImgFormNetPck(Intent resultData){
		
		return new ImgFromNetPackage(resultData.getStringExtra("insertImage"), resultData.getIntExtra("rotate", 0), null);
	}
	
	/**
	 * Reads URLs from "batchInsertImage", skipping null entries, each with rotation 0; a null
	 * intent gives an empty list.
	 */
	protected ArrayList<ImgFromNetPackage> parseImgFormNetPckList(Intent resultData){
		ArrayList<ImgFromNetPackage> pcks = new ArrayList<ImgFromNetPackage>();
		if(resultData != null){
			ArrayList<String> pics = resultData.getStringArrayListExtra("batchInsertImage");
			for(int i = 0 ; i < pics.size() ; i++){
				if(pics.get(i) != null)
					pcks.add(new ImgFromNetPackage( pics.get(i), 0, null));
			}
		}
		return pcks; 
	}
	
	
	public void finishView() {
		mRecordProxy.notifyFinish();
	}
	
	/**
	 * Acts only when the recorder is stopped. A null path clears mLoadFilePath; a failed thumbnail
	 * keeps the previous value. The fixed file name means each thumbnail replaces the last.
	 */
	protected void creatThumbnail(String path) {
		if(isRecordStop()){
			if(path == null ){
				mLoadFilePath = null;
			}else{
				boolean isCreatThumbnailSuccess = Utils.creatThumbnail(path, Utils.RECORD_THUMBNAIL_FOLDER_TEMP + "thumbnail.jpg");
				if (isCreatThumbnailSuccess) {
					mLoadFilePath = Utils.RECORD_THUMBNAIL_FOLDER_TEMP + "thumbnail.jpg";
				}
			}
			
		}
	}
	
	/**
	 * Only ever sets the flag; clearing it is left to onBackPressed.
	 */
	protected void setRePlayFormResource() {
		if(this.isRecording()){
			mIsReturnToRecord = true;
		}
	}
	
	/**
	 * Rebuilds the filtered list each time. If nothing qualifies, the import button is disabled.
	 * Otherwise recording is paused before the dialog shows, and dismissing it resumes recording
	 * only if the recorder is still paused, so a stop made meanwhile is kept. An empty
	 * mImportedList does nothing.
	 */
	public void showImportDialog() {
		if (mImportedList != null && mImportedList.size() > 0) {
			setRePlayFormResource();
			mCurrentImporteds.clear();
			for (ImportedFileInfo info : mImportedList) {
				if (!mImportedMedia) {
					mCurrentImporteds.add(info);
				} else {
					if (info.getmPageCount() == 1)
						mCurrentImporteds.add(info);
				}
			}
			int size = mCurrentImporteds.size();
			if (size == 0) {
				mImportBtn.setImageResource(R.drawable.import_disable);
				mImportBtn.setOnClickListener(null);
			} else {
				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = mCurrentImporteds.get(i).getmName();
				}
				recorderPause();
				ImportedListDialog dialog = new ImportedListDialog(getActivity(),
							names, mItemClickListener);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dif) {
						if (isRecordPause())
							clickRecord(true, null);
					}
				});
				dialog.show();
			}
		}
	}
	
	/**
	 * Position indexes mCurrentImporteds because the dialog rows were built from it in order;
	 * out-of-range positions are ignored. The chosen file is imported as a preview with no
	 * listener.
	 */
	private ImportedListDialog.ItemClickListener mItemClickListener = new ImportedListDialog.ItemClickListener() {
		@Override
		public void onItemClick(int position) {
			if (mCurrentImporteds != null && mCurrentImporteds.size() > position) {
				ImportedFileInfo info = mCurrentImporteds.get(position);
				ManageLog.Action("RecorderView 中clickImport 导入素材，info="+info.getmName());
				clickImport(info,true,null);
				
			}
			
		}
	};
	
	/**
	 * 交由RecorderViewWrap处理返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		mViewWrap.onActivityResult(requestCode, resultCode, resultData);
	}
	
	public abstract void importDocFail();
	
	public abstract void sendOpenImportedFile(ImportedFileInfo info, String path,boolean isPreview);
	
	public abstract void clickNext();
	
	public abstract void clickPrev();
	
	public abstract void clickImport(ImportedFileInfo info, boolean isPreview, IOpenCourseWare listener);
	
	public abstract void clickInsertWb();
	
	public abstract void clickRecord(boolean recording, String path);
	
	public abstract void switchCurrentRecord();
	
	public abstract void activeView();
	
	public abstract PageInfo insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE type, String path);
	
	protected boolean mHasClickRecodeBtn = false;//是否点击过录制按钮
	
	public abstract void inSertWBToThumbnail(int index,String path);
	protected SeekChange mUpdateThumbnailListner = null;
	
	public void setUpdateThumbnailListner(SeekChange sk){
		mUpdateThumbnailListner = sk;
	}
	
	/**
	 * Only the first import, made while no question id is set, defines the courseware sent to the
	 * recorder; getRecorder must not be null here.
	 */
	protected void initCourseware(ImportedFileInfo info){
		if(TextUtils.isEmpty(mCoursewareIni.getQuesid())){
			mCoursewareIni.initCourseware(info);
			getRecorder().setCourseware(mCoursewareIni);
		}
	}
	
	public abstract IRecorder getRecorder();
	
	public abstract void savePageToPath(String path);

	public abstract Bitmap creatThumbnailBitmap();

	
	/**
	 * Static, so the list is shared by every instance and outlives any one view until
	 * clearMaterialUsedList runs.
	 */
	protected static ArrayList<ImportedFileInfo> mMaterialUsedList = new ArrayList<ImportedFileInfo>();//课件中使用的素材列表

	protected ProgressDialog mProgressDialog;
	protected String mThumbnailImg;
	
	protected View mBack_btn = null;
	
	/**
	 * Builds a horizontal, determinate, non-cancelable progress dialog; it is not shown here.
	 */
	protected void initProgressDialog(){
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(getResources().getString(R.string.progressdialog_msg));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
	}
	
	/**
	 * Back is always consumed here and handled by onBackPressed; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键时的处理
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 返回键处理：
	 * 已点击录制、预览或录制按钮可见时直接返回，
	 * 否则弹出确认退出对话框
	 */
	public void onBackPressed() {
		if (mHasClickRecodeBtn) {
			onMcvBack();
		} else {
			if (mIsPreView) {
				onMcvBack();

			} else {
				if (mRecBtn.getVisibility() == View.VISIBLE) {
					onMcvBack();
				} else {
					// 其它返回
					if (mCommonDialog == null) {
						String[] str = { "确定", "取消" };
						mCommonDialog = new CommonDialog(getActivity(), str, "确定退出吗?");
					}
					mCommonDialog
							.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
								@Override
								public void btnTwoClick() {
									onMcvBack();
									mCommonDialog.dismiss();
								}

								@Override
								public void btnOneClick() {
									mCommonDialog.dismiss();
								}
							});
					if (!mCommonDialog.isShowing()) {
						mCommonDialog.show();
					}
				}
			}
		}
		mIsReturnToRecord = false; // Return to not record from record.
	}
	
	/*
	 * 录制时返回按钮点击后的事件处理
	 */
	public abstract void onMcvBack();
	
	/**
	 * Linear search by page number under the list lock; returns -1 and logs when the number is
	 * absent or the list is null.
	 */
	public int getPageIndex(int no) {
		if (mPageList != null) {
			synchronized (mPageList) {
				for (int i = 0; i < mPageList.size(); i++)
					if (mPageList.get(i).getPageNo() == no) {
						return i;
					}
			}
		}
		
		ManageLog.Action("RecorderView 中 getPageIndex 返回-1，no="+no);
		return -1;
	}
	
	public PageInfo getPageInfo(int index) {
		return (mPageList != null && index >= 0 && index < mPageList.size()) ? mPageList
				.get(index) : null;
	}
	
	/**
	 * For H5 the argument is a page number turned into an index; an unknown number gives -1, so
	 * addPage appends. For other types it is used as an index directly.
	 */
	public void addPageById(int page, PageInfo pageInfo){
		int index = page;
		if(getCommandType() == PageInfo.COMMAND_TYPE.h5)
			index = getPageIndex(page);
		addPage(index,pageInfo);
	}
	
	public int getPageCount(){
		return mPageCount;
	}
	
	/**
	 * Inserts after the given index; any out-of-range index, -1 included, appends. With 3 pages,
	 * index 1 places the page at position 2 and index 5 places it at position 3.
	 */
	public void addPage(int index, PageInfo pageInfo) {
		if (mPageList != null) {
			synchronized (mPageList) {
				if (index >= 0 && index < mPageList.size())
					mPageList.add(index + 1, pageInfo);
				else
					mPageList.add(pageInfo);
			}
			mPageCount = mPageList.size();
		}
	}
	
	
	public boolean isPageLoaded(int page){
		return mBmpLoader.isPageLoaded(page);
	}
	
	/**
	 * In ignore mode every event is consumed before children see it. A down event in draw mode 2
	 * collapses the side menu, and for H5 or PDF it collapses the thumbnail strip. In eraser mode
	 * the icon follows the finger. The event still reaches the children in every other case.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIsIgnoreTouch) {
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getDrawMode() == 2) {
				((IRecorderActivity) getContext()).shuinkWhiteBoardCourseWareMenu();
			}
			if (getCommandType() == PageInfo.COMMAND_TYPE.h5 || getCommandType() == PageInfo.COMMAND_TYPE.pdf) {
				((IRecorderActivity) getContext()).shrinkWhiteBoardThumbnail();
			}
		}
		// 橡皮擦模式下让橡皮擦图标跟随手指
		if (getDrawMode() == 4) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The icon is a 72-pixel box centred on the touch: x 100 gives left 64 and right
				// 136. It stays hidden on down and up and shows only while moving.
				mEraserBg.layout((int) ev.getX() - 36, (int) ev.getY() - 36, (int) ev.getX() + 36, (int) ev.getY() + 36);
				mEraserBg.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				mEraserBg.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				mEraserBg.layout((int) ev.getX() - 36, (int) ev.getY() - 36, (int) ev.getX() + 36, (int) ev.getY() + 36);
				mEraserBg.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Contract the hosting activity must meet; the constructors and dispatchTouchEvent cast the
	 * context to it.
	 */
	public interface IRecorderActivity{
		public RecordExpander.IRecordExpander createRecordExpander(RecorderView view);
		public int getLayoutId(RecorderView view);
		public RecorderView replaceRecordView(String from, IOpenCourseWare listener);
		public Handler getHandler();
		public String getFrom();
		public void gotoSlideRecorder(JSONArray jspData, int mScreenWidth, int mScreenHeight, boolean isPreView);
		public String getThumbnailImg();
		public Bitmap creatThumbnailBitmap();
		public int getNextPageNo();
		public int getCurrentPageIndex(); 
		public int getCurrentPageId(); 
		public void addPageById(int page, PageInfo pageInfo);
		public void insertImage(int index, int cmdtype, String path);
		public void sendQuestion(String uuid, String type);
		public void setImageBtnShow();
		public void setFrom(String from);
		public int getPageCount();
		public void savePageToPath(String path);  //保存电子交互窗口缩略图时，保存到完整路径
		public TouchView getCurrentTouchView();
		public void shuinkWhiteBoardCourseWareMenu();//docview内widget touch事件，收缩白板左侧工具栏
		public void onDraftUploadFinish(BatchUpload.FileUploadInfo imgFileInfo);
		public void shrinkWhiteBoardThumbnail();//docview内widget touch事件，收缩白板缩略图
		public void onInsertWhiteboard(int index,String path);//插入白板事件 
		public void pageChange(int type, int position,  int pageNo, int pageWidth, boolean flag);
		public void webViewLoadFail();
		public void webViewLoadOK();
	}
	
	
	/**
	 * Document-opening callbacks; here only onOpeningDocument is called, from sendOpenCourse.
	 */
	public interface IOpenCourseWare{
		public void onOpenedDocument(PageInfo pageinfo, ImportedFileInfo info);
		public void onOpeningDocument(ImportedFileInfo info);
	}
	
	
	/**
	 * Page-change callbacks for PDF and H5 documents, set through setRecoderChange or
	 * setUpdateThumbnailListner.
	 */
	public interface SeekChange {
		/**
		 * 切换PDF处理
		 * @param currentPageNum
		 */
		public void PDFchangePage(int currentPageNum);
		
		public void PDFInsert();
		
		/**
		 * 切换H5处理
		 */
		public void H5changePage(int currentPageNum, int currentPageId);
	}
	
	/**
	 * Stores the mode for getDrawMode and applies it to the current page only if one exists.
	 */
	public void setDrawMode(int mode) {
		mDrawMode = mode;
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setDrawMode(mode);
	}
	
	public void setDrawWidth(int width) {
		mPenWidth = width;
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setLineWidth(width);
	}
	
	/**
	 * Unlike pen width, the eraser width is not stored and only reaches the current page.
	 */
	public void setEraserWidth(int width) {
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setEraserWidth(width);
	}
	
	public void setDrawColor(int color) {
		mPenColor = color;
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setLineColor(color);
	}
	
	public int getDrawMode() {
		return mDrawMode;
	}
	
	public int getPenWidth() {
		return mPenWidth;
	}
	
	public int getPenColor() {
		return mPenColor;
	}
	
	public RecorderViewWrap getViewWrap(){
		return mViewWrap;
	}
	
	public PaintView getPaintView(){
		TouchView tv = getCurrentTouchView();
		return (tv != null)? tv.getPaintView() : null;
	}
	
	/**
	 * 是否正在录像
	 * 
	 * @return
	 */
	public boolean isRecording() {
		IRecorder r = getRecorder();
		return (r != null && r.getRecorderStatus() == 1) ? true : false;
	}
	
	/**
	 * 是否暂停录像
	 * 
	 * @return
	 */
	public boolean isRecordPause() {
		IRecorder r = getRecorder();
		return (r != null && r.getRecorderStatus() == 2) ? true : false;
	}
	
	public boolean isRecordStop() {
		IRecorder r = getRecorder();
		return (r != null && r.getRecorderStatus() == 0) ? true : false;
	}
	
	/**
	 * Places the dialog at the left edge, vertically centred with zero offset, and dims behind it
	 * by half; assigning flags replaces any flags already set.
	 */
	public void setDialogPosition(Dialog dialog){
		Window mWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		lp.x = 0;
		lp.y = 0;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
	}
	
	protected void recorderPause(){
		mViewWrap.recorderPause();
	}
	
	public void recorderStop(boolean bFinish){
		mViewWrap.recorderStop(bFinish);
	}
	
	/**
	 * Gives a page with no path a timestamp string as its path; pageIndex must be a valid index.
	 */
	protected void saveWhiteBoardName(int pageIndex){
		PageInfo pageInfo = mPageList.get(pageIndex);
		if(pageInfo.mPath == null){
			pageInfo.mPath = String.valueOf(System.currentTimeMillis());
		}
	}
	
	/**
	 * Acts only when the page's drawing was edited. If the page already has an image, taken from
	 * the loader or else loaded from disk, it is merged under the new strokes, and then the result
	 * is written as a timestamp-named PNG in the temp folder and becomes the page's path. Both
	 * bitmaps are recycled after use, and the current TouchView and its PaintView must exist.
	 */
	protected void cachePaintView(int pageIndex){
		PageInfo pageInfo = mPageList.get(pageIndex);
		TouchView tv = getCurrentTouchView();
		PaintView pv = tv.getPaintView();
		if(pv.isEdited()){
			Bitmap newbmp = getViewCacheBitmap(pv);
			String cache_name = String.valueOf(System.currentTimeMillis())+".png";
			//清空图片后，删除、增加等操作都需要把path指向的图片和新的图片合并，如果需要处理PDF背景的话，也需要在这里处理
			if(pageInfo.mPath != null){
				Bitmap oldBmp = mBmpLoader.releaseBitmap(pageIndex);
				if(oldBmp == null && new File(pageInfo.mPath).exists()){
					oldBmp  = Utils.loadBitmap(pageInfo.mPath,mScreenWidth, 0, 0);
				}
				if(oldBmp != null){
					newbmp = Utils.combineBitmap(oldBmp, newbmp);
					oldBmp.recycle();
				}
			}
			Utils.writeToCachePNG(newbmp, Utils.getTempFolder(getActivity()) + cache_name,100);
			newbmp.recycle();
			pageInfo.mPath = Utils.getTempFolder(getActivity()) + cache_name;
			Utils.outLog("pageSwitch", "cache new white file " + cache_name);
		}
	}
	
	/**
	 * 设置白色背景
	 */
	public void setWhiteBg(){
		if(mIsWhiteBg == false){
			mIsWhiteBg = true;
			if(mSwitcher != null){
				mSwitcher.setBackgroundColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Negative sizes are clamped to 0 and the sides are swapped so width is the longer one: a
	 * portrait 1080×1920 display is stored as 1920×1080.
	 */
	protected void initScreenSize(){
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenWidth = mScreenWidth > 0 ? mScreenWidth : 0;
		mScreenHeight = display.getHeight();
		mScreenHeight = mScreenHeight > 0 ? mScreenHeight : 0;
		if(mScreenWidth < mScreenHeight){
			int temp = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = temp;
		}
	}
	
	/**
	 * 获取窗口类型
	 */
	public PageInfo.COMMAND_TYPE getCommandType(){
		return this instanceof WBRecorderView ? PageInfo.COMMAND_TYPE.wb : this instanceof PdfRecorderView ? PageInfo.COMMAND_TYPE.pdf : PageInfo.COMMAND_TYPE.h5;
	}
	
	
	/**
	 * Reapplies the stored pen width and colour before switching to eraser mode 4, so the current
	 * page has both set.
	 */
	public void clickEraser(View v) {
		setDrawWidth(mPenWidth);
		setDrawColor(mPenColor);
		setDrawMode(4);
		mViewWrap.setEraserButtonPressedState();
	}
	
	/**
	 * A presenter who clicked gets drawing mode at once and 0 is returned. Otherwise the presenter
	 * command is sent with the user's own token now, and after 1000 ms drawing is restored, the
	 * user is recorded as presenter owner and the presenter UI is updated; 1000 is returned so the
	 * caller knows the delay.
	 */
	public int setPresenterDraw(boolean clicked){
		int time;
		if(clicked && MircoGlobalVariables.isPresenter()){
			setRecorderDraw();
			time = 0;
		}else{
			time = 1000;
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setRecorderDraw();
					MircoGlobalVariables.setPreSenterOwner(MircoGlobalVariables.getUserToken());
                    getRecordProxy().setPresenterUI(MircoGlobalVariables.isPresenter());
				}
			}, time);
			BaseMircoConnHandler.getInstance().sendCurrentPresenterCommand(getCommandType().name(), MircoGlobalVariables.getUserToken());
		}
		return time;
	}
	
	/**
	 * Outside preview, drawing mode 2 with the curve button pressed; in preview, eraser mode 4.
	 */
	public void setRecorderDraw(){
		if(!mIsPreView){
			setDrawMode(2);
			mViewWrap.setCurveButtonPressedState();
		}else{
			setDrawMode(4);
		}
	}
	
	
}
