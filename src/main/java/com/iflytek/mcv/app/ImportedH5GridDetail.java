/*
 * Shows an imported H5 courseware package in a WebView so the user can browse its slides, then
 * record, upload or delete it. onCreate starts a background copy of the imported folder into the
 * working folder held in Utils.TEMP_FOLDER_SAVE_ANIMATION. Only when that copy finishes are the
 * views found, wired and loaded, and one automatic upload is scheduled. The page talks back
 * through the JsIf bridge: total slide count, slide changes and animation steps update the page
 * label, seek bar, prev/next buttons and a per-page animation map. Record hands the current page
 * and animation to CourseRecorderActivity and closes this screen.
 */
package com.iflytek.mcv.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.H5Settings;
import com.iflytek.mcv.app.view.js.JavaScriptControl;
import com.iflytek.mcv.app.view.js.JsIf;
import com.iflytek.mcv.app.view.player.UploadImportedHelper;
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.FontController;
import com.iflytek.mcv.database.QuestionDbManagerForTiku;
import com.iflytek.mcv.task.ClearAndCopyDir;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own seek bar listener for page dragging, and as an IMsgHandler so an app-wide close
 * message can finish it.
 */
public class ImportedH5GridDetail extends BaseImportedCourse implements SeekBar.OnSeekBarChangeListener,IMsgHandler{

    /**
     * 文件名
     */
    private String mFileName;

    /**
     * 文档总页数
     */
    private int mTotalPage = 0;

    /**
     * 当前页（文档从1开始）
     */
    private int mCurrentPage = 1;

    /**
     * 当前页动画
     */
    private int mCurPageAnimation = 0;

    /**
     * Key is the page number as a decimal string and value the animation index as a string, e.g.
     * "4" -> "2". It is touched only through the synchronized helpers below.
     */
    private Map<String, String> mPageAndAnimationMap = new HashMap<String, String>();

    View mRecord, mDelete, mUpload, mThumset, mBack;
    TextView mName, mPages, mCate, mKnowledge;
    private ImportedFileInfo mFileInfo;
    ImageView mPrev, mNext,mDeleteOne;
    private WebView mWebView;
    private SeekBar mSeekBar;
    /**
     * Set by the first slideChange. onFinished reads it and schedules the automatic upload only
     * while no slide change has been reported.
     */
    private boolean isLoaded = false;
    /**
     * Keeps font injection and the initial animation jump to the first slideChange only.
     */
    private boolean mbFirst = false;

    private H5Settings h5Settings;

