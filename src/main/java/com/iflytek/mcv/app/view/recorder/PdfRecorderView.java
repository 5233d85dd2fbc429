/*
 * Records lessons over documents whose pages are stored as "pdf_page_N.jpg" images in a load
 * folder. onCreateView reads the intent extras through initImportedFileInfo, fetches the first
 * page with startDownloadPdf, and on finish insertPdfFileToCurrent adds one page per image. It
 * then installs a MyAssistent adapter that builds a PdfTouchView for each page and loads that
 * page's bitmap. Page turns and page inserts go to the recorder while recording, and to
 * BaseMircoConnHandler unless in preview. pageMap maps page numbers to the page ids sent over the
 * connection; getCurrentPageId and getPageIndex both read it. MyHandler dispatches UI work by
 * numeric message code.
 */
package com.iflytek.mcv.app.view.recorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.view.base.PictrueUpload;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageShowData;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ImgFromNetPackage;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.record.PdfRecorder;
import com.iflytek.mcv.record.Recorder;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.PdfTouchView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A recorder view for document pages that also reacts to data changes in its SlideSwitcher; the
 * onChange callback is left empty.
 */
public class PdfRecorderView extends RecorderView implements SlideSwitcher.IDataChangeListener {
	private static final String TAG = "SlideActivity";
	private View mPlayBtn = null;
	protected IRecorder mRecorder = null;
	/**
	 * When true, onCreateView ends by inserting a whiteboard page through clickInsertWb.
	 */
	private boolean isBtnShow=false;
	/**
	 * Image paths given to defaultRecordFrom; defaultRecordAction turns each into an IMAGE page,
	 * in list order.
	 */
	private ArrayList<String> mAllPageBitmapPaths = new ArrayList<String>();
	/**
	 * Zero-based page index from the "load_file_page_index" extra. startDownloadPdf fetches page
	 * index+1 first, because the page files are numbered from 1.
	 */
	private int mInitCurrentPageindex;
	/**
	 * The value "homework" makes leaving the view broadcast "close_activity" before the activity
	 * finishes.
	 */
	private String mFrom = "";
	/**
	 * Page number to page id. Filled each time a current page id is worked out, read first by
	 * getCurrentPageId, searched in reverse by getPageIndex, and handed to PictrueUpload.
	 */
	private HashMap<Long, Integer> pageMap = new HashMap<Long, Integer>();
	/**
	 * Id of the page last made current; it is sent with page-change and whiteboard-insert
	 * commands.
	 */
	protected int mCurrentPageId = 0;
	/**
	 * Set from the "load_pdu_uid" extra; it filters the imported-file query and overrides the user
	 * token in the token check.
	 */
	private String mTeachid = null;

	public PdfRecorderView(Context context) {
		super(context);
		// The activity must implement IRecorderActivity, or this cast throws ClassCastException;
		// the activity supplies the layout id for this view.
		inflate(getActivity(),
				((IRecorderActivity) getActivity()).getLayoutId(this), this);
	}

	public PdfRecorderView(Context context, boolean isPreViewDoc) {
		super(context, isPreViewDoc);
		inflate(getActivity(),
				((IRecorderActivity) getActivity()).getLayoutId(this), this);
	}
	
	public PdfRecorderView(Context context, boolean isPreViewDoc,boolean isBtnShow) {
		super(context, isPreViewDoc,isBtnShow);
		// Stored before inflating so onCreateView can later decide whether to insert a whiteboard
		// automatically.
		this.isBtnShow = isBtnShow;
		inflate(getActivity(),
				((IRecorderActivity) getActivity()).getLayoutId(this), this);
	}

