/*
 * Drives a recording screen over an imported HTML5 courseware document. It shows the pages in a
 * slide switcher of H5TouchView views and forwards page turns, image inserts and whiteboard
 * inserts to the recorder and, unless previewing, to the connection handler. The flow runs from
 * onCreateView through initImportedFileInfo and clickImport, which resets paths, builds a fresh
 * page list in setup and hands MyH5Assistent to the switcher. When the WebView reports it has
 * loaded (handler message 55), onWebViewLoaded grows the page list to the page's real page count.
 * The methods share mPageList, mLoadFilePath, mHtmlImagesDir and the static
 * Utils.TEMP_FOLDER_SAVE_ANIMATION. Work from activity results and background tasks goes through
 * MyHandler.
 */
package com.iflytek.mcv.app.view.recorder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.H5WBPathBuffer;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageShowData;
import com.iflytek.mcv.data.ImgFromNetPackage;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.record.H5Recorder;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.task.CopyFile;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.online.net.BatchUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class H5RecorderView extends RecorderView {
    /**
     * Root folder of the imported document, refreshed from mBmpLoader on each import. setup uses
     * it for the thumbnail path and syncPageSwitch strips it from page paths.
     */
    private String mLoadFilePath = null;
    private IRecorder mRecorder = null;
    /**
     * Maps the absolute path of each copied image to its original source path. putDraftPath writes
     * it and onDraftUploadFinish reads it; both are synchronized on this view.
     */
    private Map<String, String> mTempDraftPaths = new HashMap<String, String>();
    /**
     * Page animation read from the launch extras. It is given to each new H5TouchView as its seek
     * animation and is sent with the opening ppt content.
     */
    private int mCurPageAnimation = 0;
    /**
     * Last page number inside the document's own page count at which an image was inserted.
     * recorderRecord starts a new recording from it when the current view sits on an inserted page
     * past mPageCount.
     */
    private int mPageBeforeInsertImg = 0;
    /**
     * Set by clickImport to the load path plus "html/", the H5 image folder name and a separator.
     * Copied images go here, and clearAppTemp empties it.
     */
    private String mHtmlImagesDir;
    private Context mContext;
    private ImageView mPlay;
    /**
     * One-based start page from the extras, where 0 means no start page. initH5Document subtracts
     * one to get a switcher index, and getinitPath appends it as a gotopage query.
     */
    private int mCurrentPageindex;
    /**
     * Non-cancelable spinner shown while an inserted image is copied into the document folder.
     */
    private ProgressDialog mSpinnerPrgDlg;

    public H5RecorderView(Context context) {
        super(context);
        init(context);
    }

    public H5RecorderView(Context context, boolean isTest) {
        super(context, isTest);
        init(context);
    }

    public H5RecorderView(Context context, boolean isTest, boolean isPlayerModle) {
        super(context, isTest, isPlayerModle);
        init(context);
    }

    private void init(Context context) {
        // mContext must be stored before enableDebug, which reads its application info. The layout
        // id comes from the host activity, so the activity has to implement IRecorderActivity.
        this.mContext = context;
        H5RecorderView.this.enableDebug();
        inflate(getActivity(),
                ((IRecorderActivity) getActivity()).getLayoutId(this), this);
    }

    @SuppressLint("NewApi")
    private void enableDebug() {
        // WebView remote debugging is turned on only on API 19 or later and only for a debuggable
        // build. The setting is static and applies to every WebView in the process.
        if (android.os.Build.VERSION.SDK_INT >= 19
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);

        }

    }

    private synchronized void putDraftPath(String id, String path_ori) {
        // Synchronized so a write cannot interleave with onDraftUploadFinish reading the map's
        // values.
        mTempDraftPaths.put(id, path_ori);
    }

    @Override
    public void onCreateView(IOpenCourseWare listener) {
        // The order here matters. The dialogs and the handler exist before anything can post to
        // them. The recorder is created before initImportedFileInfo, which calls
        // getRecorder().setName. The stroke buffer is cleared before any page view restores paths
        // from it.
        initProgressDialog();

        mHandler = new MyHandler();

        mCoursewareIni.setFileParamsNull();

        this.initScreenSize();
        mRecorder = new H5Recorder(getActivity(), "Recorder", this);

        Bundle extras = getIntent().getExtras();

        mDocumentInfo = this.initImportedFileInfo(extras);

        H5WBPathBuffer.instance().clear();

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.findViews();

        initRecordBtnFlicker();

        mPlay = (ImageView)this.findViewById(R.id.paly);

        // fromWB holds the wb command name, so the negated comparison below is false. The import
        // started from here therefore runs with isSend false and does not broadcast the opening.
        String fromWB = PageInfo.COMMAND_TYPE.wb.name();


        if (mDocumentInfo != null) {
            ManageLog.Action("******H5RecorderView 中 onCreateView 导入素材，info=" + mDocumentInfo.getmName());
            this.clickImport(mDocumentInfo,
                    !PageInfo.COMMAND_TYPE.wb.name().equals(fromWB), listener);
        } else {

            // With no document, the listener still gets both callbacks 100 ms later through the
            // view's handler: opening with the null info, then opened with null arguments.
            if (listener != null) {
                this.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listener.onOpeningDocument(mDocumentInfo);
                        listener.onOpenedDocument(null, null);
                    }

                }, 100);
            }
        }
    }

    public void setRecorder(IRecorder recorder) {
        // Only the current touch view is updated here. Views built later pick up the recorder in
        // MyH5Assistent.getView through getRecorder.
        this.mRecorder = recorder;
        TouchView tv = this.getCurrentTouchView();

        if (null != tv) {
            tv.setRecorder(recorder);
        }
    }


    private void coverScriptJsFiles() {
        //覆盖script.js文件
        String jsUrl = "js/script.js";
        // Copies the bundled asset js/script.js over the script path reported by the loader, so
        // the document runs the app's copy. A failed copy is only logged and the import goes on.
        String jsFile = mBmpLoader.getScriptJsPath();

        boolean result = FileUtils.copyFileFromAssest(mContext, jsUrl, jsFile);

        if (result) {
            ManageLog.Action("覆盖script.js文件成功");
        } else {
            ManageLog.E("h5recorderview", "覆盖script.js文件失败");
        }
    }


    private void coverPlayerJsFiles() {
        //覆盖player.js文件
        String jsUrl = "js/player.js";
        // Same as coverScriptJsFiles, but for js/player.js and the loader's player path.
        String jsFile = mBmpLoader.getPlayerJsPath();

        boolean result = FileUtils.copyFileFromAssest(mContext, jsUrl, jsFile);

        if (result) {
            ManageLog.Action("覆盖player.js文件成功");
        } else {
            ManageLog.E("h5recorderview", "覆盖player.js文件失败");
        }
    }

    /**
     * 初始化导入素材信息
     *
     * @param extras 参数列表
     * @return ImportedFileInfo初始化信息
     */
    private ImportedFileInfo initImportedFileInfo(Bundle extras) {
        // The three counters come from the extras, and Bundle.getInt gives 0 for a missing key.
        // With null extras the info stays null and the thumbnail path is set to empty, so
        // onCreateView takes its no-document branch.
        ImportedFileInfo info = null;
        if (extras != null) {
            mPageCount = extras.getInt("load_file_pages");
            mCurrentPageindex = extras.getInt("load_file_page_index");
            mCurPageAnimation = extras.getInt("load_file_page_animation");
            info = mBmpLoader.getImportedFile(extras);
            mLoadFilePath = mBmpLoader.getLoadFilePath();
            this.getRecorder().setName(mBmpLoader.getImportedName());

            if (info != null) {
                initCourseware(info);
            }
        } else {
            mThumbnailImg = "";
        }

        return info;
    }

    @Override
    public void sendOpenImportedFile(ImportedFileInfo info, String htmlPath, boolean isSend) {
        // Content is sent only when isSend is true and the view is not a preview. mIsOpenDocument
        // is set whenever isSend is true, even in preview.
        if (isSend) {
            if (!mIsPreView) {
                BaseMircoConnHandler.getInstance().sendPptContent(getCommandType().name(), info, "", MircoGlobalVariables.getUserToken(),
                        mCurrentPageindex, mCurPageAnimation);
            }
            mIsOpenDocument = true;
        }
    }

    @Override
    protected void initProgressDialog() {
        super.initProgressDialog();
        // Spinner variant beside the base class's progress dialog. It cannot be cancelled, so it
        // must be dismissed in both outcomes of the copy task.
        mSpinnerPrgDlg = new ProgressDialog(getActivity());
        mSpinnerPrgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSpinnerPrgDlg.setMessage(getResources().getString(
                R.string.progressdialog_msg));
        mSpinnerPrgDlg.setIndeterminate(false);
        mSpinnerPrgDlg.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // When the result carries requestCode 19, the packaged image, or the list of images for a
        // batch insert, is posted to mHandler as message 51 or 57. The insert then runs later on
        // the handler's thread.
        int request_Code = -1;
        if (resultData != null) {
            request_Code = resultData.getIntExtra("requestCode", -1);
            if (request_Code == 19) {
                boolean isBatchInsertImg = resultData.getBooleanExtra("isBatchInsertImage", false);
                if (isBatchInsertImg) {
                    Utils.sendMessage(mHandler, 57, 52, parseImgFormNetPckList(resultData));
                } else {
                    Utils.sendMessage(mHandler, 51, 52, parseImgFormNetPck(resultData));
                }
            }
            // Resetting the extra to -1 marks the request as consumed, so the same data is not
            // handled a second time.
            resultData.putExtra("requestCode", -1);
        }
    }

    @Override
    public void onResumeView() {
        // Checks the activity's own intent in the same way as onActivityResult, then resets its
        // extra.
        int request_Code = -1;
        Intent resultData = getIntent();
        if (resultData != null) {
            request_Code = resultData.getIntExtra("requestCode", -1);
            if (request_Code == 19) {
                boolean isBatchInsertImg = resultData.getBooleanExtra("isBatchInsertImage", false);
                if (isBatchInsertImg) {
                    Utils.sendMessage(mHandler, 57, 52, parseImgFormNetPckList(resultData));
                } else {
                    Utils.sendMessage(mHandler, 51, 52, parseImgFormNetPck(resultData));
                }
            }
            resultData.putExtra("requestCode", -1);
        }

        Utils.acquirWakeLock(getActivity());
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        if (touchView != null)
            touchView.onResume();

        // Automatic return to recording is skipped when an image insert is pending. Otherwise it
        // happens only if a return was flagged and the recording is paused. The flag is cleared in
        // every case.
        if (resultData == null || 19 != request_Code) {
            if (mIsReturnToRecord) {
                if (isRecordPause()) {
                    returnToRecord(getCurrentPageInfo(), false, null);
                }
            }
        }

        mIsReturnToRecord = false;
    }

    @Override
    public void onPauseView() {
        // The H5 view is paused before the base class handles the pause.
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        if (touchView != null)
            touchView.onPause();
        super.onPauseView();
    }

    @Override
    public void onDestroyView() {
        // The H5 view is released before the base class tears the screen down.
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        if (touchView != null)
            touchView.release();
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMcvBack() {
        // A recording that is not stopped gets the save dialog instead of an immediate finish.
        // With no recorder, or a stopped one, the activity finishes.
        if (null != getRecorder()) {
            if (!isRecordStop()) {
                showSaveBackDialog();
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();

        // The image button is bound here, and setImageBtnShow makes it visible.
        mImageBtn = findViewById(R.id.image_btn);
    }

    public void setImageBtnShow() {
        mImageBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void importDocFail() {
    }

    @Override
    public void clickImport(ImportedFileInfo info, boolean isSend, IOpenCourseWare listener) {
        // Resets everything for a new document. It clears the current view, tells the loader about
        // the file, derives the paths, overwrites the static temp folder so other Utils callers
        // see this document's folder, clears temp files and the loader, then builds an empty page
        // list before loading the first page.
        mDocumentInfo = info;
        if (mDocumentInfo != null) {
            this.initCourseware(mDocumentInfo);
        }
        ManageLog.Action("H5RecorderView clickImport,info=" + info.getmName() + ",isSent=" + isSend);

        final H5TouchView tv = (H5TouchView) this.getCurrentTouchView();

        if (tv != null) {
            tv.clear();
        }

        Bundle extras = this.getIntent().getExtras();

        mBmpLoader.changeImportedFile(extras, info);

        mLoadFilePath = mBmpLoader.getLoadFilePath();
        String h5url = mBmpLoader.getH5Url();

        // 覆盖Utils.TEMP_FOLDER_SAVE_ANIMATION
        Utils.TEMP_FOLDER_SAVE_ANIMATION = mLoadFilePath;
        // For a load path of "/x/doc/", this gives "/x/doc/html/" followed by the H5 image folder
        // name and a separator.
        mHtmlImagesDir = Utils.TEMP_FOLDER_SAVE_ANIMATION + "html/" + Utils.H5_IMG + File.separator;

        // Runs after mHtmlImagesDir is set, so it empties this document's image folder.
        this.clearAppTemp();

        mBmpLoader.clear();

        this.setup();

        // The js files are copied before initH5Document, so the first page loads the app's copies.
        coverScriptJsFiles();
        coverPlayerJsFiles();

        this.initH5Document(convertUrl(h5url), 0);

        // The opening is broadcast only for the h5 command type and only when isSend is true.
        if (getCommandType() == PageInfo.COMMAND_TYPE.h5) {
            if (isSend) {
                this.sendOpenCourse(isSend, listener);
                this.sendOpenImportedFile(mDocumentInfo, h5url, isSend);
            }
        }

        setWhiteBg();

        // Resets the open-PPT index and the record-button flag, so the next record click on this
        // document counts as the first.
        MircoGlobalVariables.setCurrOpenPPTIndex(-1);
        this.mHasClickRecodeBtn = false;

        if (listener != null) {
            listener.onOpenedDocument(null, mDocumentInfo);
        }

    }


    protected void clearAppTemp() {
        super.clearAppTemp();

        // Before the first import mHtmlImagesDir is still null, so only the base temp cleanup
        // runs.
        if (!TextUtils.isEmpty(mHtmlImagesDir)) {
            Utils.cleanupFolder(mHtmlImagesDir);
        }

    }


    @Override
    public void switchCurrentRecord() {
        // Only acts while recording. The page's H5 index is refreshed from the view before the
        // page is handed to the recorder.
        if (isRecording()) {
            PageInfo pageInfo = getCurrentPageInfo();
            if (pageInfo != null) {
                String pagePath = pageInfo.mPath;
                H5TouchView touchView = (H5TouchView) getCurrentTouchView();
                pageInfo.setH5Index(touchView.getH5Index());
                getRecorder().switchCurrentRecord(pageInfo, null, pagePath, PageInfo.PAGE_TYPE.H5, 0);
            }
        }

    }

    private void recorderRecord(PageInfo pageInfo, boolean bInsertImg, String recName) {
        // With no pages there is nothing to record, so a toast is shown and nothing starts.
        if (mPageList.size() == 0) {
            Toast.makeText(getActivity(), R.string.toast_no_pageinfo, Toast.LENGTH_SHORT).show();
            return;
        }

        // Draw mode 0 highlights the curve button and resets the laser button.
        if (0 == mDrawMode) {
            mCurveBtn.setBackgroundResource(R.color.button_press_color);
            mLaserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
        }

        if (null != getRecorder() && !isRecording()) {
            String pagePath = null;
            if (mPageList != null && mPageList.size() > 0)
                pagePath = pageInfo.mPath;
            H5TouchView touchView = (H5TouchView) getCurrentTouchView();

            // A stopped recording starts fresh and clears all pages. Example: with mPageCount 10,
            // the view on inserted page 12 and mPageBeforeInsertImg 7, recording starts at 7. With
            // the view on page 4, it starts at 4.
            if (isRecordStop()) {
                this.clearAllPage(true);
                if (touchView.getH5Index() > mPageCount) {

                    getRecorder().record(pageInfo, null, pageInfo.getPath(),
                            PageInfo.PAGE_TYPE.H5, mPageBeforeInsertImg, recName);
                } else {

                    getRecorder().record(pageInfo, null, pageInfo.getPath(),
                            PageInfo.PAGE_TYPE.H5, touchView.getH5Index(), recName);
                }
                // After a fresh start the zoom is sent and, unless previewing, remote clients are
                // told to clear their page data.
                getCurrentTouchView().sendZoom(true, false);

                if (!mIsPreView)
                    BaseMircoConnHandler.getInstance().sendClearPageDatasCommand(getCommandType().name());
            } else {
                // A paused recording resumes on the current page after its H5 index is refreshed.
                pageInfo.setH5Index(touchView.getH5Index());
                getRecorder().resume(pageInfo, pagePath, PageInfo.PAGE_TYPE.H5, bInsertImg);
            }
            // 录制中隐藏录制按钮，显示停止和暂停按钮
            if (isRecording()) {
                mStopBtn.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.VISIBLE);
                mRecBtn.setVisibility(View.GONE);
                mBack_btn.setVisibility(View.GONE);
                mRecordProxy.setPauseRecordUI(false, 2);
            }
        }
    }

    private void returnToRecord(PageInfo pageInfo, boolean bInsertImg, String recName) {
        // A second or later record request shows the already-recording toast and, unless
        // previewing, sends play content.
        if (mHasClickRecodeBtn) {
            // 提示用户已经进入录制模式
            Toast.makeText(getActivity(), R.string.toast_record, Toast.LENGTH_SHORT).show();
            if (!mIsPreView)
                BaseMircoConnHandler.getInstance().sendPlayContent(getCommandType().name(), 0, "", "video");
        }

        // With no current page nothing is recorded, and mIsReturnToRecord is left unchanged.
        if (pageInfo == null) return;

        recorderRecord(pageInfo, bInsertImg, recName);
        mIsReturnToRecord = false;
    }

    public synchronized void onDraftUploadFinish(BatchUpload.FileUploadInfo file) {
        String path;

        // The map's values are original source paths, so the uploaded file is matched against
        // where images were copied from, not against their backup copies.
        Collection<String> ids = mTempDraftPaths.values();
        System.out.println("---------onSuccess---------");
        System.out.println(file.getmPath());
        System.out.println("---------onSuccess---------");

        if (ids.contains(file.getmPath())) {
            path = file.getmPath();

            String[] temp = (new File(path)).getName().split("\\.");
            if (temp.length != 1) {
                String suffix = temp[temp.length - 1];
            }

        }
    }

    public String getBackupImagePath(String fileName) {
        // mHtmlImagesDir ends with a separator, so the file name is appended directly.
        return mHtmlImagesDir + fileName;
    }

    private PageInfo insertUploadMediaPageToCurrent(final PageInfo.PAGE_TYPE type, final PageInfo pageInfo, final String path_ori, final boolean isSend) {

        // The page is returned unchanged when the activity is finishing or the source file does
        // not exist. In that case no thumbnail is added and no copy is made.
        if (getActivity().isFinishing()) return pageInfo;

        if (!new File(path_ori).exists()) return pageInfo;

        ManageLog.D("path_ori:", path_ori);

        final String path = path_ori;

        // The thumbnail goes after the current page. Example: current index 2 puts it at 3.
        final int pageIndex = getCurrentPageIndex() + 1;

        inSertWBToThumbnail(pageIndex, path);

        final String imgName = new File(path).getName();

        final String backupPath = getBackupImagePath(imgName);

        // The page points at the backup copy before the copy starts. The copy's callbacks then
        // insert it into the view.
        pageInfo.setPath(backupPath);

        // Handed to the touch view so the loader's H5 download bookkeeping is ended when the
        // picture finishes.
        final ImportedLoader.IHttpLoaderListener loaderCallback = new ImportedLoader.IHttpLoaderListener() {

            @Override
            public void onFinish(final PageInfo info) {
                H5RecorderView.this.mBmpLoader.endDownloadH5(info);
            }

        };


        CopyFile task = new CopyFile(path, backupPath, new CopyFile.OnCopyFileTaskFinish() {

            @Override
            public void onStart() {
                mSpinnerPrgDlg.show();
            }

            // The picture is inserted and its draft path recorded only when a non-empty touch view
            // exists. The recorder receives the original path in either case.
            @Override
            public void onFinished() {
                mSpinnerPrgDlg.dismiss();
                H5TouchView touchView = (H5TouchView) H5RecorderView.this.getCurrentTouchView();
                if (touchView != null && !touchView.isEmpty()) {

                    String url = convertUrl(backupPath);
                    touchView.insertPicture(url, pageInfo, loaderCallback, isSend);

                    putDraftPath(new File(backupPath).getAbsolutePath(),
                            path_ori);

                }
                mRecorder.saveImgToRecord(path);
            }

            @Override
            public void onError() {
                // On a failed copy, a paused recording is resumed so the screen does not stay
                // paused.
                mSpinnerPrgDlg.dismiss();
                Toast.makeText(getActivity(), R.string.toast_insert_img_to_html_failed, Toast.LENGTH_SHORT).show();
                if (isRecordPause()) {
                    returnToRecord(getCurrentPageInfo(), false, null);
                }

            }

        });

        // The shared single-thread executor runs the copies one after another, so two inserts
        // finish in the order they were requested.
        task.executeOnExecutor(ParamPool.singleThreadExecutor, new Void[0]);

        return pageInfo;
    }

    @Override
    public PageInfo insertUploadMediaPageToCurrent(final PageInfo.PAGE_TYPE type, final String path_ori) {
        // Uses the current page and broadcasts the insert. revertView runs as soon as the copy is
        // queued, before the copy finishes.
        PageInfo pageInfo = this.getPageInfo(getCurrentPageIndex());
        insertUploadMediaPageToCurrent(type, pageInfo, path_ori, true);
        this.revertView(pageInfo);
        return pageInfo;
    }

    public void insertImage(int page, int lastPage, String path) {
        ManageLog.Action("h5插入图片path:" + path);
        // Nothing happens while there are no pages.
        if (null == mPageList || 0 == mPageList.size()) return;
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();

        PageInfo pageInfo;
        // A page number past the list makes the touch view add a new image page. Otherwise the
        // existing page is repointed at the image.
        if (page > mPageList.size()) {
            touchView.addPageInfo(PageInfo.PAGE_TYPE.PDF_IMAGE, path, page, lastPage, mBoardWidth, mBoardHeight);
            pageInfo = getPageInfo(getPageIndex(page));
        } else {
            pageInfo = getPageInfo(getPageIndex(page));
            pageInfo.setPath(path);
        }

        // When paused, recording resumes with the insert flag. Otherwise the page before the
        // insert is remembered if it lies in the document's own range. Example: mPageCount 10 with
        // lastPage 4 stores 4, while lastPage 11 leaves the old value.
        if (isRecordPause()) {
            returnToRecord(pageInfo, true, null);

        } else {
            if (lastPage <= mPageCount) {
                mPageBeforeInsertImg = lastPage;
            }
            boolean isRecord = isRecording();
            mRecorder.saveImgWhileRecord(page, pageInfo, isRecord);
        }

    }

    private void copyRecordH5Page(PageInfo pageInfo) {
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        // Needs both a touch view and a recorder, and copies only pages that have a path.
        if (null == touchView || getRecorder() == null) return;

        if (null != pageInfo && !TextUtils.isEmpty(pageInfo.mPath)) {
            mRecorder.copyRecordH5Page(pageInfo.mPath);

        }


    }


    /**
     * 播放H5文档
     *
     * @param h5url, 播放的HTML路径(可以远程的Url也可以是本地的url)
     */

    private void initH5Document(String h5url, int index) {
        // The list gets at least one H5 page, since mPageCount 0 becomes 1, all pointing at the
        // document URL. A start page of 3 opens switcher index 2. Start page 0 gives -1, so the
        // switcher uses its default position.
        this.setWhiteBg();
        clearBitmaps();

        this.pushPageInfos(PageInfo.PAGE_TYPE.H5, h5url,
                mPageCount == 0 ? 1 : mPageCount);

        int pageIndex = mCurrentPageindex - 1;
        // 加载HTML
        MyH5Assistent assistent = new MyH5Assistent();

        if (pageIndex >= 0) {
            this.mSwitcher.setAssistant(assistent, pageIndex);
        } else {
            this.mSwitcher.setAssistant(assistent);
        }

    }

    public void pageSwitch(int msgType, int pageno, int lastindex, int animationType, boolean isSend) {
        ManageLog.A("h5", "H5RecorderView pageSwitch, page:" + pageno + ", lastpage:" + lastindex + ", animation:" + animationType
                + ", isSent: " + isSend);

        // A switch with no pages is logged and dropped.
        if (null == mPageList || 0 == mPageList.size()) {
            ManageLog.A("h5", "H5RecorderView pageSwitch mPageList == null || mPageList.size() == 0");
            return;
        }

        // Page numbers past the list are filled with "cmd:goto" placeholder pages up to pageno.
        if (pageno > mPageList.size()) {
            this.pushPageInfos(PageInfo.PAGE_TYPE.H5, "cmd:goto", pageno);
        }
        // Same page on both sides means an in-page step. While recording it is recorded with
        // moveToNext for msgType 1 or 2, and msgType 0 records nothing.
        if (pageno == lastindex) {
            if (isRecording()) {
                if (msgType == 2) {
                    mRecorder.moveToNext(pageno, animationType);

                } else if (msgType == 1) {
                    mRecorder.moveToNext(pageno, animationType);

                }
            }
            if (isSend) syncPageSwitch(msgType, pageno, lastindex, animationType);
            this.onH5changePage(pageno, lastindex);
        } else {
            PageInfo pageInfo = null;
            // A failed lookup is logged and swallowed, so the switcher still moves and pageInfo
            // may stay null.
            try {
                pageInfo = getPageInfo(getPageIndex(pageno));
                if (isRecording())
                    mRecorder.gotoSlide(pageno, pageInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lastindex != pageno) {
                int index = getPageIndex(pageno);
                // Rebinding the same assistant at the new index makes the switcher show that page.
                mSwitcher.setAssistant(mSwitcher.getAssistent(), index);
                if (isRecording())
                    copyRecordH5Page(pageInfo);
            }
            // Remote sync, then the seek and thumbnail listeners are told about the change.
            if (isSend) syncPageSwitch(msgType, pageno, lastindex, animationType);

            this.onH5changePage(pageno, lastindex);

        }
    }

    private void syncPageSwitch(int msgType, int pageno, int lastindex, int animationType) {

        // msgType 0 for the same page is not sent.
        if ((msgType == 0) && (pageno == lastindex)) {
            ManageLog.A("h5", "H5RecorderView not syncPageSwitch, page=" + pageno + ",lastpage=" + lastindex + ", animation: " + animationType);
            return;
        }

        String url = "";
        PageInfo pageInfo = getPageInfo(getPageIndex(pageno));

        if (pageInfo != null) {
            if (pageInfo.mPageType == PageInfo.PAGE_TYPE.WHITEBOARD || "cmd:wb".equals(pageInfo.mPath)) {
                url = "cmd:wb";
            } else if (!TextUtils.isEmpty(pageInfo.mPath)) {
                url = pageInfo.mPath.replace(mLoadFilePath + "html/", "").replace("file://", "");
            }

            if (!mIsPreView)
                BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(msgType, getCommandType().name(), pageno, animationType, url);

        }


    }


    @Override
    public Bitmap creatThumbnailBitmap() {
        Bitmap bmp = null;
        // Returns null for an empty page list. A failed capture is logged and also yields null.
        try {
            if (mPageList != null && mPageList.size() == 0)
                return null;
            bmp = getViewCacheBitmap(getCurrentTouchView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Adapter for the switcher. getCount reads the live mPageList, so pages pushed later become
     * visible to it.
     */
    private class MyH5Assistent extends SlideSwitcher.BaseAssistent {

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(final int position, View convertView) {
            // Strokes of the page being left are saved, keyed by its H5 index, before this view's
            // canvas is cleared. They are restored for the new page at the end, so doing it in
            // another order would lose the drawings.
            final PageInfo info = getPageInfo(position);

            H5TouchView tv = (H5TouchView) convertView;

            if (tv == null) {
                // New views are created only when there is none to reuse, and only new views get
                // the seek animation.
                tv = new H5TouchView(getActivity(), H5RecorderView.this);
                tv.setSeekPageAnimation(mCurPageAnimation);
            }

            H5TouchView current = (H5TouchView) H5RecorderView.this.getCurrentTouchView();
            if (current != null) {
                int lastIndex = current.getPagePosition();
                PageInfo lastInfo = getPageInfo(lastIndex);

                if (lastInfo != null) {
                    H5WBPathBuffer.instance().recordWBPath(lastInfo.getH5Index(), lastInfo, current);
                }

            }

            tv.setShareManager(mShareManager);
            tv.setDrawMode(mDrawMode);
            tv.setRecorder(H5RecorderView.this.getRecorder());
            tv.setLineColor(mPenColor);
            tv.setLineWidth(mPenWidth);

            // The page content is loaded before the background and canvas reset below.
            H5RecorderView.this.loadH5PageData(tv, position);

            if (info.mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
                tv.setBackgroundResource(R.drawable.whiteboard_bg);

            } else {
                tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            PaintView paintView = tv.getPaintView();

            if (paintView != null) {
                paintView.clearCanvas(false);

                paintView.setEdited(false);
            }

            tv.setPagePosition(position);

            if (info != null) {
                H5WBPathBuffer.instance().restorePath(info.getH5Index(), info, tv);
            }

            return tv;
        }

    }

    private void setup() {
        // Starts a new empty page list numbered from 0. Example thumbnail: load path "/x/doc/"
        // gives "/x/doc/data/Thumbnails/Slide1.jpg".
        mPageList = new ArrayList<PageInfo>();
        this.setNextPageNo(0);
        mThumbnailImg = mLoadFilePath
                + "data"
                + File.separator
                + "Thumbnails"
                + File.separator
                + "Slide1.jpg";
    }

    private void loadH5PageData(H5TouchView tv, int position) {
        PageInfo pageInfo = getPageInfo(position);

        // A whiteboard with no bitmap is sized to the board, and an H5 page loads its URL with the
        // start-page query. Other page types are not handled here.
        PageShowData data = mBmpLoader.getBitmap(pageInfo, position, mScreenWidth);
        mBmpLoader.startDownloadH5(pageInfo);

        if (data.mType.equals(PageInfo.PAGE_TYPE.WHITEBOARD) && data.mBmp == null) {
            tv.setImageBitmapWidthAndHeight(mBoardWidth, mBoardHeight);

        } else if (data.mType.equals(PageInfo.PAGE_TYPE.H5)) {
            tv.loadUrl(data.mDecodeRatio, getinitPath(pageInfo), null);
        }
    }

    public String getinitPath(PageInfo info) {
        return mCurrentPageindex > 0 ? info.getPath() + "?gotopage=" + mCurrentPageindex : info.getPath();
    }

    private PageInfo getCurrentPageInfo() {
        // Null when no touch view is current.
        PageInfo pageInfo = null;
        if (getCurrentTouchView() != null) {
            int index = getCurrentTouchView().getPagePosition();

            pageInfo = getPageInfo(index);
        }
        return pageInfo;
    }

    public void gotoSlideRecorder(JSONArray json, int pageno, int lastPage, boolean isSend) {
        final H5TouchView touchView = (H5TouchView) getCurrentTouchView();
        // The JSON is only logged. msgType 0 means a same-page request is not synced.
        if (touchView != null) {
            ManageLog.A("h5", "H5RecorderView gotoSlideRecorder,page=" + pageno + ",lastpage=" + lastPage + ",json=" + json.toString() + ", isSent: " + isSend);
            pageSwitch(0, pageno, lastPage, touchView.getCurPageAnimation(), isSend);
        }
    }

    public ImageView getPlay() {
        return mPlay;
    }

    public void htmlisReady() {
    }

    @Override
    public IRecorder getRecorder() {
        return mRecorder;
    }

    @Override
    public int getCurrentPageId() {
        // H5 index of the current page, or -1 when there is no page.
        PageInfo pageInfo = getPageInfo(this.getCurrentPageIndex());
        return (pageInfo != null) ? pageInfo.getH5Index() : -1;
    }

    @Override
    public int getCurrentPageIndex() {
        return this.mSwitcher.getCurrentIndex();
    }

    @Override
    public WBPathBuffer getWBPathBuffer() {
        return H5WBPathBuffer.instance();
    }

    @Override
    public void clickInsertWb() {
        // A placeholder thumbnail is added after the current page, then the touch view inserts the
        // whiteboard and broadcasts it.
        Toast.makeText(getActivity(), R.string.toast_add_whiteboard, Toast.LENGTH_SHORT).show();
        H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        if (touchView != null) {
            inSertWBToThumbnail(this.getCurrentPageIndex() + 1, null);
            touchView.insertWb(null, null, true);
        }
    }

    @Override
    public void clickPrev() {
        PageInfo pageInfo = getPageInfo(this.mSwitcher.getCurrentIndex());

        final H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        // Does nothing without both a current view and a page.
        if (touchView != null && pageInfo != null) {
            touchView.prev(pageInfo, -1, null, true);
        }
    }

    @Override
    public void clickNext() {
        PageInfo pageInfo = getPageInfo(this.mSwitcher.getCurrentIndex());
        final H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        if (touchView != null && pageInfo != null) {
            touchView.next(pageInfo, -1, null, true);
        }
    }

    @Override
    public void clickRecord(boolean isClearRecord, String recName) {

        // The flag is set after the call, so the first click starts recording without the
        // already-recording toast, and later clicks show it.
        returnToRecord(getCurrentPageInfo(), false, recName);

        mHasClickRecodeBtn = true;
    }

    private void onWebViewLoaded() {
        // The page list grows to the total page count the loaded page reports. Example: one
        // placeholder and 12 pages adds pages 2 to 12.
        final H5TouchView tv = (H5TouchView) this.getCurrentTouchView();
        if (tv != null) {
            String path = convertUrl(mBmpLoader.getH5Url());
            this.pushPageInfos(PageInfo.PAGE_TYPE.H5, path, tv.getTotalPage());
        }
        ProxyDirector.getDirector().getH5UIHandler().openDocument(this);

        // Repoints the static temp folder at the user's imported folder for this title, then
        // parses that folder and records it as used material.
        Utils.TEMP_FOLDER_SAVE_ANIMATION = Utils.getImportedUserPath(mCoursewareIni.getTitle());
        ImportedFileInfo fileInfo = ImportedFileManager.parseImportedFile(Utils.TEMP_FOLDER_SAVE_ANIMATION, false, null);
        this.mMaterialUsedList.add(fileInfo);
    }

    private String convertUrl(String path) {
        return !Utils.isHttpUrl(path) && !path.toLowerCase().startsWith("file://")
                ? Utils.convertUrl("file://" + path) : path;
    }

    private void pushPageInfos(PageInfo.PAGE_TYPE type, String src, int pageCount) {
        ManageLog.Action("H5RecorderView中调用pushPageInfos  type=" + type.toString() + ",pageCount="
                + pageCount + ",mPageList=" + mPageList.size() + ",threadid=" + Thread.currentThread().getId()
                + ",this.id=" + toString() + ",nextPageno=" + getNextPageNoTestFunc() + ",src=" + src);
        // Only appends from the current size up to pageCount, and does nothing if the list is
        // already long enough. Example: size 1 and count 3 add pages 2 and 3, each with H5 index
        // equal to its one-based number.
        for (int i = mPageList.size(); i < pageCount; i++) {
            PageInfo page_data = new PageInfo(i + 1, type, src, mBoardWidth, mBoardHeight);
            page_data.setH5Index(i + 1);
            setNextPageNo(i + 1);
            addPageById(i, page_data);
        }
    }


    /**
     * Every message is forwarded to the record proxy first, then handled by its own case. Messages
     * are dropped once the activity is finishing.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (H5RecorderView.this.getActivity().isFinishing()) return;//ignore while the Activity is closing

            H5RecorderView.this.getRecordProxy().handleMessage(msg);

            switch (msg.what) {
                case 14:
                    // 插入媒体
                    String path_ori = (String) msg.obj;
                    // Inserts the media at obj's path with the page type from arg1, then reverts
                    // the view.
                    insertUploadMediaPageToCurrent(RecorderView.getPageType(msg.arg1), path_ori);
                    break;
                case 15:
                    // 网络错误
                    mProgressDialog.cancel();
                    Toast.makeText(getActivity(), "获取图片失败,请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    // 更新进度
                    int progress = msg.arg1;
                    mProgressDialog.setProgress(progress);
                    break;
                case 18:
                    TouchView tv1 = H5RecorderView.this.getCurrentTouchView();
                    if (tv1 != null)
                        tv1.resume();
                    break;
                case 21:
                    mProgressDialog.cancel();
                    // Cancels the progress dialog and goes back to the page given in arg1.
                    backToPage(msg.arg1);
                    break;
                case 50:
                    // 附件上传完成
                    PageInfo pageInfo = getPageInfo(getCurrentPageIndex());
                    // Inserts the uploaded file into the current page and broadcasts it. Unlike
                    // case 14, revertView is not called.
                    insertUploadMediaPageToCurrent(RecorderView.getPageType(msg.arg1), pageInfo, (String) msg.obj, true);
                    mProgressDialog.cancel();
                    break;
                case 51:
                    // 从网络插入图片
                    mProgressDialog.show();
                    mProgressDialog.setProgress(0);
                    ImgFromNetPackage imgFormNetPck = (ImgFromNetPackage) msg.obj;
                    asynInsertImgFromNet(imgFormNetPck.getUrl(), imgFormNetPck.getRotate(), imgFormNetPck.getResultData());
                    break;
                case 55:
                    // WebView加载完成
                    onWebViewLoaded();
                    break;
                case 57:
                    // 从网络批量插入图片
                    ArrayList<ImgFromNetPackage> impList = (ArrayList<ImgFromNetPackage>) msg.obj;
                    mProgressDialog.show();
                    mProgressDialog.setProgress(0);
                    asynBatchInsertImgFromNet(impList);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void savePageToPath(String thumbPath) {
        Bitmap bmp = null;
        try {
            // Nothing is written when the list is empty or the capture fails.
            if (mPageList != null && mPageList.size() == 0)
                return;
            bmp = getViewCacheBitmap(getCurrentTouchView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bmp != null)
            BitmapUtils.saveFile(bmp, thumbPath);
    }

    @Override
    public void activeView() {
        H5TouchView tv = (H5TouchView) this.getCurrentTouchView();
        if (tv != null)
            tv.activeView();
    }

    private void onH5changePage(int position, int lastposition) {
        // Each listener is notified only when it is set.
        if (mSeekChanged != null)
            mSeekChanged.H5changePage(position, lastposition);
        if (mUpdateThumbnailListner != null)
            mUpdateThumbnailListner.H5changePage(position, lastposition);
    }

    public void insertRemoteWhiteBoard(int pageIndex, int curIndex) {
        Toast.makeText(getActivity(), R.string.toast_add_whiteboard, Toast.LENGTH_SHORT).show();
        // A number at or past the page count adds a "cmd:wb" whiteboard page at pageIndex,
        // numbered curIndex. The touch view then inserts it with isSend false, so it is not sent
        // again.
        if (curIndex >= getPageCount()) {
            this.setNextPageNo(curIndex);
            PageInfo page_data = new PageInfo(curIndex, PageInfo.PAGE_TYPE.WHITEBOARD, "cmd:wb",
                    mBoardWidth, mBoardHeight);

            page_data.setH5Index(curIndex);

            addPage(pageIndex, page_data);
        }

        final ImportedLoader.IHttpLoaderListener loaderCallback = new ImportedLoader.IHttpLoaderListener() {

            @Override
            public void onFinish(final PageInfo info) {
                H5RecorderView.this.mBmpLoader
                        .endDownloadH5(info);
            }

        };
        PageInfo pageInfo = getPageInfo(getPageIndex(curIndex));
        final H5TouchView touchView = (H5TouchView) this.getCurrentTouchView();
        touchView.insertWb(pageInfo, loaderCallback, false);

        // 填充缩略图
        inSertWBToThumbnail(getCurrentPageIndex() + 1, null);
    }

    //白板插入到缩略图中
    @Override
    public void inSertWBToThumbnail(final int index, final String srcPath) {
        // With no source path, a blank white image is saved under the current index, for example
        // index 4 gives the temp folder plus "4.jpg". The folder is created first if it is
        // missing.
        String strPathTemp = Utils.getTempFolder(this.getContext()) + String.valueOf(getCurrentPageIndex() + ".jpg");
        if (null == srcPath) {
            File file = new File(Utils.getTempFolder(this.getContext()));
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap bmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_blank_image);
            BitmapUtils.saveFile(bmpBitmap, strPathTemp);
        } else {
            strPathTemp = srcPath;
        }
        ((IRecorderActivity) this.getContext()).onInsertWhiteboard(index, strPathTemp);
    }

    public void insertRemoteImage(final PageInfo.PAGE_TYPE pageType, String path, int pageIndex, int curIndex) {
        // A number at or past the page count adds a PDF_IMAGE page whatever pageType is. The image
        // is then inserted without broadcasting.
        if (curIndex >= getPageCount()) {
            this.setNextPageNo(curIndex);
            PageInfo page_data = new PageInfo(curIndex,
                    PageInfo.PAGE_TYPE.PDF_IMAGE,
                    path, mBoardWidth,
                    mBoardHeight);

            page_data.setH5Index(curIndex);

            addPage(pageIndex, page_data);
        }
        PageInfo pageInfo = getPageInfo(getPageIndex(curIndex));

        insertUploadMediaPageToCurrent(pageType, pageInfo, path, false);
    }

    public void gotoSlideRemote(final int curIndex, final int animation) {
        final H5TouchView tv = (H5TouchView) this.getCurrentTouchView();
        if (tv == null) {
            ManageLog.E("H5RecorderView", "gotoSlideRemote get H5TouchView is null");
            return;
        }
        // The view hides its page before jumping to a different slide.
        if (curIndex != tv.getH5Index()) {
            tv.hidePage();
        }

        PageInfo pageInfo = getPageInfo(this.getPageIndex(curIndex));

        final ImportedLoader.IHttpLoaderListener loaderCallback = new ImportedLoader.IHttpLoaderListener() {

            @Override
            public void onFinish(final PageInfo info) {
                H5RecorderView.this.mBmpLoader
                        .endDownloadH5(info);
            }

        };

        // Read before gotoSlide, so onPlayGotoSlide_i gets the index from before the jump.
        int old_lastIndex = tv.getLastPlayerIndex();

        // The download starts only when the page exists. Otherwise gotoSlide receives a null page.
        if (pageInfo != null)
            this.mBmpLoader.startDownloadH5(pageInfo);

        tv.gotoSlide(curIndex, animation, pageInfo, loaderCallback, false);
        tv.onPlayGotoSlide_i(curIndex, old_lastIndex, animation, false);
    }

    public int getCurPageAnimation() {
        return mCurPageAnimation;
    }

}