    /**
     * Handed to the copy task through filter(); it rejects exactly one entry, the H5 image folder
     * beside the package's HTML file, and accepts everything else.
     */
    private FilenameFilter filter = new FilenameFilter() {

        @Override
        public boolean accept(File file, String filename) {

            // The path is rebuilt from mFileName on every call, so it follows the file name
            // current at copy time.
            String path = Utils.getHtmlPath(Utils.getImportedUserPath(mFileName));
            File mfile = new File(path);
            String filePath = mfile.getParent() + File.separator + Utils.H5_IMG + File.separator;
            File mfile_toFilter = new File(file,filename);
            // File normalizes away the trailing separator in filePath, so equals matches the image
            // folder itself, compared by abstract pathname.
            if(mfile_toFilter.equals(new File(filePath))){
                return false;
            }else {
                return true;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontController.copy(this);
        ManageLog.Action("启动："+this.getClass().getName());
        setContentView(R.layout.import_detail_ani);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 显示页面时，不灭屏
        // Pairs with UnRegisterShell in onDestroy; while registered, handleMessage below can close
        // this activity.
        AppModule.instace().RegisterShell(this);
        // Every folder path in this class is derived from this name.
        mFileName = getIntent().getStringExtra("load_file_name");
        mbFirst = true;

        // On models whose name contains TegraNote the shared static keeps whatever value it
        // already had, so the copy destination is not reset here.
        if (!Build.MODEL.contains("TegraNote")) {
            Utils.TEMP_FOLDER_SAVE_ANIMATION = Utils.getImportedUserPath(mFileName);
        }

        mPageAndAnimationMap.clear();
        // All view lookup and wiring waits for the copy task, so the view fields stay null until
        // onFinished runs.
        creatH5File();
        return;
    }

    private void creatH5File(){

        initProgressDialogSpinner();
        // Copies from the imported user folder into TEMP_FOLDER_SAVE_ANIMATION, skipping what the
        // filter rejects.
        ClearAndCopyDir task = new ClearAndCopyDir(Utils.getImportedUserPath(mFileName),
                Utils.TEMP_FOLDER_SAVE_ANIMATION,new ClearAndCopyDir.OnClearAndCopyDirTaskListener() {
            @Override
            public void onFinished() {
                // findView must run before setView, which dereferences the fields it fills. Right
                // after setView mTotalPage is still 0, so togglePrevAndNextBtn hides both arrows
                // until the page reports its slide count.
                findView();
                setView();
                togglePrevAndNextBtn();
                // The spinner was made not cancelable in initProgressDialogSpinner, so it goes
                // away only here or in onError.
                mProgressDialogSpinner.dismiss();
                if(!isLoaded) {
                    // Goes through the handler's AUTO_UPLOAD case, which calls upload() on the
                    // main thread.
                    handler.sendEmptyMessageDelayed(AUTO_UPLOAD, 10);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError() {
                mProgressDialogSpinner.dismiss();
                // A failed copy leaves nothing to show, so the activity closes.
                finish();
            }

            @Override
            public FilenameFilter filter() {
                return ImportedH5GridDetail.this.filter;
            }
        });
        // The shared single-thread executor makes copy tasks from several screens run one after
        // another instead of overlapping.
        task.executeOnExecutor(ClearAndCopyDir.singleThreadExecutor);
    }

    /**
     * Nulling the field after destroy makes a second call a no-op; any exception from the teardown
     * calls is only printed.
     */
    private void closeWebView() {
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.destroyDrawingCache();
                mWebView.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mWebView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class finishes destroying the activity.
        closeWebView();
        super.onDestroy();
        AppModule.instace().UnRegisterShell(this);

        System.gc();
        return;
    }

    /**
     * 进度加载框
     */
    ProgressDialog mProgressDialogSpinner;

    /**
     * initProgressDialogSpinner:(初始化进度框). <br/>
     *
     *
     */
    private void initProgressDialogSpinner() {
        // The dialog object is reused on later calls; each call resets its style and message and
        // shows it again.
        if (mProgressDialogSpinner == null) {
            mProgressDialogSpinner = new ProgressDialog(this);
        }

        mProgressDialogSpinner.setCancelable(false);
        mProgressDialogSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialogSpinner.setIndeterminate(true);
        mProgressDialogSpinner.setMessage(getResources().getString(R.string.wait));
        mProgressDialogSpinner.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * findView:(寻找视图). <br/>
     *
     *
     */
    private void findView() {

        mRecord = findViewById(R.id.import_detail_ll_record);
        // Record stays disabled until htmlLoaded runs on the first slideChange, so recording can't
        // start before the page reports a slide.
        mRecord.setEnabled(false);
        mDelete = findViewById(R.id.import_detail_ll_delete);
        mUpload = findViewById(R.id.import_detail_ll_upload);
        mThumset = findViewById(R.id.import_detail_ll_thumset);
        mBack = findViewById(R.id.import_detail_ll_back);

        mName = (TextView) findViewById(R.id.import_detail_rl_rl_name);
        mPages = (TextView) findViewById(R.id.import_detail_rl_ll_pages);
        mCate = (TextView) findViewById(R.id.import_detail_rl_ll_cate);
        mKnowledge = (TextView) findViewById(R.id.import_detail_rl_ll_knowledge);

        mPrev = (ImageView) findViewById(R.id.import_detail_prev_btn);
        mNext = (ImageView) findViewById(R.id.import_detail_next_btn);
        mDeleteOne = (ImageView) findViewById(R.id.import_detail_delete_one_btn);
        mWebView = (WebView) findViewById(R.id.import_detail_webview);
        mSeekBar = (SeekBar) findViewById(R.id.changepage_seekbar);
        return;
    }

    /**
     * 保存选中动画页索引
     *
     * @param key
     * @param value
     */

    private synchronized void putPageAnimation(String key, String value) {
        mPageAndAnimationMap.put(key, value);
    }

    /**
     * 删除选中动画页索引
     *
     * @param key
     */
    private synchronized void removePageAnimation(String key) {
        mPageAndAnimationMap.remove(key);

    }

    /**
     * 判断mPageAndAnimationMap中是否包该页
     *
     * @param key
     * @return
     */
    private synchronized boolean containsPage(String key) {
        return mPageAndAnimationMap.containsKey(key);
    }

    /**
     * 获取动画页索引
     *
     * @param key 页码
     * @return 如果不存在，返回默认0
     */
    private synchronized String getPageAnimation(String key) {
        // A page with no recorded step yields "0", which loadImportedFile parses with
        // Integer.valueOf.
        String temp = mPageAndAnimationMap.get(key);

        if (temp == null) {
            temp = "0";
        }
        return temp;
    }

    /**
     * initWebView:(设置并加载WebView). <br/>
     *
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearMatches();
        // Exposes MyJsIf to page scripts as the global object JsIf; only methods marked
        // @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new MyJsIf(), "JsIf");

        // 视频播放全屏
        mWebView.setWebChromeClient(new WebChromeClient() {
            private VideoView mFullScreenVideo;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 视频播放
                if (view instanceof FrameLayout) {
                    // When video enters full screen, the focused VideoView is taken out of its
                    // frame and played over the whole screen until the page hides it; the
                    // callback is never used.
                    final FrameLayout frame = (FrameLayout) view;
                    if (frame.getFocusedChild() instanceof VideoView) {
                        final VideoView video = (VideoView) frame.getFocusedChild();
                        frame.removeView(video);
                        addContentView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        mFullScreenVideo = video;
                        video.start();
                    }
                }
            }

            @Override
            public void onHideCustomView() {
                // Takes the full-screen video back out of whatever parent addContentView gave it.
                if (mFullScreenVideo != null) {
                    ((ViewGroup) mFullScreenVideo.getParent()).removeView(mFullScreenVideo);
                    mFullScreenVideo = null;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                int lineNumber = consoleMessage.lineNumber();
                String sourceId = consoleMessage.sourceId();
                String sss = consoleMessage.message();

                String message = consoleMessage.message();
                // Page console output is routed to the app log with the message and its script
                // line.
                ManageLog.I("onConsoleMessage", "message: " + message + ", lineNumber: " + lineNumber);
                return super.onConsoleMessage(consoleMessage);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            // Every navigation the page attempts is blocked by returning true, with a toast
            // telling the user links can't be opened.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImportedH5GridDetail.this, R.string.toast_open_url_disable, Toast.LENGTH_SHORT).show();
                    }
                });

                return true;
            }
        });
       // Loads the HTML inside the working folder, not the original import, after Utils.convertUrl
       // processes the file URL.
       String t =  Utils.convertUrl("file://" + Utils.getHtmlPath(Utils.TEMP_FOLDER_SAVE_ANIMATION));

        mWebView.loadUrl(t);
        return;
    }

    /**
     * Records the step under the current page, replacing any earlier entry; e.g. on page 2 with
     * step 3 the map ends with "2" -> "3".
     */
    public void setAniIndex(int animation) {


        mCurPageAnimation = animation;

        if (containsPage(String.valueOf(mCurrentPage))) {
            removePageAnimation(String.valueOf(mCurrentPage));
            putPageAnimation(String.valueOf(mCurrentPage), String.valueOf(mCurPageAnimation));
        } else {
            putPageAnimation(String.valueOf(mCurrentPage), String.valueOf(mCurPageAnimation));
        }
    }


    /**
     * Bridge calls arrive on a WebView background thread, so methods that touch views or activity
     * state post to runOnUiThread.
     */
    private class MyJsIf implements JsIf {

        @JavascriptInterface
        @Override
        public void onMovToNxtAnim(int anim) {
            // Copied to a final local so the posted Runnable can capture it.
            final int animation = anim;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setAniIndex(animation);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void onMovToPrvAnim(int anim) {
            final int animation = anim;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setAniIndex(animation);
                }
            });
        }


        @Override
        @JavascriptInterface
        public void onInsertWb(int aniIndex) {
            ManageLog.D("","onInsertWb>>>");
        }

        @Override
        @JavascriptInterface
        public void onInsertPicture(final int aniIndex,final String url) {

        }


        @Override
        @JavascriptInterface
        public void onLoadingEnd() {

        }

        @Override
        @JavascriptInterface
        public void onFunctionExists(final String json) {

        }

        @JavascriptInterface
        @Override
        public void onPlayVideo(final int id) {

        }

        @Override
        @JavascriptInterface
        public void onPlayingEnd() {

        }

        @Override
        @JavascriptInterface
        public void onAniIndex(String json) {

        }

        @Override
        @JavascriptInterface
        public void onPlayingStart() {

        }

        @Override
        @JavascriptInterface
        public void onClickLink() {

        }

        @Override
        @JavascriptInterface
        public void presentationProgress(int time) {

        }

        @Override
        @JavascriptInterface
        public void callBackPrev() {

        }

        @Override
        @JavascriptInterface
        public void callBackNext() {

        }


        @Override
        @JavascriptInterface
        public void setCurrentPageIndex(String json) {
            Toast.makeText(ImportedH5GridDetail.this,json,Toast.LENGTH_LONG).show();
        }

        @Override
        @JavascriptInterface
        public void initaliseSettings(String json) {
            // H5Settings parses the JSON from the page. The seek bar maximum is total minus one,
            // e.g. 10 slides give progress 0 to 9.
            h5Settings = new H5Settings(json);
            mTotalPage = h5Settings.getTotalSlides();
            mSeekBar.setMax(mTotalPage - 1);
        }

        @Override
        @JavascriptInterface
        public void slideChange(int page, String json) {
            ManageLog.I("debug","slideChange " + page + ", " + json);
            // The first slide report marks the page as loaded and enables the Record button.
            if (!isLoaded) {
                isLoaded = true;
                htmlLoaded();
            }

            // The page's slide number is taken as the 1-based current page.
            mCurrentPage = page;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the first report only, fonts are added and the page jumps to the
                    // remembered animation step.
                    if (mbFirst){
                        JavaScriptControl.addFonts(mWebView);
                        JavaScriptControl.asyncGotoAnimation(mWebView, mCurPageAnimation);
                        mbFirst = false;
                    }

                    togglePrevAndNextBtn();
                    if (mSeekBar != null){
                        // Moving the bar also fires onProgressChanged, which rewrites the page
                        // label.
                        mSeekBar.setProgress(mCurrentPage - 1);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void consoleLog(String log) {

        }


        @JavascriptInterface
        private void htmlLoaded() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Posted to the UI thread because the bridge calls this from a background
                    // thread.
                    mRecord.setEnabled(true);
                }
            });
        }

    }

    /**
     * Message codes for the handler below: one automatic upload, and one delayed seek.
     */
    private final int AUTO_UPLOAD = 290;
    private final int SEEK_HANDLE = 291;
    /**
     * Minimum gap in milliseconds between seek-driven page jumps.
     */
    private final long SPAN_TIME = 800;
    private long lastSeekTime = 0;
    /**
     * Pages requested by drags that are still waiting; only the last one is used, and gotoPage
     * clears the list.
     */
    private ArrayList<Integer> seekPosArray = new ArrayList<Integer>();

    /**
     * setView:(设置控件). <br/>
     *
     */
    private void setView() {
        // The WebView is configured and loading starts before any listener is attached.
        initWebView();

        mRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImportedFile();
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming only reports RESULT_OK to the caller and closes; no file is removed
                // here.
                String msg = getResources().getString(R.string.delete_msg, mFileInfo.getmName());

                new AlertDialog.Builder(ImportedH5GridDetail.this).setMessage(msg)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        mUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upload();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Parsed from the working folder; the delete, upload and record handlers all read this
        // object.
        mFileInfo = ImportedFileManager.parseImportedFile(
                Utils.TEMP_FOLDER_SAVE_ANIMATION, false, null);
        mName.setText(mFileName);
        // With an empty bank id there is nothing to look up, and the category label keeps its
        // layout text.
        if ("".equalsIgnoreCase(mFileInfo.getmBankid())) {

        } else {
            // The database stays open only for this single lookup, and an empty result leaves the
            // label unchanged.
            QuestionDbManagerForTiku dbManager = new QuestionDbManagerForTiku(this);
            dbManager.openDatabase();
            String cate = dbManager.getImportedGridDetailName(mFileInfo.getmBankid());
            dbManager.closeDatebase();
            if (!"".equalsIgnoreCase(cate)) {
                mCate.setText(cate);
            }
        }

        mPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Navigation is left to the page; the new page number comes back through
                // slideChange, which updates the buttons and the bar.
                JavaScriptControl.asyncPrev(mWebView);

                return;
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JavaScriptControl.asyncNext(mWebView);
                return;
            }
        });

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setProgress(0);
    }

    private UploadImportedHelper mUploadHelper = null;
    private void upload() {
        // The helper is built once, with the document id from mFileInfo, and reused by later
        // uploads, including the automatic one.
        if (mUploadHelper == null) {
            String docId = mFileInfo.getDocumentId();
            mUploadHelper = new UploadImportedHelper(this, docId);
        }
        mUploadHelper.uploadH5(Utils.getImportedUserPath(mFileName),mFileName);
        return;
    }

    /**
     * 加载导入课件
     *
     */
    private void loadImportedFile() {
        // Passes the step recorded for the current page; e.g. page 4 with map "4" -> "2" opens the
        // recorder at page 4, step 2, and an unrecorded page passes 0.
        openDocument(this, mFileInfo,mTotalPage,mCurrentPage,Integer.valueOf(getPageAnimation(String.valueOf(mCurrentPage))));

        // This screen closes right after launching the recorder.
        finish();
    }

    /**
     * 打开文档
     *
     * @param context       调用方Activity
     * @param fileInfo      文档信息
     * @param totalPage     总页数
     * @param currentPage   当前页
     * @param pageAnimation 当前页动画
     */
    public static void openDocument(Activity context, ImportedFileInfo fileInfo,int totalPage,int currentPage, int pageAnimation) {

        ManageLog.Action("打开文档： ImportedH5GriDetail_c openDocument_f " + fileInfo.getmName() + ",文档id=" + fileInfo.getDocumentId());
        // The presenter state is set before the recorder starts; the result comes back with
        // request code 1.
        MircoGlobalVariables.setPresenterState(true);
        Intent it = new Intent(context, CourseRecorderActivity.class);
        it.putExtra("docid", fileInfo.getDocumentId());
        it.putExtra("doc", "h5");

        it.putExtra("load_file_name", fileInfo.getmName());

        it.putExtra("load_file_pages", totalPage);
        it.putExtra("load_file_page_index", currentPage);
        it.putExtra("load_file_page_animation", pageAnimation);
        context.startActivityForResult(it, 1);
        return;
    }

    /**
     * 上一页下一页按钮
     */
    private void togglePrevAndNextBtn(){
        // With 0 or 1 pages both arrows hide and the label is left as it was. E.g. with 5 pages on
        // page 1, Prev hides, Next shows, and the label reads "1/5".
        if(mTotalPage<=1){
            mPrev.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
        }else{
            if(mCurrentPage > 1){
                mPrev.setVisibility(View.VISIBLE);
            }else{
                mPrev.setVisibility(View.GONE);
            }

            if(mCurrentPage < mTotalPage){
                mNext.setVisibility(View.VISIBLE);
            }else{
                mNext.setVisibility(View.GONE);
            }

            mPages.setText(mCurrentPage + "/"  + mTotalPage);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is zero-based, so progress 0 means page 1; releasing on the current page does
        // nothing.
        int pageNum = seekBar.getProgress() + 1;
        if(pageNum != mCurrentPage
                && pageNum >= 0 && pageNum <= mTotalPage) {

            long currSeekTime = System.currentTimeMillis();

            seekPosArray.add(pageNum);

            // On the very first seek lastSeekTime is 0. It is set to now, the gap becomes 0, and
            // that first jump is always delayed.
            if (lastSeekTime == 0) {
                lastSeekTime = currSeekTime;
            }

            // Within 800 ms of the last jump the request is queued and a SEEK_HANDLE message is
            // sent. E.g. drags at 0 ms and 300 ms queue pages 5 then 8, and 800 ms later page 8 is
            // shown once, because gotoPage removes the other pending messages.
            if (currSeekTime - lastSeekTime < SPAN_TIME) {
                Log.i("debug", "delay handle: " + (currSeekTime - lastSeekTime) + ", pageNum " + pageNum);
                handler.sendEmptyMessageDelayed(SEEK_HANDLE, SPAN_TIME);
            } else {
                Log.i("debug", "begin immediately handle: " + (currSeekTime - lastSeekTime) + ", pageNum " + pageNum);
                gotoPage(pageNum);
            }
        }
        return;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic setProgress alike, so the label tracks the bar in
        // both cases.
        mPages.setText(progress + 1 + "/" + mTotalPage);

        return;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Created during activity construction on the main thread, so messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AUTO_UPLOAD == msg.what) {
                upload();
            } else if(msg.what == SEEK_HANDLE){
                // The list is already empty when an earlier message or an immediate jump has gone
                // through gotoPage.
                int arrSize = seekPosArray.size();
                if(arrSize < 1){
                    Log.i("debug", "seek pos array null");
                } else {
                    int pageNum = seekPosArray.get(arrSize - 1);
                    Log.i("debug", "begin handle msg :" + pageNum);
                    gotoPage(pageNum);
                }
            }
        }
    };

    private void gotoPage(int pageNum) {
        Log.i("debug", "go to page "+pageNum+",curr time: " + System.currentTimeMillis());
        // Cancelling pending seek messages and clearing the queue ensures a burst of drags ends in
        // a single jump.
        handler.removeMessages(SEEK_HANDLE);
        seekPosArray.clear();
        JavaScriptControl.asyncGotoSlide(mWebView, pageNum);
        // The label is set at once; slideChange later confirms the page and refreshes the arrows.
        mPages.setText(pageNum + "/" + mTotalPage);
        // The next seek is timed against this jump.
        lastSeekTime = System.currentTimeMillis();
    }

    @Override
    public boolean handleMessage(Context context, int what, Object msg) {
        // Closes only when the message carries this class's name; false is returned in every case.
        if (what == AppCommonConstant.MSG_CLOSE_ACTIVITY && msg != null) {
            if (msg.equals(ImportedH5GridDetail.class.getName())) {
                finish();
            }
        }
        return false;
    }
}