	@Override
	public void onCreateView(IOpenCourseWare listener) {
		initProgressDialog();
		mHandler = new MyHandler();
		mCoursewareIni.setFileParamsNull();
		initScreenSize();		
		Bundle bundle = getIntent().getExtras();
		// The recorder must exist before initImportedFileInfo runs, because that method calls
		// getRecorder().setName.
		mRecorder = new PdfRecorder(getActivity(), "Recorder",this);
		mDocumentInfo = initImportedFileInfo(bundle);

		// A "recordpath" extra overrides the recorder's output path. This works only because the
		// recorder was created just above.
		if (getIntent() != null && getIntent().getStringExtra("recordpath") != null) {
			getRecorder().setRecordPath(getIntent().getStringExtra("recordpath"));
		}
		
		// Keeps the screen on for the whole recording session.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// findViews also loads the imported-file list. That query needs mTeachid, which
		// initImportedFileInfo has already set.
		findViews();
		clearAppTemp();
		initRecordBtnFlicker();

		// -1 marks that no PPT index is currently open.
		MircoGlobalVariables.setCurrOpenPPTIndex(-1);
		mHasClickRecodeBtn = false;
		boolean isSent = true;
		String path = PageInfo.COMMAND_TYPE.wb.name();
		if (mDocumentInfo != null) {
			if (PageInfo.COMMAND_TYPE.wb.name().equals(path)) {
				isSent = false;
			}
			startDownloadPdf(listener, isSent);
		} else {
			if (TextUtils.isEmpty(path)) {
				openEmptyDocument(listener, true);
			} else {
				// With no document, the listener still gets both callbacks, with null arguments.
				// They are posted 100 ms later on the handler rather than called inline.
				if (listener != null) {
					final IOpenCourseWare listenerT = listener;
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listenerT.onOpeningDocument(null);
							listenerT.onOpenedDocument(null,null);
						}
					}, 100);
				}
			}
		}
		
		//如果创建白板对象，自动创建白板
		if(isBtnShow){
			clickInsertWb();
			
		}
	}

	protected void setScaleListen(){
		addScaleListen();
	}
	/**
	 * Also hands the recorder to the visible touch view so its strokes reach the new recorder;
	 * views built later receive it in MyAssistent.getView.
	 */
	public void setRecorder(IRecorder recorder) {
		mRecorder = recorder;
		TouchView tv = getCurrentTouchView();
		if (tv != null)
			tv.setRecorder(recorder);
	}

	private void openEmptyDocument(IOpenCourseWare listener, boolean isSent) {
		// The wrapper forwards callbacks to listener and, once the document is opened, notifies
		// the PDF UI handler as well.
		PdfOpenCourseWare openCourseWare = new PdfOpenCourseWare(listener);
		if (getCommandType() == PageInfo.COMMAND_TYPE.pdf) {
			if (isSent) {
				sendOpenCourse(isSent, openCourseWare);
				sendOpenImportedFile(null, "", isSent);
			}
		}
		openCourseWare.onOpenedDocument(null,null);
	}

	/**
	 * Spinner shown while the first page downloads. It is created once and reused by later
	 * imports.
	 */
	ProgressDialog mprogDlgDialog = null;

	private void startDownloadPdf(final IOpenCourseWare listener,
			final boolean isSent) {
		// Example: with mInitCurrentPageindex 0, the first fetch targets
		// "<mLoadFilePath>pdf_page_1.jpg".
		int index = mInitCurrentPageindex + 1;
		String path = mLoadFilePath + "pdf_page_" + index + ".jpg";
		PageInfo info = new PageInfo(index, PageInfo.PAGE_TYPE.PDF_IMAGE, path, 0, 0);
		// If the dialog cannot be built, it stays null and the show and dismiss steps below skip
		// it.
		try {
			if (mprogDlgDialog == null) {
				mprogDlgDialog = new ProgressDialog(getContext());
				mprogDlgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mprogDlgDialog.setMessage("处理中");
				mprogDlgDialog.setIndeterminate(false);
				mprogDlgDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			mprogDlgDialog = null;
			ManageLog.Exception(e);
		}
		// The show call is posted to the UI thread; the dismissal after the download is posted the
		// same way.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mprogDlgDialog != null)
					mprogDlgDialog.show();
			}
		});

		mBmpLoader.startDownloadPdf(getContext(), mDocumentInfo,
				info, new ImportedLoader.IHttpLoaderListener() {

					@Override
					public void onFinish(PageInfo info) {
						PdfOpenCourseWare openCourseWare = new PdfOpenCourseWare(
								listener);
						// On success, the document-opened callback comes later from the
						// assistant's loaded listener; only on failure is it called directly
						// below.
						boolean ret = insertPdfFileToCurrent(mDocumentInfo,
								openCourseWare);

						// Marks that imported media is now present in the view.
						mImportedMedia = true;
						if (getCommandType() == PageInfo.COMMAND_TYPE.pdf) {
							if (isSent) {
								sendOpenCourse(isSent, openCourseWare);
								sendOpenImportedFile(mDocumentInfo,
										mLoadFilePath, isSent);
							}
						}
						if (!ret)
							openCourseWare.onOpenedDocument(info,null);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mprogDlgDialog != null
										&& mprogDlgDialog.isShowing()) {
									mprogDlgDialog.dismiss();
								}
							}
						});
					}
				});
	}

	@Override
	public void sendOpenImportedFile(ImportedFileInfo info, String path,
			boolean isSent) {
		// Before sending anything, the current page's id is worked out and cached in pageMap.
		// Whiteboard pages, whose path is empty, are skipped.
		final int insertStart = mSwitcher.getCurrentIndex();
		if (insertStart >= 0 && insertStart < mPageList.size()) {
			PageInfo pageInfo = mPageList.get(insertStart);
			if (!TextUtils.isEmpty(pageInfo.getPath())) {
				mCurrentPageId = getCurrentPageId(pageInfo);
				pageMap.put(pageInfo.getPageNo(), mCurrentPageId);
			}
		}

		// Only when isSent. Outside preview it sends either the file content (with info) or a bare
		// open command (without), then a direction-2 page command carrying the current page id.
		// mIsOpenDocument is set even in preview.
		if (isSent) {
			if (!mIsPreView) {
				if (info != null) {
					if (!mIsPreView) {
						BaseMircoConnHandler.getInstance().sendPptContent(
								getCommandType().name(), info, "",
								MircoGlobalVariables.getUserToken(), 1, 0);
					}
				} else {
					if (!mIsPreView) {
						BaseMircoConnHandler.getInstance().sendOpenContent(
								getCommandType().name(), "",
								MircoGlobalVariables.getUserToken(), "", 0);
					}
				}
			}

			mIsOpenDocument = true;
			if (!mIsPreView) {
				BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(2,
						getCommandType().name(), mCurrentPageId, 0, "");
			}
		}
	}

	@Override
	protected void initProgressDialog() {
		super.initProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Boolean retValue = false;
		if (data == null) {
			return;
		}
		// The request code is read from an extra, not from the requestCode argument. 19 means
		// images were picked: a batch goes to handler code 57 and a single image to code 51.
		int request_Code = data.getIntExtra("requestCode", -1);
		// 选择图片返回
		if (request_Code == 19) {
			retValue = true;
			boolean isBatchInsertImage = data.getBooleanExtra(
					"isBatchInsertImage", false);
			if (isBatchInsertImage) {
				Utils.sendMessage(mHandler,
						57,
						52,
						parseImgFormNetPckList(data));
			} else {
				Utils.sendMessage(mHandler,
						51,
						52,
						parseImgFormNetPck(data));
			}
		} else if (request_Code == 20) {
			retValue = false;
		}
		// Resetting the extra to -1 keeps the same result from being handled again.
		data.putExtra("requestCode", -1);
	}

	@Override
	public void onResumeView() {
		// Repeats the image-result check on the activity's own intent, then resets the code so
		// later resumes do not insert the same images again.
		Intent data = getIntent();
		Boolean retValue = false;
		if (data != null) {
			int request_Code = data.getIntExtra("requestCode", -1);
			// 选择图片返回
			if (request_Code == 19) {
				retValue = true;
				boolean isBatchInsertImage = data.getBooleanExtra(
						"isBatchInsertImage", false);
				if (isBatchInsertImage) {
					Utils.sendMessage(
							mHandler,
							57,
							52,
							parseImgFormNetPckList(data));
				} else {
					Utils.sendMessage(mHandler,
							51,
							52,
							parseImgFormNetPck(data));
				}
			} else if (request_Code == 20) {
				retValue = false;
			}
			data.putExtra("requestCode", -1);
		}
		// The wake lock is taken again on every resume.
		Utils.acquirWakeLock(getActivity());
		// A pending return to recording is dropped unless recording is paused.
		if (!isRecordPause()) {
			mIsReturnToRecord = false;
		}
	}

	@Override
	public void onPauseView() {
		super.onPauseView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onMcvBack() {
		// While recording is not stopped, a save dialog is shown and the activity stays open.
		// Otherwise homework sessions broadcast "close_activity" before finishing.
		if (getRecorder() != null) {
			if (!isRecordStop()) {
				showSaveBackDialog();
				return;
			} else {
				if (StringUtils.isEqual("homework", mFrom)) {
					AppModule.instace().broadcast(getActivity(),
							8192, "close_activity");
				}
				
				getActivity().finish();
			}
		} else {
			if (StringUtils.isEqual("homework", mFrom)) {
				AppModule.instace().broadcast(getActivity(),
						8192, "close_activity");
			}
			getActivity().finish();
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		// Playback is hidden in this view. The switcher reports its data changes back to this
		// view.
		mPlayBtn = findViewById(R.id.playback_btn);
		mPlayBtn.setVisibility(View.GONE);
		mSwitcher.setDataChangeListener(this);
		getImportedFileList();
	}

	@Override
	public void importDocFail() {

	}

	@Override
	public void clickImport(ImportedFileInfo info, boolean isSent,
			IOpenCourseWare listener) {
		// Loader state and the page list are both cleared first, so the imported document replaces
		// every existing page.
		mBmpLoader.clear();
		mPageList.clear();
		if (info != null) {
			mPageCount = info.getmPageCount();

			// Each imported file is also appended to the list of materials used.
			mMaterialUsedList.add(info);
			ManageLog.Action("准备加载素材 在方法clickImport中："+info.getmName());
			mDocumentInfo = info;
			Bundle bundle = getIntent().getExtras();
			mBmpLoader.changeImportedFile(bundle, info);
			mLoadFilePath = mBmpLoader.getLoadFilePath();
			// A document imported without sending switches the loader to HTTP download.
			if (!isSent) {
				mBmpLoader.setHttpDownload(true);
			}
			startDownloadPdf(listener, isSent);
			setWhiteBg();
			// If recording was paused, it resumes after the import with isClear true.
			if (getRecorder() != null && isRecordPause()) {
				returnToRecord(true, null);
			}
		}else {
			ManageLog.Action("在PdfRecorder中导入素材出错，info=null");

		}
	}

	@Override
	protected void clearAppTemp() {
		super.clearAppTemp();
	}

	@Override
	public void switchCurrentRecord() {
		// Does nothing without pages or while not recording.
		if (mPageList.size() == 0)
			return;

		if (isRecording()) {
			int currentPage = mSwitcher.getCurrentIndex();
			String pagePath = null;
			boolean bWhiteboard = false;
			if (mPageList != null && mPageList.size() > 0) {
				pagePath = mPageList.get(currentPage).mPath;
				bWhiteboard = mPageList.get(currentPage).mPageType
						.equals(PageInfo.PAGE_TYPE.WHITEBOARD);
			}

			// Any page that is not a whiteboard is reported to the recorder as PDF_IMAGE,
			// including IMAGE pages.
			getRecorder().switchCurrentRecord(
					mPageList.get(currentPage),
					null,
					pagePath,
					bWhiteboard ? PageInfo.PAGE_TYPE.WHITEBOARD : PageInfo.PAGE_TYPE.PDF_IMAGE,
					0);
			getCurrentTouchView().sendZoom(true, false);
		}
	}

	/**
	 * Starts or resumes recording from the page the recorder's own view shows. It returns false
	 * only when that page list is empty, and true even if nothing was started.
	 */
	protected boolean recorderRecord(boolean isClear, String recName) {

		ArrayList<PageInfo> l = ((Recorder) getRecorder()).getRecordView()
				.getmPageList();
		if (l.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_no_pageinfo,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// In draw mode 0 the curve button is shown pressed and the laser button normal.
		if (mDrawMode == 0) {
			mCurveBtn.setBackgroundResource(R.color.button_press_color);
			mLaserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
		}

		if (getRecorder() != null && (!isRecording())) {
			int currentPage = ((Recorder) getRecorder()).getRecordView()
					.getSwitcher().getCurrentIndex();
			String pagePath = null;
			boolean bWhiteboard = false;
			if (l != null && l.size() > 0) {
				pagePath = l.get(currentPage).mPath;
				bWhiteboard = l.get(currentPage).mPageType
						.equals(PageInfo.PAGE_TYPE.WHITEBOARD);
			}

			// A stopped recorder starts fresh: pages may be cleared, recording begins at the
			// current page, and remote peers are told to clear their page data.
			if (isRecordStop()) {
				if (isClear)
					clearAllPage(true);

				getRecorder().record(l.get(currentPage), null, pagePath,
						l.get(currentPage).mPageType, 0, recName);
				getCurrentTouchView().sendZoom(true, false);
				if (!mIsPreView) {
					BaseMircoConnHandler.getInstance().sendClearPageDatasCommand(
							getCommandType().name());
				}
			} else {
				// When paused, recording resumes. samePage can be true only for a whiteboard page
				// equal to the entry at PageInfo.PdfCurrentPage.
				boolean samePage = false;
				if (bWhiteboard) {
					samePage = l.get(currentPage).equals(
							l.get(PageInfo.PdfCurrentPage));
				}
				getRecorder().resume(l.get(currentPage), pagePath,
						l.get(currentPage).mPageType, samePage);
			}
			// The controls switch to recording mode only if recording actually started.
			if (isRecording()) {
				mStopBtn.setVisibility(View.VISIBLE);
				mPauseBtn.setVisibility(View.VISIBLE);
				mRecBtn.setVisibility(View.GONE);
				mBack_btn.setVisibility(View.GONE);
				mRecordProxy.setPauseRecordUI(false, 2);
			}

		}

		return true;
	}

	private boolean returnToRecord(boolean isClear, String recName) {

		// A toast is shown when the record button was clicked earlier; the pending-return flag is
		// cleared whatever the result.
		if (mHasClickRecodeBtn) {
			Toast.makeText(getActivity(), R.string.toast_record,
					Toast.LENGTH_SHORT).show();
		}

		boolean ret = recorderRecord(isClear, recName);

		mIsReturnToRecord = false;

		return ret;
	}

	private boolean insertPdfFileToCurrent(final ImportedFileInfo info,
			final IOpenCourseWare listener) {
		boolean ret = false;

		// New pages go after the current page. With an empty list they go at the current index
		// instead.
		int position = mSwitcher.getCurrentIndex();
		if (mPageList.size() > 0)
			position += 1;

		// If the current page is a whiteboard, its name is saved before the switcher is rebuilt.
		if (position > 0) {
			int page = mSwitcher.getCurrentIndex();
			if (page >= 0 && page < mPageList.size()) {
				PageInfo pageInfo = mPageList.get(page);
				if (pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
					saveWhiteBoardName(page);
				}
			}
		}

		// The switcher opens at the requested page. If that index is 0 and pages already exist, it
		// opens at the old list size instead. Example: 3 pages with page 2 current gives
		// insert_start 3, the first new page.
		int insert_start = mInitCurrentPageindex;
		if (mInitCurrentPageindex == 0 && mPageList.size() > 0) {
			insert_start = mPageList.size();
		}

		if (mLoadFilePath == null) {
			return ret;
		}

		String path = mLoadFilePath;

		File file = new File(path);
		File[] pages = null;
		if (file.exists()) {
			pages = null;
			mThumbnailImg = mLoadFilePath + "thumbnail.jpg";

			// Only JPEG files whose name contains "pdf_page_" count as page images, compared in
			// lowercase.
			pages = file.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.getName().toLowerCase(Locale.getDefault())
							.endsWith(".jpg")
							&& file.getName()
									.toLowerCase(Locale.getDefault())
									.contains("pdf_page_");
				}
			});

			if (pages != null) {

				// The page count only grows to match the files found. Example: mPageCount 10 with
				// 1 file gives 10 pages, pdf_page_1 to pdf_page_10, and each is fetched when
				// shown.
				if (mPageCount < pages.length) {

					mPageCount = pages.length;
				}

				int n = mPageCount;
				for (int i = 1; i <= n; i++) {

					String pagePath = mLoadFilePath + "pdf_page_" + i + ".jpg";
					PageInfo page_data = new PageInfo(getNextPageNo(),
							PageInfo.PAGE_TYPE.PDF_IMAGE, pagePath, mBoardWidth,
							mBoardHeight);
					addPageById(position, page_data);
					position++;
				}
				MyAssistent assistent = new MyAssistent(getAsyncLoadPage());
				// The one-shot loaded listener tells the caller the document is open once the
				// first page has loaded.
				assistent.setLoadedListener(new ImportedLoader.IHttpLoaderListener() {
					@Override
					public void onFinish(PageInfo pageInfo) {
						if (listener != null) {
							listener.onOpenedDocument(pageInfo, info);
						}
					}
				});
				mSwitcher.setAssistant(assistent, insert_start);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Builds the listener that runs after a page loads. While recording, it moves the recorder to
	 * the current page, picking the whiteboard or PDF call by the loaded page's type. A pending
	 * return to recording is then resumed if recording is paused.
	 */
	public ImportedLoader.IHttpLoaderListener getAsyncLoadPage() {
		ImportedLoader.IHttpLoaderListener listener = null;
		{
			listener = new ImportedLoader.IHttpLoaderListener() {

				@Override
				public void onFinish(PageInfo info) {
					if (getRecorder() != null) {
						if (isRecording()) {
							final int currentPage = mSwitcher.getCurrentIndex();
							String pagePath = mPageList.get(currentPage).mPath;

							if (info.getPageType() == PageInfo.PAGE_TYPE.WHITEBOARD) {
								getRecorder().turnToWhiteboard(
										mPageList.get(currentPage), null, 0);
							} else {
								getRecorder().turnToPdfPage(
										mPageList.get(currentPage), pagePath, 0);
							}
						}
					}
					if (mIsReturnToRecord && isRecordPause()) {
						returnToRecord(true, null);
					}
				}
			};
		}
		return listener;
	}

	/**
	 * Replaces the loaded listener on the current assistant. The cast throws ClassCastException if
	 * the assistant is not a MyAssistent.
	 */
	public void asyncLoadPage() {
		ImportedLoader.IHttpLoaderListener listener = getAsyncLoadPage();
		((MyAssistent) mSwitcher.getAssistent()).setLoadedListener(listener);
	}

	public PageInfo insertMediaPageToCurrent(PageInfo.PAGE_TYPE pt, String path_ori,
			int pageIndex) {
		ManageLog.A("PdfRecorderView", "insertImagePageToCurrent "+path_ori);
		setWhiteBg();
		clearBitmaps();

		// The current page is saved first if it is a whiteboard, so its name survives the rebuild.
		int index = -1;
		index = mSwitcher.getCurrentIndex();
		if (index >= 0 && mPageList.size() > 0) {
			int page = mSwitcher.getCurrentIndex();
			PageInfo pageInfo = mPageList.get(page);
			if (pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
				saveWhiteBoardName(page);
			}
		}

		String path = path_ori;
		inSertWBToThumbnail(getCurrentPageIndex() + 1, path);
		// pageIndex -1 takes a fresh page number; any other value is adopted as the next page
		// number.
		if (pageIndex == -1) {
			pageIndex = getNextPageNo();
		} else {
			setNextPageNo(pageIndex);
		}
		PageInfo info = new PageInfo(pageIndex, pt, path, mBoardWidth,
				mBoardHeight);

		// The page is added by the current index and the switcher then opens at index+1. Example:
		// current index 2 shows the new page at 3.
		addPageById(index, info);
		MyAssistent assistent = new MyAssistent(getAsyncLoadPage());
		mSwitcher.setAssistant(assistent, index + 1);
		mCurrentPageId = getCurrentPageId(info);
		pageMap.put(info.getPageNo(), mCurrentPageId);
		ManageLog.A("pdf", "insertMediaPageToCurrent, index: "+pageIndex+", path_ori: "+path_ori+", path: "+path);
		return info;
	}

	public void replaceMediaPageToCurrent(PageInfo.PAGE_TYPE pt, String path_ori,
			int pageIndex) {
		// pageIndex is a page id, which getPageIndex maps to a list position; an unknown id leaves
		// everything unchanged.
		int index = getPageIndex(pageIndex);
		if (index == -1)
			return;
		PageInfo info = getPageInfo(index);
		if (info != null) {
			setWhiteBg();
			clearBitmaps();
			// The page keeps its slot and number; only its image path changes, and the switcher
			// reloads at the same position.
			String path = Utils.getConvertImg(path_ori, 100);
			info.setPath(path);
			MyAssistent assistent = new MyAssistent(getAsyncLoadPage());
			mSwitcher.setAssistant(assistent, index);
			ManageLog.A("pdf", "replaceMediaPageToCurrent, index: "+pageIndex+", path: "+path_ori);
		}
	}
	
	@Override
	public int getPageIndex(int index){
		Set<Long> keys = pageMap.keySet();
		for (long no : keys) {
			if(pageMap.get(no)==index)
				return super.getPageIndex((int)no);
		}
		
		int no = PageInfo.getPageNo(index);
		return super.getPageIndex(no);
	}

	public PageInfo insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE pt,
			String path_ori, boolean isOriImg) {
		PageInfo info = insertMediaPageToCurrent(pt, path_ori, -1);
		if (info == null) {
			ToastUtil.showShort(getActivity(), "图片不存在");
		} else {
			PictrueUpload upload = new PictrueUpload(getContext());
			// Uses current index minus 1, the slot of the page just inserted, since the switcher
			// has already moved past it.
			upload.insertPicturePdf(getCommandType(), mSwitcher.getCurrentIndex() - 1, info,
					info.getPath(), isOriImg, pageMap);
			if (mSeekChanged != null) {
				mSeekChanged.PDFInsert();
			}
		}

		return info;
	}

	@Override
	public PageInfo insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE pt, String path) {
		return insertUploadMediaPageToCurrent(pt, path, false);
	}

	/**
	 * Inserts a whiteboard after the current page. Remote calls adopt pageIndex, and if that page
	 * already exists they only switch to it. Local calls take a fresh number, show a toast and,
	 * outside preview, send the insert command.
	 */
	public void insertWhiteboardToCurrent(boolean remote, int pageIndex, int w,
			int h) {
		PageInfo info = null;

		// Until the board size is known, the switcher's size is used.
		if (mBoardWidth <= 0 || mBoardHeight <= 0) {
			mBoardWidth = mSwitcher.getWidth();
			mBoardHeight = mSwitcher.getHeight();
		}

		// A zero width or height falls back to the board size, and the chosen size is then set on
		// the page.
		if (w == 0 || h == 0) {
			w = mBoardWidth;
			h = mBoardHeight;
		}

		clearBitmaps();
		int index = 0;
		if (mSwitcher != null) {
			index = mSwitcher.getCurrentIndex();
		}
		if (index >= 0 && mPageList.size() > 0) {
			int page = mSwitcher.getCurrentIndex();
			PageInfo pageInfo = mPageList.get(page);
			if (pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
				saveWhiteBoardName(page);
			}
		}
		if(!remote){
			pageIndex = getNextPageNo();
		}else{
			setNextPageNo(pageIndex);
			info = getPageInfo(getPageIndex(pageIndex));
		}
		int target = index + 1;
		if (info == null) {
			// A new whiteboard gets a blank thumbnail at the next position.
			inSertWBToThumbnail(getCurrentPageIndex() + 1, null);
			info = new PageInfo(pageIndex, PageInfo.PAGE_TYPE.WHITEBOARD, null, mBoardWidth,
					mBoardHeight);
			addPageById(index, info);
		} else {
			target = getPageIndex(pageIndex);
		}
		info.setBoardSize(w, h);
		MyAssistent assistent = new MyAssistent(getAsyncLoadPage());
		mSwitcher.setAssistant(assistent, target);
		mCurrentPageId = getCurrentPageId(info);
		pageMap.put(info.getPageNo(), mCurrentPageId);

		if (!remote) {
			Toast.makeText(getActivity(), R.string.toast_add_whiteboard,
					Toast.LENGTH_SHORT).show();
			if (!mIsPreView) {
				BaseMircoConnHandler.getInstance().sendInsertWhiteboardContent(
						getCommandType().name(),
						mSwitcher.getCurrentIndex() - 1, mCurrentPageId,
						getWidth(), getHeight());
			}
		}

		if (mSeekChanged != null)
			mSeekChanged.PDFInsert();
	}

	@Override
	public void inSertWBToThumbnail(int currentPageIndex, String path) {
		// The blank image file is named by the current page index, not the currentPageIndex
		// argument. Example: current index 4 writes "<temp>4.jpg".
		String strPathTemp = Utils.getTempFolder(getContext())
				+ getCurrentPageIndex() + ".jpg";
		if (path == null) {
			File file = new File(Utils.getTempFolder(getContext()));
			if (!file.exists()) {
				file.mkdirs();
			}
			Bitmap bmpBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.white_blank_image);
			BitmapUtils.saveFile(bmpBitmap, strPathTemp);
		} else {
			strPathTemp = path;
		}

		((IRecorderActivity) getContext()).onInsertWhiteboard(currentPageIndex,
				strPathTemp);
	}

	/**
	 * Updates the board size only when it differs, then redraws the current touch view at the new
	 * size.
	 */
	public void replaceWhiteboardSize(int pageIndex, int w, int h) {
		setNextPageNo(pageIndex);
		PageInfo info = getPageInfo(getPageIndex(pageIndex));
		if (info != null && (info.getBoardWidth() != w || info.getBoardHeight() != h)) {
			if (mBoardWidth <= 0 || mBoardHeight <= 0) {
				mBoardWidth = mSwitcher.getWidth();
				mBoardHeight = mSwitcher.getHeight();
			}

			info.setBoardSize(w, h);
			PdfTouchView tv = (PdfTouchView) getCurrentTouchView();
			if (tv != null)
				tv.setImageBitmapWidthAndHeight(info, mBoardWidth, mBoardHeight,
						false);
		}
	}

	/**
	 * direction 1 goes to the previous page and 2 to the next.
	 */
	private void pageSwitch(final int direction) {
		if (mPageList == null || mPageList.size() == 0)
			return;

		final int page = mSwitcher.getCurrentIndex();
		// Going next from the last page in whiteboard mode appends a new whiteboard, outside
		// preview, instead of turning.
		if (page == mPageList.size() - 1 && direction == 2 && isWhiteBoard) {
			if (!mIsPreView) {
				clickInsertWb();
			}

		} else {
			PageInfo pageInfo = mPageList.get(page);
			if (pageInfo.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
				saveWhiteBoardName(page);
			}
			if (mSwitcher.getAssistent() instanceof MyAssistent) {
				// The one-shot listener sends the page change only after the target page has
				// loaded. It replaces any listener still pending on the assistant.
				ImportedLoader.IHttpLoaderListener listener = new ImportedLoader.IHttpLoaderListener() {
					@Override
					public void onFinish(PageInfo info) {
						final int page = mSwitcher.getCurrentIndex();
						PageInfo pageInfo = mPageList.get(page);
						sendPageChange(pageInfo, direction, false);
					}
				};
				((MyAssistent) mSwitcher.getAssistent())
						.setLoadedListener(listener);
			}

			// 1: 上一页, 2: 下一页
			if (direction == 1) {
				mSwitcher.switchToPrevious(null);
			} else if (direction == 2) {
				mSwitcher.switchToNext(null);
			}
		}
	}

	/**
	 * The recorder is informed only while recording. The page id is always cached, and remote
	 * changes are not sent back out.
	 */
	public void sendPageChange(PageInfo pageInfo, int direction, boolean isRemote){
		if (getRecorder() != null && isRecording()) {
			if (pageInfo.mPageType != PageInfo.PAGE_TYPE.WHITEBOARD) {
				getRecorder().turnToPdfPage(pageInfo, pageInfo.mPath, direction);
			} else {
				getRecorder().turnToWhiteboard(pageInfo, pageInfo.mPath, direction);
			}
		}

		mCurrentPageId = getCurrentPageId(pageInfo);
		pageMap.put(pageInfo.getPageNo(), mCurrentPageId);

		if (!isRemote && !mIsPreView) {
			BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(
					direction, getCommandType().name(), mCurrentPageId, 0, "");
		}
	}
	
	/**
	 * A cached id wins. Otherwise PDF_IMAGE pages use Utils.getPdfPageId on the file name minus
	 * one. A negative result, or any other page type, falls back to the page number.
	 */
	public int getCurrentPageId(PageInfo pageInfo) {
		long pageNo = pageInfo.getPageNo();
		PageInfo.PAGE_TYPE pageType = pageInfo.getPageType();
		int pageId = -1;
		if(pageMap.containsKey(pageNo)){
			pageId = pageMap.get(pageNo);
		}else{
			if (pageType.equals(PageInfo.PAGE_TYPE.PDF_IMAGE))
				pageId = Utils.getPdfPageId(new File(pageInfo.getPath()).getName()) - 1;
			if (pageId < 0) {
				pageId = (int) pageInfo.getPageNo();
			}
		}
		return pageId;
	}

	@Override
	public Bitmap creatThumbnailBitmap() {
		Bitmap newbmp = null;
		try {
			if (mPageList == null || mPageList.size() != 0) {
				int currentIndex = mSwitcher.getCurrentIndex();
				PageInfo pageInfo = mPageList.get(currentIndex);
				PaintView pv = getCurrentTouchView().getPaintView();
				newbmp = getViewCacheBitmap(pv);
				if (pageInfo.mPath != null) {
					Bitmap oldBmp = mBmpLoader.releaseBitmap(currentIndex);
					if (oldBmp == null && new File(pageInfo.mPath).exists()) {
						oldBmp = Utils.loadBitmap(pageInfo.mPath, mScreenWidth, 0, 0);
					}
					if (oldBmp != null) {
						newbmp = Utils.combineBitmap(oldBmp, newbmp);
						oldBmp.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newbmp;
	}

	@Override
	public IRecorder getRecorder() {
		return mRecorder;
	}

	@Override
	public int getCurrentPageId() {
		return mCurrentPageId;
	}

	@Override
	public int getCurrentPageIndex() {
		return mSwitcher.getCurrentIndex();
	}

	@Override
	public WBPathBuffer getWBPathBuffer() {
		// Per-page stroke storage shared by all pages; getView saves and restores paths through
		// it.
		return WBPathBuffer.instancePdf();
	}

	@Override
	public void clickInsertWb() {
		Utils.outLog(TAG, "mBoardBtn click");
		if (mDrawMode == 0) {
			mCurveBtn.setBackgroundResource(R.color.button_press_color);
			mLaserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
		}
		// A local insert, sized to this view.
		insertWhiteboardToCurrent(false, 0, getWidth(), getHeight());
	}

	@Override
	public void clickPrev() {
		if (mSwitcher != null) {
			pageSwitch(1);
		}
	}

	@Override
	public void clickNext() {
		if (mSwitcher != null) {
			pageSwitch(2);
		}
	}

	@Override
	public void clickRecord(boolean isClear, String recName) {
		if (returnToRecord(isClear, recName)) {
			mHasClickRecodeBtn = true;
		}
	}

	/**
	 * Handles UI messages on the main looper. Every message is first forwarded to the record
	 * proxy, and nothing runs once the activity is finishing.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity().isFinishing()) {
				return;
			}

			getRecordProxy().handleMessage(msg);

			switch (msg.what) {
			case 17: // 翻页
				// arg1 is the direction passed to pageSwitch.
				final int direction = msg.arg1;
				pageSwitch(direction);

				break;
			case 21: // 返回指定页
				mProgressDialog.cancel();
				backToPage(msg.arg1);
				break;

			case 51: // 导入网络图片
				mProgressDialog.show();
				mProgressDialog.setProgress(0);
				ImgFromNetPackage value = (ImgFromNetPackage) msg.obj;
				asynInsertImgFromNet(value.getUrl(), value.getRotate(),
						value.getResultData());
				break;

			case 57: // 批量导入网络图片
				mProgressDialog.show();
				mProgressDialog.setProgress(0);
				@SuppressWarnings("unchecked")
				ArrayList<ImgFromNetPackage> valueList = (ArrayList<ImgFromNetPackage>) msg.obj;
				asynBatchInsertImgFromNet(valueList);

				break;
			case 14: // 插入文件
				// arg1 selects the page type and obj holds the file URI.
				String uri = (String) msg.obj;
				insertUploadMediaPageToCurrent(RecorderView.getPageType(msg.arg1), uri);
				break;
			case 15: // 获取图片失败
				mProgressDialog.cancel();
				Toast.makeText(getActivity(), "获取图片失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;

			case 16: // 更新进度
				int progress = msg.arg1;
				mProgressDialog.setProgress(progress);
				break;

			case 50: // 插入图片页
				String path = (String) msg.obj;
				final int _pt = msg.arg1;
				// arg2 == 1 marks the original image, which is passed on to the upload.
				boolean isOri = msg.arg2 == 1;
				insertUploadMediaPageToCurrent(RecorderView.getPageType(_pt),
						path, isOri);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads the document extras. The loader resolves the file and its load folder, and the
	 * recorder is named after the file. A missing MD5 is computed from the folder's zip file, and
	 * without extras the thumbnail path is empty and null is returned.
	 */
	private ImportedFileInfo initImportedFileInfo(Bundle bundle) {
		ImportedFileInfo info = null;
		if (bundle != null) {
			mTeachid = bundle.getString("load_pdu_uid");
			mPageCount = bundle.getInt("load_file_pages");
			mInitCurrentPageindex = bundle.getInt("load_file_page_index");

			info = mBmpLoader.getImportedFile(bundle);
			mLoadFilePath = mBmpLoader.getLoadFilePath();
			mThumbnailImg = mLoadFilePath + "thumbnail.jpg";
			getRecorder().setName(mBmpLoader.getImportedName());
			if (info != null) {
				initCourseware(info);
				if (TextUtils.isEmpty(info.getmMd5())) {
					info.setmMd5(getZipMd5(mLoadFilePath));
				}
			}
		} else {
			mThumbnailImg = "";
		}

		return info;
	}

	/**
	 * Returns the MD5 of the first .zip file that listFiles returns, whose order is not defined.
	 * It returns "" when there is none or the path is not a directory.
	 */
	private String getZipMd5(String path) {
		File file = new File(path);
		File[] listFiles = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase(Locale.getDefault()).endsWith(".zip");
			}
		});

		if (listFiles == null || listFiles.length == 0)
			return "";
		return Utils.getFileMD5String(listFiles[0].getAbsolutePath());
	}

	public void setFrom(String from) {
		mFrom = from;
	};

	public String getFrom() {
		return mFrom;
	};

	/**
	 * Sets up homework recording over ready-made images, with the record path and name taken from
	 * loadFilePath. An empty list builds no pages.
	 */
	public void defaultRecordFrom(String loadFilePath, List<String> lst) {
		mAllPageBitmapPaths.clear();
		mAllPageBitmapPaths.addAll(lst);
		mFrom = "homework";
		getRecorder().setRecordPath(loadFilePath);
		String pdfName = Utils.getFileNameByPath(loadFilePath);
		getRecorder().setName(pdfName);

		if (mAllPageBitmapPaths.size() > 0) {
			defaultRecordAction();
		}
	}

	private void defaultRecordAction() {
		setWhiteBg();
		clearBitmaps();
		// The page list is cleared before the empty check, so an empty path list leaves no pages.
		mPageList.clear();

		if (mAllPageBitmapPaths == null || mAllPageBitmapPaths.size() == 0) {
			return;
		}

		if (mBoardWidth <= 0 || mBoardHeight <= 0) {
			mBoardWidth = mSwitcher.getWidth();
			mBoardHeight = mSwitcher.getHeight();
		}

		for (int i = 0; i < mAllPageBitmapPaths.size(); i++) {
			PageInfo info = new PageInfo(getNextPageNo(), PageInfo.PAGE_TYPE.IMAGE,
					mAllPageBitmapPaths.get(i), mBoardWidth, mBoardHeight);
			// Each image is appended with -1 in list order, and the switcher then opens at the
			// first page.
			addPageById(-1, info);
		}
		MyAssistent assistent = new MyAssistent(getAsyncLoadPage());
		mSwitcher.setAssistant(assistent, 0);
	}

	private void getImportedFileList() {
		Cursor cursor = McvDaoManager.getMcvDao().getAllRecordsFromTable(
				"ImportedFiles", mTeachid);
		// A null cursor leaves the list untouched.
		if (cursor == null) {
			return;
		}
		if (cursor.getCount() > 0) {
			if (mImportedList != null) {
				mImportedList.clear();
			} else {
				mImportedList = new ArrayList<ImportedFileInfo>();
			}

			// Each row's file is checked on disk; a row whose file is missing is deleted from the
			// table.
			do {
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				int pageCount = cursor.getInt(cursor
						.getColumnIndex("page"));
				long lastModifiedTime = cursor.getLong(cursor
						.getColumnIndex("view_time"));
				int pageType = cursor.getInt(cursor
						.getColumnIndex("reserved_integer_1"));
				String raw = cursor.getString(cursor
						.getColumnIndex("reserved_text_1"));

				// 检查文件是否存在
				if (new File(Utils.getImportedUserPath(name, mTeachid)).exists()) {
					ImportedFileInfo info = new ImportedFileInfo(name, 0,
							pageCount, lastModifiedTime, pageType, raw);
					// mTeachid takes precedence over the user token, and a null token becomes "".
					String token = MircoGlobalVariables.getUserToken();
					if (mTeachid != null) {
						token = mTeachid;
					}
					if (token == null) {
						token = "";
					}

					try {
						ImportedFileInfo fileInfo = ImportedFileManager
								.parseImportedFile(
										Utils.getImportedUserPath(name, mTeachid),
										false, mTeachid);
						if (!(token.equalsIgnoreCase(fileInfo.getmToken()))) {
							// A continue inside the do-while still moves the cursor on. Files with
							// another token, or page type 5, are skipped.
							continue;
						}

						if (fileInfo.getmPageType() == 5) {
							continue;
						}
						// The entry added is built from the table columns, not from the parsed
						// file.
						mImportedList.add(info);
					} catch (Exception e) {
						e.printStackTrace();
						ManageLog.Exception(e);
					}
				} else {
					// 删除数据库记录
					McvDaoManager.getMcvDao().deleteRecordByKey(
							"ImportedFiles", name);
				}
			} while (cursor.moveToNext());
			// Sorted by ImportedFileInfo's natural order.
			Collections.sort(mImportedList);
		}
		ManageLog.Action("在pdfRecorderView 中getImportedFileList 关闭游标");
		cursor.close();
	}

	/**
	 * Adapter giving the switcher one PdfTouchView per page. mListener is one-shot, and
	 * mLoadPageConut counts decode retries.
	 */
	private class MyAssistent extends SlideSwitcher.BaseAssistent {
		private ImportedLoader.IHttpLoaderListener mListener = null;
		private int mLoadPageConut = 0;

		public MyAssistent(ImportedLoader.IHttpLoaderListener listener) {
			mListener = listener;
		}

		public void setLoadedListener(ImportedLoader.IHttpLoaderListener listener) {
			mListener = listener;
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView) {
			PdfTouchView tv = (PdfTouchView) convertView;
			if (tv == null) {
				tv = new PdfTouchView(getActivity(), PdfRecorderView.this);
			}

			// 保存当前页的手写路径，并恢复目标页的手写路径
			TouchView current = getCurrentTouchView();
			if (current != null) {
				PageInfo pageInfo = mPageList.get(current.getPagePosition());
				PageInfo curPageInfo = current.getPageInfo();
				if (pageInfo != null && curPageInfo != null
						&& pageInfo.getPageNo() == curPageInfo.getPageNo()) {
					getWBPathBuffer().recordWBPath((int) pageInfo.getPageNo(),
							pageInfo, current);
				}
			}
			tv.setShareManager(mShareManager);
			tv.setDrawMode(mDrawMode);
			tv.setRecorder(getRecorder());
			tv.setLineColor(mPenColor);
			tv.setLineWidth(mPenWidth);
			// The image is cleared first so a reused view does not show the previous page while
			// the new one loads.
			tv.setImageBitmap((Bitmap) null, 1.0f);
			getWBPathBuffer().restorePath((int) mPageList.get(position).getPageNo(), mPageList.get(position), tv);

			loadPdfPageData(tv, position);
			
			// The retry counter is shared by all pages and resets on every new view.
			mLoadPageConut = 0;
			
			tv.setPagePosition(position);
			
			return tv;
		}
		
		/**
		 * Fetches the page, then fills tv. Whiteboards get the board size and background, and
		 * other pages get the decoded bitmap. Listeners then receive the 1-based page number, and
		 * the view reverts only once it has a width.
		 */
		private void loadPdfPageData(final PdfTouchView tv, final int position){
			final PageInfo pageInfo = mPageList.get(position);
			mBmpLoader.startDownloadPdf(getContext(), mDocumentInfo,
					pageInfo, new ImportedLoader.IHttpLoaderListener() {

						@Override
						public void onFinish(final PageInfo info) {
							tv.setPageInfo(pageInfo);
							PageShowData data = mBmpLoader.getBitmap(info,
									position, mScreenWidth);
							if (data.mType
									.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
								tv.setImageBitmapWidthAndHeight(
										pageInfo, mBoardWidth,
										mBoardHeight, false);
								tv.setBackgroundResource(R.drawable.whiteboard_bg);

							} else {
								tv.setImageBitmap(data.mBmp,
										data.mDecodeRatio, false);
								tv.setBackgroundColor(Color.TRANSPARENT);
								
								if(data.mBmp == null){
									ManageLog.A("pdf", "loadPdfPageData, data.mBmp ==null: mLoadPageConut  "+mLoadPageConut);
									try {
										// 图片解码失败时删除文件并重新加载，最多重试3次
										File file = new File(info.getPath());
										// A failed decode deletes the file and loads it again. The
										// counter is checked when each result arrives, so at most
										// 3 retries happen before the failure is logged.
										if (file.exists() && mLoadPageConut < 3) {
											file.delete();
											loadPdfPageData(tv, position);
											mLoadPageConut++;
											// Returning here delays the one-shot listener until
											// the retried load finishes.
											return;
										}
									} catch (Exception e) {
									}
									File fp = new File(info.getPath());
									ManageLog.A("pdf", "loadPdfPageData, index: "+pageInfo.getPageNo()+", path: "+info.getPath()+", size: "+fp.length());
								}
							}
							// Cleared after the first call so later page loads do not fire it
							// again.
							if (mListener != null) {
								mListener.onFinish(info);
								mListener = null;
							}

							if (mSeekChanged != null)
								mSeekChanged.PDFchangePage(position + 1);
							if (mUpdateThumbnailListner != null)
								mUpdateThumbnailListner
										.PDFchangePage(position + 1);
							
							if(tv.getWidth() > 0){
								tv.revertView(false);
							}
						}
					});
		}

	}

	@Override
	public void savePageToPath(String path) {
		Bitmap newbmp = null;
		try {
			if (mPageList == null || mPageList.size() == 0)
				return;

			int currentIndex = mSwitcher.getCurrentIndex();
			PageInfo info = mPageList.get(currentIndex);
			PaintView pv = getCurrentTouchView().getPaintView();
			newbmp = getViewCacheBitmap(pv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != newbmp) {
			BitmapUtils.saveFile(newbmp, path);
		}
	}

	@Override
	public void onChange(SlideSwitcher.BaseAssistent assistent) {

	}

	@Override
	public void activeView() {

	}

	/**
	 * Forwards open callbacks to the wrapped listener, which may be null. After opening, it also
	 * asks the PDF UI handler from ProxyDirector to open this view.
	 */
	class PdfOpenCourseWare implements IOpenCourseWare {
		private IOpenCourseWare mL = null;

		public PdfOpenCourseWare(IOpenCourseWare listener) {
			mL = listener;
		}

		@Override
		public void onOpeningDocument(ImportedFileInfo info) {
			if (mL != null)
				mL.onOpeningDocument(info);
				
			
		}

		@Override
		public void onOpenedDocument(PageInfo info,ImportedFileInfo infof) {
			if (mL != null)
				mL.onOpenedDocument(info,infof);
			if (ProxyDirector.getDirector().getPdfUIHandler() != null) {
				ProxyDirector.getDirector().getPdfUIHandler()
						.openDocument(PdfRecorderView.this);
			}
		}

	}

}
