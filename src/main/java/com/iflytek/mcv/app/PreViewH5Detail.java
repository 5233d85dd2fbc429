/*
 * Previews an imported H5 course, then hands it to CourseRecorderActivity. Startup copies the
 * course folder, minus its H5 image folder, into the shared working folder on a background task
 * while a spinner shows. When the copy finishes, the copied index HTML loads into a WebView with a
 * JavaScript bridge. Through the bridge the page reports the slide count (which sizes the seek
 * bar), slide changes and animation steps; per-page animation steps are kept in a map behind
 * synchronized helpers. On the first load-end or slide-change report, the activity opens the
 * recorder at the current page and animation step and finishes itself, and seek-bar releases that
 * come too close together are delayed through a Handler.
 */
package com.iflytek.mcv.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.H5Settings;
import com.iflytek.mcv.app.view.js.JavaScriptControl;
import com.iflytek.mcv.app.view.js.JsIf;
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

public class PreViewH5Detail extends BaseImportedCourse
		implements SeekBar.OnSeekBarChangeListener, IMsgHandler {
	private WebView mWebView;
	private SeekBar mSeekBar;
	/**
	 * Slide count taken from the page settings; the seek bar max is one less because progress is
	 * zero-based while pages are one-based.
	 */
	private int mTotalPage = 0;
	/**
	 * One-based slide index as last reported by slideChange; it is also the key used in the
	 * animation map.
	 */
	private int mCurrentPage = 1;

	/**
	 * Last animation step reported by the page; the first slideChange replays it through
	 * asyncGotoAnimation.
	 */
	private int mCurPageAnimation = 0;

	private String mFileName;

	private ImportedFileInfo mFileInfo;
	private H5Settings h5Settings;
	/**
	 * Page number as a decimal string mapped to its animation step as a string, e.g. "4" -> "2";
	 * reached only through the synchronized helpers below.
	 */
	private Map<String, String> mPageAndAnimationMap = new HashMap<String, String>();

	/**
	 * Set by whichever of onLoadingEnd or slideChange arrives first, so the handoff to the
	 * recorder happens once.
	 */
	private boolean isLoaded = false;

	/**
	 * Set in onCreate; the first slideChange injects fonts and restores the animation step, then
	 * clears it.
	 */
	private boolean mbFirst = false;
	private String mTeacherId = null;
	
	// skips the H5 image folder when copying the course
	private FilenameFilter filter = new FilenameFilter(){
		
		@Override
		public boolean accept(File file,String filename) 
		{
			// Rebuilds the image folder path on every call from the source course's index HTML
			// parent plus H5_IMG. File drops the trailing separator when normalizing, so equals
			// matches only that exact folder entry, and a same-named folder at any other depth is
			// kept.
			String indexhtmlpath = Utils.getHtmlPath(Utils.getImportedUserPath(mFileName, mTeacherId));
			File indexhtmlFile = new File(indexhtmlpath);
			String root = indexhtmlFile.getParent();
			String imgFolder = root + File.separator + Utils.H5_IMG + File.separator;
			
			if(new File(file, filename).equals(new File(imgFolder)))
			{
				return false;
			}
			return true;
		}
		
	};

    /**
     * Message codes for the handler below; SPAN_TIME is the minimum gap in milliseconds that lets
     * a seek be sent at once instead of being delayed.
     */
    private final int AUTO_UPLOAD = 290;
    private final int SEEK_HANDLE = 291;
    private final long SPAN_TIME = 800;

    /**
     * Time of the last gotoPage. It stays zero until the first release, which then sets it to the
     * current time, so the very first seek always takes the delayed branch (difference 0 < 800).
     */
    private long lastSeekTime = 0;

    /**
     * Seek targets waiting for the delayed message; only the newest one is used, and gotoPage
     * empties the list.
     */
    private ArrayList<Integer> seekPosArray = new ArrayList<Integer>();

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (AUTO_UPLOAD == msg.what) {

                upload();
            } else if (msg.what == SEEK_HANDLE) { // 延迟handle

                // Several delayed messages can be queued, but gotoPage removes every remaining
                // SEEK_HANDLE message, so the first one to fire jumps to the newest target and the
                // rest never arrive.
                int size = seekPosArray.size();

                if (size < 1) {
                    Log.i("debug", "seek pos array null");
                } else {

                    int pageNum = seekPosArray.get(size - 1);
                    Log.i("debug", "begin handle msg :" + pageNum);

                    gotoPage(pageNum);

                }
            }
        };
    };

	private void upload() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FontController.copy(this);
		setContentView(R.layout.preview_h5);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registers this activity so handleMessage receives broadcast close messages; onDestroy
		// unregisters it.
		AppModule.instace().RegisterShell(this);

		mFileName = getIntent().getStringExtra("load_file_name");
        mTeacherId = getIntent().getStringExtra("teacherid");
		mbFirst = true;
		// Unless the device model name contains the checked substring, the shared static working
		// folder becomes this course's own import path, so the copy task's source and target are
		// the same path; otherwise the value already held in that static is kept.
		if (!Build.MODEL.contains("TegraNote"))
		{
			Utils.TEMP_FOLDER_SAVE_ANIMATION = Utils.getImportedUserPath(mFileName, mTeacherId);
		}
		// Starts with no stored animation steps, so getPageAnimation yields "0" for every page
		// until the page reports a step.
		mPageAndAnimationMap.clear();
		creatH5File();
	}
	
	private void creatH5File()
	{
		initProgressDialogSpinner();
		ClearAndCopyDir task = new ClearAndCopyDir(Utils.getImportedUserPath(mFileName, mTeacherId), 
				Utils.TEMP_FOLDER_SAVE_ANIMATION, new ClearAndCopyDir.OnClearAndCopyDirTaskListener(){

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFinished() {
						// findView must run before setView, because setView uses mWebView and
						// mSeekBar; the spinner shown in initProgressDialogSpinner is closed only
						// here or in onError.
						findView();
						setView();
						mProgressDialogSpinner.dismiss();
					}

					@Override
					public void onError() {
						// A failed copy closes the preview without loading anything.
						mProgressDialogSpinner.dismiss();
						finish();
						
					}

					@Override
					public FilenameFilter filter() {
						return filter;
					}

		
		});
		task.executeOnExecutor(ClearAndCopyDir.singleThreadExecutor, new Void[0]);
		
	}

	@Override
	protected void onDestroy()
	{
		closeWebView();
		super.onDestroy();
		AppModule.instace().UnRegisterShell(this);
		System.gc();
	}

	ProgressDialog mProgressDialogSpinner;

	/**
	 * Reuses the existing dialog if there is one; it is not cancelable, so it stays up until a
	 * copy callback dismisses it.
	 */
	private void initProgressDialogSpinner()
	{
		if (mProgressDialogSpinner == null)
		{
			mProgressDialogSpinner = new ProgressDialog(this);
		}
		mProgressDialogSpinner.setCancelable(false);
		mProgressDialogSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSpinner.setIndeterminate(true);
		mProgressDialogSpinner.setMessage(getResources().getString(R.string.wait));
		mProgressDialogSpinner.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView()
	{
		mWebView = (WebView) this.findViewById(R.id.import_detail_webview_pre);
		mSeekBar = (SeekBar) this.findViewById(R.id.changepage_seekbar_pre);
	}

	private synchronized void putPageAnimation(String key, String value)
	{
		mPageAndAnimationMap.put(key, value);
	}

	private synchronized void removePageAnimation(String key)
	{
		mPageAndAnimationMap.remove(key);
	}

	private synchronized boolean containsPage(String key)
	{
		return mPageAndAnimationMap.containsKey(key);
	}

	/**
	 * Falls back to "0" for a page with no stored step, so Integer.valueOf in loadImportedFile
	 * always gets a number.
	 */
	private synchronized String getPageAnimation(String key)
	{
		String temp = mPageAndAnimationMap.get(key);
		if (temp == null)
		{
			temp = "0";
		}
		return temp;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowContentAccess(true);
		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearMatches();
		// The page calls these callbacks under the name JsIf.
		mWebView.addJavascriptInterface(new MyJsIf(), "JsIf");
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			private VideoView mFullScreenVideo;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				// Removes an inline video from its frame and plays it over the whole screen until
				// the page hides it.
				if (view instanceof FrameLayout)
				{
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView)
					{
						VideoView video = (VideoView) frame.getFocusedChild();
						frame.removeView(video);
						addContentView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						mFullScreenVideo = video;
						video.start();
					}
				}
			}

			@Override
			public void onHideCustomView()
			{
				if (mFullScreenVideo != null)
				{
					((ViewGroup) mFullScreenVideo.getParent()).removeView(mFullScreenVideo);
					mFullScreenVideo = null;
				}
			}
			
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Forwards page console output, with its line number, to the app log, then returns
				// the default handling's result.
				String message = consoleMessage.message();
				int line = consoleMessage.lineNumber();
				
				ManageLog.I("onConsoleMessage", "message: " + message + ", lineNumber: " + line);
				
				return super.onConsoleMessage(consoleMessage);
			}

		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			// Returning true stops the WebView from following any link the page tries to open; the
			// user only sees a toast.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(PreViewH5Detail.this, R.string.toast_open_url_disable,
								Toast.LENGTH_SHORT).show();
					}
				});
				return true;
			}
		});
		// Loads the index HTML of the copied course from the working folder, with the URL passed
		// through Utils.convertUrl.
		String url = Utils.convertUrl("file://"
				+ Utils.getHtmlPath(Utils.TEMP_FOLDER_SAVE_ANIMATION));
		mWebView.loadUrl(url);
	}

	/**
	 * The WebView calls bridge methods on its own background thread, not the UI thread, so methods
	 * that touch views or the animation state post their work with runOnUiThread.
	 */
	private class MyJsIf implements JsIf
	{
		@Override
		public void consoleLog(final String log)
		{
		}

		@Override
		@JavascriptInterface
		public void onLoadingEnd()
		{
			// The first load-end report starts the handoff; later reports do nothing.
			if (!isLoaded)
			{
				isLoaded = true;
				htmlLoaded();
			}
		}

		@JavascriptInterface
		private void htmlLoaded()
		{
			// The work ends up in loadImportedFile on the UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadImportedFile();
						}
					});
				}
			});
		}

		@Override
		@JavascriptInterface
		public void presentationProgress(int percent)
		{
		}

		@Override
		@JavascriptInterface
		public void initaliseSettings(final String setting)
		{
			// Parses the settings string for the slide count; for example, 10 slides give a seek
			// range of 0 to 9.
			h5Settings = new H5Settings(setting);
			mTotalPage = h5Settings.getTotalSlides();
			mSeekBar.setMax(mTotalPage - 1);
		}

		@Override
		@JavascriptInterface
		public void onClickLink()
		{
		}

		@Override
		@JavascriptInterface
		public void onInsertWb(int index)
		{
			ManageLog.D("", "onInsertWb>>>");
		}

		@Override
		@JavascriptInterface
		public void onInsertPicture(int index, String url)
		{
		}

		@Override
		@JavascriptInterface
		public void onFunctionExists(String result)
		{
		}

		@Override
		@JavascriptInterface
		public void onMovToNxtAnim(final int curAniIndex)
		{
			// Stores the step on the UI thread, against whatever mCurrentPage holds at that
			// moment.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					setAniIndex(curAniIndex);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void onMovToPrvAnim(final int curAniIndex)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setAniIndex(curAniIndex);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void onAniIndex(String anix)
		{
		}

		@Override
		@JavascriptInterface
		public void onPlayVideo(int index)
		{
		}

		@Override
		@JavascriptInterface
		public void onPlayingStart()
		{
		}

		@Override
		@JavascriptInterface
		public void onPlayingEnd()
		{
		}

		@Override
		@JavascriptInterface
		public void setCurrentPageIndex(String currentPage)
		{
			Toast.makeText(PreViewH5Detail.this, currentPage, Toast.LENGTH_LONG).show();
		}

		@Override
		@JavascriptInterface
		public void callBackNext()
		{
		}

		@Override
		@JavascriptInterface
		public void callBackPrev()
		{
		}

		@Override
		@JavascriptInterface
		public void slideChange(final int slideIndex, String style)
		{
			ManageLog.I("debug", "slideChange " + slideIndex + ", " + style);
			// A slide change can also start the handoff if no load-end report has come yet.
			if (!isLoaded)
			{
				isLoaded = true;
				htmlLoaded();
			}
			// Set before the post, so the runnable below reads the newest slide index.
			mCurrentPage = slideIndex;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// On the first slide change only, adds fonts and jumps to mCurPageAnimation,
					// which is 0 unless an animation callback arrived earlier.
					if (mbFirst)
					{
						JavaScriptControl.addFonts(mWebView);
						JavaScriptControl.asyncGotoAnimation(mWebView, mCurPageAnimation);

						mbFirst = false;
					}
					if (mSeekBar != null)
					{
						// Slide 3 becomes progress 2. Setting the progress in code does not call
						// onStopTrackingTouch, so it sends no seek back to the page.
						mSeekBar.setProgress(mCurrentPage - 1);
					}
				}
			});
		}
	};

	/**
	 * Records the step under the current page, replacing any earlier value; for example, page 4 at
	 * step 2 stores "4" -> "2".
	 */
	public void setAniIndex(int curAniIndex)
	{
		mCurPageAnimation = curAniIndex;
		if (containsPage(String.valueOf(mCurrentPage)))
		{
			removePageAnimation(String.valueOf(mCurrentPage));
		}
		putPageAnimation(String.valueOf(mCurrentPage), String.valueOf(mCurPageAnimation));
	}

	private void setView()
	{
		// The page starts loading before the course info is parsed; mFileInfo is only read later,
		// in loadImportedFile.
		initWebView();
		mFileInfo = ImportedFileManager.parseImportedFile(Utils.TEMP_FOLDER_SAVE_ANIMATION, false, mTeacherId);

		// 分类起名
		String bankId = mFileInfo.getmBankid();
		if (!"".equalsIgnoreCase(bankId))
		{ // 公共题库
			QuestionDbManagerForTiku db = new QuestionDbManagerForTiku(PreViewH5Detail.this);
			db.openDatabase();
			String cate = db.getImportedGridDetailName(bankId);
			db.closeDatebase();
			if (!"".equalsIgnoreCase(cate))
			{
			}
		}
		mSeekBar.setOnSeekBarChangeListener(this);
		// Progress 0 corresponds to page 1.
		mSeekBar.setProgress(0);
	}

	private void loadImportedFile()
	{
		// Passes the current one-based page and its stored animation step (default 0), then
		// finishes so this preview does not stay on the back stack.
		openDocument(this, mFileInfo, mTotalPage, mCurrentPage, Integer.valueOf(getPageAnimation(String.valueOf(mCurrentPage))), mTeacherId);
		finish();
	}

	/**
	 * 打开文档，在CourseRecorderActivity中预览h5文档
	 * 
	 * @param fileInfo
	 * @param pageCount
	 *            h5总页数
	 * @param currentIndex
	 *            开始播放的页码
	 */
	public static void openDocument(Activity context, ImportedFileInfo fileInfo, int pageCount,
			int currentIndex, int animationIndex, String uid)
	{
		ManageLog.Action("打开文档： PreViewH5GriDetail_c openDocument_f " + fileInfo.getmName()
				+ ",文档id=" + fileInfo.getDocumentId());
		// Sets the global presenter state before launching; the recorder gets doc type "h5", the
		// page count, the start page and animation step, and isPreView true, with request code 1.
		MircoGlobalVariables.setPresenterState(true);
		Intent it = new Intent(context, CourseRecorderActivity.class);
		it.putExtra("docid", fileInfo.getDocumentId());
		it.putExtra("doc", "h5");
		it.putExtra("load_file_name", fileInfo.getmName());
		it.putExtra("load_pdu_uid", uid);
		it.putExtra("load_file_pages", pageCount);
		it.putExtra("load_file_page_index", currentIndex);
		it.putExtra("load_file_page_animation", animationIndex);
		it.putExtra("isPreView", true);
		context.startActivityForResult(it, 1);
	}

	/**
	 * Stops and destroys the WebView, printing any exception, then clears the field so a second
	 * call does nothing.
	 */
	private void closeWebView()
	{

		if (mWebView != null)
		{
			try
			{
				mWebView.stopLoading();
				mWebView.removeAllViews();
				mWebView.destroyDrawingCache();
				mWebView.destroy();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mWebView = null;
		}

	}

	/**
	 * Dragging does nothing; the page only changes when the touch ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

    /**
     * Drops pending delayed seeks and queued targets, jumps to the slide, and records the time
     * used by the throttle.
     */
    private void gotoPage(int pageNum) {

        Log.i("debug", "go to page " + pageNum + ",curr time: " + System.currentTimeMillis());

        handler.removeMessages(SEEK_HANDLE);
        seekPosArray.clear();

        JavaScriptControl.asyncGotoSlide(mWebView, pageNum);

        lastSeekTime = System.currentTimeMillis();
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
        // Progress is zero-based, so progress 2 means page 3.
        int pageNum = seekBar.getProgress() + 1;

        if (pageNum == mCurrentPage) return;

        if (pageNum < 0 || pageNum > mTotalPage) return;

        // Example: with the last seek at t=1000, a release at t=1500 (gap 500 < 800) queues a
        // delayed message for 800 ms later; another release at t=1600 queues a second one. The
        // first message to fire goes to the page from t=1600 and removes the other. A release at
        // t=2000 (gap 1000) is sent at once.
        long currSeekTime = System.currentTimeMillis();

        seekPosArray.add(pageNum);

        if (lastSeekTime == 0) {
            lastSeekTime = currSeekTime;
        }

        // seeks closer together than SPAN_TIME are delayed so only the last one is handled
        if (currSeekTime - lastSeekTime < SPAN_TIME) {

            Log.i("debug", "delay handle: " + (currSeekTime - lastSeekTime) + ", pageNum " + pageNum);
            handler.sendEmptyMessageDelayed(SEEK_HANDLE, SPAN_TIME);
        } else {
            Log.i("debug", "begin immediately handle: " + (currSeekTime - lastSeekTime) + ", pageNum " + pageNum);
            gotoPage(pageNum);

        }
	}

	@Override
	public boolean handleMessage(Context context, int what, Object obj)
	{
		// Finishes only when the message is the close code and its payload equals this class's
		// name; it always returns false.
		if (what == AppCommonConstant.MSG_CLOSE_ACTIVITY &&
                obj != null && obj.equals(PreViewH5Detail.class.getName()))
		{
		    finish();
		}
		return false;
	}
}
