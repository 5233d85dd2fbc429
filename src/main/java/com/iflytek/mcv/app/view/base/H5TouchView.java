/*
 * Shows an HTML5 courseware page in a WebView, with an ImageView overlay for inserted pictures and
 * whiteboard pages and a paint layer on top for strokes, and keeps it in step with the recorder or
 * player activity that hosts it. Commands such as next, prev, gotoSlide, insertPicture and
 * insertWb are queued in H5SyncTask under a numeric task code, and their JavaScript runs only once
 * that queue is empty. The page answers through the JsIf bridge, and the matching callback fetches
 * the queued item with the same code to learn whether the change should be broadcast, then
 * finishes it. A recorder context records page and animation changes, builds a replayable init set
 * while the recorder is stopped, and inserts new page entries; a player context mostly forwards
 * changes to the connection handler. Loading goes loadUrl, initWebView, then the page's
 * initaliseSettings and onLoadingEnd callbacks, and the last of these replays the init set and any
 * slide change reported earlier.
 */
package com.iflytek.mcv.app.view.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.BaseImportedCourse;
import com.iflytek.mcv.app.BaseImportedH5Course;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.DataGuesser;
import com.iflytek.mcv.app.view.data.H5Settings;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.js.JavaScriptControl;
import com.iflytek.mcv.app.view.js.JsIf;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.ImportedLoader;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.FontController;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.player.loader.RemoteCastPlayLoader;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Children are stacked in insertion order: the WebView at index 0 at the bottom, then the
 * ImageView overlay, then the H5PaintView, so strokes are always drawn above both the page and any
 * inserted picture.
 */
public class H5TouchView extends TouchView {
	private final int DISTANCE_DPI = 160;
	private WebView mWebView = null;
	/**
	 * Slide index last reported by the page through slideChange, or set by the picture and
	 * whiteboard callbacks; mLastH5Page below is the page last actually shown, and comparing the
	 * two decides whether the zoom is reset.
	 */
	private int mH5Page = 0;
	private int mLastH5Page = 0;
	private ImageView mImageView = null;
	private String mUrl;
	private boolean mbRecorder = true;
	/**
	 * Animation step to jump to when the page first finishes loading; every slide change and
	 * animation step sets it to -1, which makes gotoAnimation do nothing afterwards.
	 */
	private int mSeekPageAnimation = 0;
	private int mPageAnimationCount = 0;
	/**
	 * True from view creation or a (re)load until gotoAnimation has done its first synchronous
	 * jump; webviewLoaded only runs the load-complete callback while it is still set.
	 */
	private boolean mbFirst = false;
	/**
	 * Set by picture and whiteboard insertion and cleared in setAniIndex the first time the page
	 * reports a gc value that differs from its page, which then forces a GotoSlide.
	 */
	private boolean mImproveGC = false;
	/**
	 * Written from the JavaScript bridge thread, so reads and writes are done while holding the
	 * myJsIf lock.
	 */
	private boolean mAnimPlaying = false;
	/**
	 * Set by cancleImport; once set, webviewLoaded no longer sends its completion message to
	 * BaseImportedH5Course.
	 */
	private boolean bImportCancel;
	
	public static final String LOCAL_FILE_FLAG = "http://localhost";
	
	private enum AnimStatus{Anim_None, Anim_Pause, Anim_Pending, Anim_Play};
	private AnimStatus mAnimStatus = AnimStatus.Anim_None;
	
    private enum SentStatus{SentStatus_NONE, SentStatus_NO_SENT, SentStatus_SENT}
    /**
     * NONE until gotoSlide sets SENT or NO_SENT from its isSent flag; isEvalSent accepts NONE and
     * SENT, and onSlideChange_i moves it to NO_SENT after it broadcasts a slide change that no
     * queued command asked for.
     */
    private SentStatus mSentStatus = SentStatus.SentStatus_NONE;
	
	private PageInfo.COMMAND_TYPE mToutchType = PageInfo.COMMAND_TYPE.h5;
	/**
	 * Queue of pending commands keyed by task code (0 whiteboard, 1 picture, 2 go to slide, 12
	 * next animation, 22 previous animation) plus the page type recorded for each page index,
	 * which showPage reads back.
	 */
	private H5SyncTask mH5SyncTask = new H5SyncTask(); 
	private boolean mIsShowImporting = false;
	private View mParent = null;
	public H5Settings mH5Settings = null;
	/**
	 * JSON array text of commands replayed by the page after loading; addInitSet appends to it
	 * only while the recorder is stopped.
	 */
	private String mInitSet;
	/**
	 * Set only inside the UI runnable posted by webviewLoaded, so bridge callbacks that arrive
	 * before that are treated as pre-load and cached.
	 */
	private boolean mbLoaded = false;
	private boolean mIsLoadFromNet = false;
	private ProgressDialog mProgDialog = null;
	private H5SyncTask.IH5SyncTask mOnLoadComplete = null;
	/**
	 * Picture and whiteboard entries with absolute src paths, appended by addPreRecordedImgOrWbSet
	 * alongside the init set.
	 */
	private JSONArray mInitJosonArray = new JSONArray();
	
	public H5TouchView(Context context, PageInfo.COMMAND_TYPE tt) {
		super(context);
		mToutchType = tt;
		initView(context);
	}
	
	/**
	 * The command type is taken from the parent player view; with a null parent the default h5
	 * type is kept and only a log line is written.
	 */
	public H5TouchView(Context context, H5PlayerView parent) {
		super(context);
		mParent = parent;
		if(mParent != null) {
			mToutchType = ((H5PlayerView)mParent).getCommandType();
		}
		else {
			ManageLog.A("h5", "H5TouchView, H5PlayerView is null");
		}
		
		initView(context);
	}
	
	public H5TouchView(Context context, H5RecorderView parent) {
		super(context);
		mParent = parent;
		if(mParent != null) {
			mToutchType = ((H5RecorderView)mParent).getCommandType();
		}
		else {
			ManageLog.A("h5", "H5TouchView, H5RecorderView is null");
		}
		
		initView(context);
	}
	
	/**
	 * Builds the gesture detector and the ImageView and H5PaintView layers; the WebView itself is
	 * created later by loadUrl, so mWebView stays null until then.
	 */
	private void initView(Context context) {
		mContext = context;
		mGD = new GestureDetector(context, new MyGestureListener());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mbFirst = true;
		mBitmapRect = new RectF();
		mImageView = new ImageView(mContext);
		addView(mImageView, rlp);

		if (mPaintView == null) {
			mPaintView = new H5PaintView(mContext, this);
			addView(mPaintView, rlp);

			if (mRecorder != null) {
				mPaintView.setRecorder(mRecorder);
			}
			if (mShareManager != null) {
				mPaintView.setShareManaget(mShareManager);
			}
		}
		mScaleType = ImageView.ScaleType.CENTER;

		create_object_count++;
	}

	public void setSeekPageAnimation(int animation) {
		mSeekPageAnimation = animation;
	}
	
	public int getSeekPageAnimation() {
		return mSeekPageAnimation;
	}
	
	/**
	 * Prefers the animation index the page reported through H5Settings; before initaliseSettings
	 * has run it falls back to the requested seek animation.
	 */
	public int getCurPageAnimation() {
		if (mH5Settings != null) {
			return mH5Settings.getAnimation();
		}
		else
			return mSeekPageAnimation;
	}

    /**
     * When a WebView with a URL already exists only mUrl is replaced and nothing is reloaded;
     * otherwise the view is built, configured and starts loading, and onload is run later from
     * webviewLoaded.
     */
    public void loadUrl(float decode_ratio, String url, H5SyncTask.IH5SyncTask onload) {
    	if (!isEmpty()) {
    		mUrl = url;
    	} else {
    		ManageLog.Action("H5TouchView加载URL=" + url);
            FontController.copy(mContext);
            mUrl = url;
            mOnLoadComplete = onload;
            mBitmapDecodeRatio = decode_ratio;			// 位图烧制比率
            mSuppMatrix.set(mBaseMatrix);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mWebView = new WebView(mContext);
			// Index 0 places the WebView under the image and paint layers; addViewInLayout adds it
			// without requesting a new layout pass.
			addViewInLayout(mWebView, 0, rlp);
			setWebviewVisible(true);
			initWebView();
			releaseBitmap();

			if (mPaintView == null) {
				mPaintView = new H5PaintView(mContext, this);
				addView(mPaintView, rlp);

				if (mRecorder != null) {
					mPaintView.setRecorder(mRecorder);
				}
				if (mShareManager != null) {
					mPaintView.setShareManaget(mShareManager);
				}
			}
		}
	}

	/**
	 * Resets to a blank page state: decode ratio 1, base matrix restored, bitmap released, image
	 * overlay hidden, and existing strokes marked unedited; width and height are not read.
	 */
	public void setImageBitmapWidthAndHeight(int width, int height) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mBitmapDecodeRatio = 1.0f;
		mSuppMatrix.set(mBaseMatrix);
		releaseBitmap();
		setWebviewVisible(true);

		if (mPaintView == null) {
			mPaintView = new H5PaintView(mContext, this);
			addView(mPaintView, rlp);

			if (mRecorder != null) {
				mPaintView.setRecorder(mRecorder);
			}
			if (mShareManager != null) {
				mPaintView.setShareManaget(mShareManager);
			}
		} else {
			mPaintView.setEdited(false);
		}

	}

	public void setmWebView(WebView mWebView) {
	    this.mWebView = mWebView;
    }

    @Override
    public void setImageBitmap(Bitmap bmp, float decode_ratio) {
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    	mBitmapDecodeRatio = decode_ratio;			// 位图烧制比率
    	mSuppMatrix.set(mBaseMatrix);
    	releaseBitmap();
    	mBitmap = bmp;
		// The usable height subtracts the top bar once for recorder and player activities and
		// twice for an imported-course activity, so the aspect comparison below matches the space
		// actually given to the page.
		DisplayMetrics mDisplayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
		int screen_width = mDisplayMetrics.widthPixels;
		int screen_height = 0;
		double screenrate;
		double bmprate;
		if(mContext instanceof RecorderView.IRecorderActivity) {
			screen_height = mDisplayMetrics.heightPixels - MyApplication.getTopH();
		} else if (mContext instanceof BaseImportedCourse) {
			screen_height = mDisplayMetrics.heightPixels - MyApplication.getTopH() * 2;
		} else if (mContext instanceof IPlayerActivity){
			screen_height = mDisplayMetrics.heightPixels - MyApplication.getTopH();
		} else {
			screen_height = mDisplayMetrics.heightPixels;
		}
    	// Tall pictures are fitted and centred, wide ones pinned to the top. Example: a 1920x1080
    	// screen in a recorder with a 80 px top bar gives rate 1000/1920 = 0.52; a 1000x750 bitmap
    	// (0.75) gets FIT_CENTER, a 2000x500 one (0.25) gets FIT_START; a zero width also gives
    	// FIT_START.
    	if(mBitmap != null && mBitmap.getWidth() != 0 && screen_width != 0) {
    		bmprate = mBitmap.getHeight()*1.0 / mBitmap.getWidth();
    		screenrate = screen_height*1.0 / screen_width;
    		if(bmprate >= screenrate){
    			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		} else {
				mImageView.setScaleType(ImageView.ScaleType.FIT_START);
    		}
    	} else {
			mImageView.setScaleType(ImageView.ScaleType.FIT_START);
    	}
        mImageView.setImageBitmap(bmp);

    	if (mPaintView == null) {
    		mPaintView = new H5PaintView(mContext, this);
    		addView(mPaintView, rlp);
    		if (mRecorder != null) {
    			mPaintView.setRecorder(mRecorder);
    		}
    		if (mShareManager != null) {
    			mPaintView.setShareManaget(mShareManager);
    		}
    	}
    	else {
    		mPaintView.setEdited(false);
    	}
    }

	/**
	 * Sets up the WebView before the first load: JavaScript on, wide viewport, no file-URL cross
	 * access, and the JsIf bridge registered, then shows the import dialog and loads mUrl.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		//设置和获取WebView所支持的功能，包括http请求，本地文件访问，js代码运行和js调用android程序功能
		WebSettings webSetting = mWebView.getSettings();		//得到当前设置；
		webSetting.setJavaScriptEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setAllowFileAccess(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setAllowFileAccessFromFileURLs(false);
		webSetting.setAllowContentAccess(true);
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setDatabaseEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Cache and history are dropped so a reused WebView does not show a stale copy of a
		// previous course.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearMatches();

		mWebView.setWebChromeClient(new WebChromeClient() {
            private VideoView mFullScreenVideo;

			@Override  
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The video leaves its frame and plays over the whole screen until the page hides it.
                if(view instanceof FrameLayout){
                    FrameLayout frame = (FrameLayout)view;
                    if(frame.getFocusedChild() instanceof VideoView){
                        VideoView video = (VideoView) frame.getFocusedChild();
                        frame.removeView(video);
                        ((Activity) mContext).addContentView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        mFullScreenVideo = video;
                        video.start();
                    }
                }
            }

            @Override
            public void onHideCustomView() {
                if (mFullScreenVideo != null) {
                    ((ViewGroup) mFullScreenVideo.getParent()).removeView(mFullScreenVideo);
                    mFullScreenVideo = null;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String message = consoleMessage.message();
				int lineNumber = consoleMessage.lineNumber();
				ManageLog.A("onConsoleMessage", "message: " + message + ", lineNumber: " + lineNumber);
				return super.onConsoleMessage(consoleMessage);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Toast.makeText(
					mContext,
					R.string.toast_open_url_disable,
					Toast.LENGTH_SHORT
				).show();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 保证接收一切指令放在404后面
				if (mContext instanceof RecorderView.IRecorderActivity) {
					String pageTitle = view.getTitle();
					RecorderView.IRecorderActivity instance = (RecorderView.IRecorderActivity)mContext;
					// A finished page whose title contains 404 is handled as a failed load: the
					// import is cancelled without closing the activity and webViewLoadFail is
					// called.
					if (pageTitle != null && pageTitle.indexOf("404") >= 0) {
						ManageLog.Action("404 页面加载错误 停止接收一切指令 弹出框结束课堂 ：errorCode=404");
						cancleImport(false);
						instance.webViewLoadFail();
					} else {
						// 检测js指令是否存在
						verifyInsertPictureFunctionExists();
						instance.webViewLoadOK();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ManageLog.Action("页面加载错误：errorCode=" + errorCode);
				if (mContext instanceof RecorderView.IRecorderActivity) {	
					RecorderView.IRecorderActivity instance = (RecorderView.IRecorderActivity)mContext;
					cancleImport(false);
					instance.webViewLoadFail();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			// http://localhost 开头的请求改为读取 assets 或本地文件
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
				WebResourceResponse response = null;
				// Below HONEYCOMB the method returns null, so the WebView fetches every request
				// itself.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					response = super.shouldInterceptRequest(view, url);
					if(url.startsWith("http://localhost/android_asset")){
						String path = url.replaceFirst("http://localhost/android_asset/", "");
						try {

							InputStream is = H5TouchView.this.getContext().getAssets().open(path);

							// Every served file is declared as image/png with UTF-8 encoding,
							// whatever its real type.
							response = new WebResourceResponse("image/png", "UTF-8", is);
						} catch(IOException e){
							e.printStackTrace();
						}
						ManageLog.I("h5","shouldInterceptRequest, url: "+url);
					} else if(url.startsWith(LOCAL_FILE_FLAG)) {
						String path = url.replaceFirst(LOCAL_FILE_FLAG, "file://");
						try {
							path = getPathFromUri(path);
							// Only files inside the app's course folder are served to the page.
							if (!new File(path).getCanonicalPath().startsWith(new File(Utils.APP_FOLDER).getCanonicalPath() + File.separator))
								throw new IOException("outside " + Utils.APP_FOLDER + ": " + path);
							// A path whose canonical form is not below the canonical
							// Utils.APP_FOLDER, such as one climbing out with .., throws; the
							// exception is caught and the default response from super is returned
							// instead.
							FileInputStream is = new FileInputStream(path);
							response = new WebResourceResponse("image/png", "UTF-8", is);

							ManageLog.A("h5", "shouldInterceptRequest, path: "+path+", size: "+is.available());
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				return response;

			}

		});

		// Marks the page as not loaded so bridge callbacks arriving during this load are cached
		// until onLoadingEnd.
		mbLoaded = false;
		mbFirst = true;
		
		showDialog();

		// The interface must be registered before loadUrl so the page's script can reach JsIf from
		// its first run; its methods are then called on the WebView's bridge thread, not the UI
		// thread.
		mWebView.addJavascriptInterface(myJsIf, "JsIf");
		mWebView.reload();
		mWebView.loadUrl(mUrl);
	}
	
	public void activeView() {
		if(mWebView != null) 
			mWebView.onResume();
	}
	
	/**
	 * Runs once per load, from onLoadingEnd on the bridge thread: replays the init set, reports
	 * completion unless the import was cancelled, closes the dialog, and then sets mbLoaded from a
	 * UI-thread runnable; it always returns true.
	 */
	private boolean webviewLoaded() {
		if (!mbLoaded) {
            // 播放预录
            if ((mInitSet != null && !"".equalsIgnoreCase(mInitSet)) || "[]".equalsIgnoreCase(mInitSet)) {
                JavaScriptControl.gotoInitSet(mWebView, mInitSet);
            }

            if(!bImportCancel){
                AppModule.instace().sendMessage(BaseImportedH5Course.class, this.mContext, 4096, BaseImportedH5Course.class.getName());
            }
			
			dismissDialog();
			
			((Activity)mContext).runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (mbFirst) {
    					gotoAnimation();
    					if (mOnLoadComplete != null) {
    						mOnLoadComplete.onExecute();
    					}
                        if (mContext instanceof RecorderView.IRecorderActivity
                                && MircoGlobalVariables.isPresenter() && !mIsLoadFromNet && !mIsPreView) {
                        }
    				}
                    mbLoaded = true;
    			}
    		});
		}
		return true;
	}

	public boolean isLoaded(){
		return mbLoaded;
	}
	
	public void setLoadFromNet(boolean value) {
		mIsLoadFromNet = value;
	}
	
	/**
	 * Clears strokes and restarts the load with the same URL; as with the first load, mbFirst
	 * makes the seek animation apply again once loading ends.
	 */
	public void reload() {
		if (mPaintView!=null) {
			mPaintView.clearCanvas(false);
			mPaintView.setEdited(false);
		}
		showDialog();
		mbLoaded = false;
		mbFirst = true;
		setWebviewVisible(true);
		mWebView.reload();
		mWebView.loadUrl(mUrl);
	}
	/**
	 * 说明 ：  判断录制器是否处于停止状态
	 * 		  前提条件：mRecorder值不为空
	 * @return
	 */
	private boolean isRecorderStop() {
		if(mRecorder!=null){
			int rec_status = mRecorder.getRecorderStatus();
			// Only status 0 counts as stopped; a null recorder returns false, so no commands are
			// added to the init set.
			if(rec_status == 0){
				return true;
			}
		}
		return false;
	}

	public void setInitSet(String initSet) {
		mInitSet = initSet;
	}
	
	/**
	 * Empty or null gives "[]"; otherwise double quotes become single quotes, e.g. ["a"] becomes
	 * ['a'].
	 */
	public String getInitSet() {
		return StringUtils.isEmpty(mInitSet) ? "[]" : mInitSet.replaceAll("\"", "\'");
	}
	
	public JSONArray getmInitJosonArray() {
		return mInitJosonArray;
	}

	public void setmInitJosonArray(JSONArray mInitJosonArray) {
		this.mInitJosonArray = mInitJosonArray;
	}

	/**
	 * Forwards only down and single-tap events to the WebView, and only when the user is the
	 * presenter or FLAG_IS_STUDENT is false; scrolls and flings are left to the normal touch path.
	 */
	public class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			if (mWebView != null && (MircoGlobalVariables.isPresenter() || FLAG_IS_STUDENT == false)) {
				mWebView.dispatchTouchEvent(e);
			}
			
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mWebView != null && (MircoGlobalVariables.isPresenter() || FLAG_IS_STUDENT == false)) {
				mWebView.dispatchTouchEvent(e);
			}

			// Returning true marks the tap as consumed by the detector; onDown returns false.
			return true;
		}
				
	}

	// 把json指令追加到mInitSet数组中
	private void addInitSet(String json) {
		// Each command is stored as a string element, not a nested object. Example: with mInitSet
		// null and json {"a":1} the result is ["{\"a\":1}"]. If mInitSet is not valid JSON the
		// exception is printed and mInitSet stays unchanged.
		try {
			JSONArray array = null;
			if (StringUtils.isEmpty(mInitSet)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(mInitSet);
			}
			array.put(array.length(), json);
			
			mInitSet = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @方法名：addPreRecordedImgOrWbSet
	 * @功能描述：添加预录信息的图片和白板部分
	 * @前提条件：src取出来的只是相对目录，所以要拼装成绝对路径
	 * @param json
	 * @返回值：void
	 */
	private void addPreRecordedImgOrWbSet(String json){
		// Both "src" and "page" must be present in json; if either is missing the JSONException is
		// printed and nothing is appended, while any array created above is kept.
		try{
			if(mInitJosonArray == null){
				mInitJosonArray = new JSONArray();
			}
			JSONObject saveJson = new JSONObject();
			JSONObject temp  = new JSONObject(json);
			String src = temp.getString("src");
			src = RecorderUtils.getRecordSrcPath(src);
			saveJson.put("src", src);
			saveJson.put("page", temp.getString("page"));
			mInitJosonArray.put(saveJson);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown only when mIsShowImporting is set and the activity is not finishing; the dialog is
	 * built once, teachers get a button that cancels the import and closes the activity, and it
	 * cannot be dismissed by back.
	 */
	private void showDialog() {
		if (!((Activity)mContext).isFinishing()) {
			if(mIsShowImporting){
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgDialog==null) {
							mProgDialog = new ProgressDialog(mContext);	
							//教师显示取消
							if(MircoGlobalVariables.getCurrentUser().isTeacher()){
								mProgDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消导入", new DialogInterface.OnClickListener(){
				                      public void onClick(DialogInterface dialog, int which) {
				                    	  cancleImport(true);
				                      }
				                      });
							}
						}
						mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgDialog.setMessage("正在导入...");
						mProgDialog.setCancelable(false);
						mProgDialog.show();
					}
				});
			}
		}
	}
	
	/**
	 * Closes the dialog and sets bImportCancel; with isCloseActivity true a recorder activity is
	 * finished as well, while load errors pass false and leave it open.
	 */
	private void cancleImport(boolean isCloseActivity) {
		if (mProgDialog!=null) {
			mProgDialog.dismiss();
		}
		bImportCancel = true;
		if(isCloseActivity){
			if(mContext != null && mContext instanceof RecorderView.IRecorderActivity){
				((Activity)mContext).finish();
			}
		}
	}
	
	public void closeDialog() {
		dismissDialog();
	}
	
	/**
	 * Posted to the UI thread because callers such as webviewLoaded run on the bridge thread.
	 */
	private void dismissDialog() {
		if (!((Activity)mContext).isFinishing()) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgDialog!=null) {
						mProgDialog.dismiss();
					}
				}
			});
		}
	}

	// goto animation with idx
	public void gotoAnimation() {
		// A negative seek index skips everything; otherwise the first call after a load with a
		// known URL adds fonts and jumps synchronously, clearing mbFirst, and later calls use the
		// asynchronous jump.
		if (mSeekPageAnimation >= 0) {
			if (!isEmpty()) {
				String url = mWebView.getUrl();
				if (mbFirst && !TextUtils.isEmpty(url)) {
					JavaScriptControl.addFonts(mWebView);
					JavaScriptControl.gotoAnimation(mWebView, mSeekPageAnimation);
					mbFirst = false;
				} else {
					JavaScriptControl.asyncGotoAnimation(mWebView, mSeekPageAnimation);
				}
			}
		}
	}

	String insertPictureFunctionName = "insertPicture";
	/**
	 * The answer comes back through onFunctionExists, which enables the picture button only when
	 * the page defines insertPicture.
	 */
	private void verifyInsertPictureFunctionExists() {
		JavaScriptControl.verifyFunctionExists(mWebView, insertPictureFunctionName);
	}

	/**
	 *@说明： 设置ImageView在FrameLayout中的偏移
     * 在跟新ImageView的图片的时候，重新设置ImageView在FrameLayout中的偏移
	 * 说明：	h5触屏的背景大小会根据uimodel变化，为了保证与原始ppt转成序列化时的尺寸一致,实现WYS效果
	 * 	实现流程：
	 * 		1.先获取当前父窗体的widthc、heightc;
	 * 		2.然后根据预期模式height*width、父窗体的widthc、heightc计算出实际的背景大小；（getDocumentRect）
	 * 		3.根据实际的背景大小再换算出ImageView在FrameLayout中的偏移量；
	 * @param bmp_width		// 待设置图片的宽度
	 * @param bmp_height	// 待设置图片的高度
	 */
	private void setImageViewPos(int bmp_width, int bmp_height) {
		boolean isAvail = isAvailView();

		float screenW = !isAvail ? getPageWidth() : getWidth(); // 当前窗口的widthc
		float screenH = !isAvail ? getPageHeight() : getHeight();	//当前窗口的heightc

        // 计算出实际背景大小位置
		RectF src = TouchView.getDocumentRect(mScaleType, mH5Settings.getWidth(), mH5Settings.getHeight(), screenW, screenH);
		if (!src.isEmpty()) {
			// 计算出要显示的图片的大小位置
			RectF bmp = TouchView.getDocumentRect(mScaleType, bmp_width, bmp_height, src.width(), src.height());

            // 根据背景所在FrameLayout中的位置偏移来换算出所要显示的图片offset
			bmp.offset(src.left, src.top);
			// The same left and top are used for the right and bottom padding, so the picture
			// stays centred inside the page rectangle.
			mImageView.setPadding((int)bmp.left, (int)bmp.top, (int)bmp.left, (int)bmp.top);
		}
	}

	/**
	 * Nothing is broadcast when the page did not change; code 0 is used here, while the animation
	 * callbacks use 2 for next and 1 for previous.
	 */
	private void sendPrevOrNextPageContent(int page, int lastPage, int animation, String src) {
		if (page != lastPage) {
			BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(0, mToutchType.name(), page, animation, src);
		}
	}
	/**
	 * False only after a slide change has been broadcast on its own (NO_SENT), until gotoSlide
	 * with isSent or a link click resets the status.
	 */
	public boolean isEvalSent(){
        return mSentStatus == SentStatus.SentStatus_NONE || mSentStatus == SentStatus.SentStatus_SENT;
    }

	/**
	 * Records the page as H5 in the sync task, then for a recorder records and possibly broadcasts
	 * the change and shows the page, and for a player only shows it; both reset the seek animation
	 * and remember the page.
	 */
	private void onSlideChange_i(final int lastPage, final int page, final String json) {
        mH5SyncTask.addPage(page, PageInfo.PAGE_TYPE.H5, "");

        if(!((Activity)mContext).isFinishing()) {

            // 录制
            if (mContext instanceof RecorderView.IRecorderActivity) {
                // While the recorder is stopped the slide jump is also saved into the init set, so
                // it is replayed on the next load.
                if (isRecorderStop()) {
                    String gotoslideJson = JavaScriptControl.getGotoslideJson(page);
                    addInitSet(gotoslideJson);
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // Code 2 picks up a gotoSlide queued by this view; its isSent flag decides
                        // the broadcast, and onActionFinish clears it from the queue.
                        H5SyncTask.SyncTaskItem item = isSentPdu(2);
                        boolean isSent = isSentPdu(item);
                        // A change the page made on its own (no queued item, page differs) is
                        // broadcast once by a presenter or teacher. Example: lastPage 3, page 4,
                        // no item, status NONE gives isSent true and status NO_SENT, so a further
                        // unrequested change is not broadcast until the status is reset.
                        if (!isSent && item == null && page != lastPage && (MircoGlobalVariables.isPresenter() || MircoGlobalVariables.getCurrentUser().isTeacher())
                                && isEvalSent()) {
                            isSent = true;
                            mSentStatus = SentStatus.SentStatus_NO_SENT;
                        }
                        onRecordGotoSlide_i(page, lastPage, json, isSent);
                        onActionFinish(item);

                        showPage(page);
                        if (mLastH5Page != page) {
                            revertView(isSent);
                        }
                        // -1 stops later gotoAnimation calls from jumping back to the initial seek
                        // step.
                        mSeekPageAnimation = -1;
                        mLastH5Page = page;
                    }
                });
            }

            // 播放
            if (mContext instanceof IPlayerActivity) {
                showPage(page);
                mSeekPageAnimation = -1;
                mLastH5Page = page;
            }
        }
    }

	/**
	 * Uses the page type stored in the sync task: pictures are reloaded only when the page
	 * actually changed, H5 pages hide the overlay, whiteboard pages show an empty overlay over the
	 * hidden page, and an unknown page does nothing.
	 */
	private void showPage(int page) {
        H5SyncTask.H5PageInfo pageInfo = mH5SyncTask.getPage(page);
        if (pageInfo != null && pageInfo.pageType == PageInfo.PAGE_TYPE.PDF_IMAGE) {
	        if (mLastH5Page != page) {
                loadBitmap(pageInfo.src);
            }
        } else if (pageInfo != null && pageInfo.pageType == PageInfo.PAGE_TYPE.H5) {
            setWebviewVisible(true);
        } else if (pageInfo != null && pageInfo.pageType == PageInfo.PAGE_TYPE.WHITEBOARD) {
            releaseBitmap();
            mImageView.setImageBitmap(null);
            setWebviewVisible(false);
        }
    }

	/**
	 * Applies the animation state first, then passes the parsed mJson (null if it fails to parse)
	 * to the recorder; a page beyond the slide count stops any playing movie.
	 */
	private void onRecordGotoSlide_i(final int page, final int lastPage, final String json, final boolean isSent) {
        ManageLog.A("h5", "onRecordGotoSlide_i, page: " + page + "lastPage: " + lastPage + ", isSent: " + isSent + ", " + json + ", isSent: " + isSent);
        parseAnimJson(json);
        JSONArray array = null;
        try {
            array = new JSONArray(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((RecorderView.IRecorderActivity)mContext).gotoSlideRecorder(array, page, lastPage, isSent);

        // mH5Settings must already be set by initaliseSettings, as it is dereferenced here.
        if (page > mH5Settings.getTotalSlides()) {
            JavaScriptControl.stopMovie(mWebView);
        }
    }

    /**
     * Reads the first element of json for the animation step. Example:
     * [{"animaIndex":3,"animaCount":5}] sets animation 3 with length 5 and skips the page query;
     * without animaIndex the animation is set to 0 and getAniIndex asks the page.
     */
    private void parseAnimJson(String json) {
	    int amination = 0;
	    boolean findAnim = true;
        try {
            JSONArray arr = new JSONArray(json);
            if(arr.length() > 0){
                JSONObject obj = (JSONObject) arr.get(0);
                if(obj.has("animaIndex")){
                    amination = obj.optInt("animaIndex");
                    mPageAnimationCount = obj.optInt("animaCount");
                    findAnim = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAnimation(amination);

	    // The page query answers later through onAniIndex; gotoAnimation below runs right away
	    // either way.
	    if (findAnim) {
            getAniIndex();
        }
        gotoAnimation();
    }

    /**
     * Media on the page is muted before the change, and the view is reset only when the page
     * differs.
     */
    public void onPlayGotoSlide_i(int page, int lastPage, int animation, boolean isSent) {
        JavaScriptControl.muteMedia(mWebView);
        if (isSent) {
            sendPrevOrNextPageContent(page, lastPage, animation, "");
        }

		if (lastPage != page) {
			revertView(isSent);
		}
    }

    /**
     * Registers the page as a picture page and, in a recorder, sets the index, saves the insert
     * while stopped, adds a page entry if it is new, uploads or notifies, and shows the bitmap; in
     * a player it only broadcasts when asked.
     */
    public void onInsertPicture_i(final int page, final String url, final boolean isSent) {
        mImproveGC = true;
        mH5SyncTask.addPage(page, PageInfo.PAGE_TYPE.PDF_IMAGE, url);
        if (mContext instanceof RecorderView.IRecorderActivity) {
            final int lastPage = getH5Index();
            setH5Index(page);
            getAniIndex();
            if (isRecorderStop()) {
                String imgJson = JavaScriptControl.genImgJson(page, url);
                addInitSet(imgJson);
                addPreRecordedImgOrWbSet(imgJson);
            }
            // A page number beyond the recorder's page count means the picture created a new page,
            // so a PageInfo entry keyed to lastPage is added.
            if (page > ((RecorderView.IRecorderActivity)mContext).getPageCount()) {
                addPageInfo(PageInfo.PAGE_TYPE.PDF_IMAGE, url, page, lastPage, 0, 0);
            }

            uploadImg(isSent, page, lastPage, url);

            String path = loadBitmap(url);
            ManageLog.A("h5", "onInsertPicture_i, path: "+path);
        }

        if (mContext instanceof IPlayerActivity) {
            if (isSent) {
                sendPrevOrNextPageContent(page, mLastH5Page, 0, url);
            }
        }

		if (mLastH5Page != page) {
			revertView(isSent);
		}
		mLastH5Page = page;
    }

    /**
     * Whether or not the picture is sent, the callback runs immediately and tells the recorder
     * about the page change on the UI thread; only a sent picture is passed to PictrueUpload
     * first.
     */
    private void uploadImg(boolean isSent, final int page, final int lastPage, String url) {
	    PictrueUpload.IUploadCallback callback = new PictrueUpload.IUploadCallback() {
	        @Override
            public void onUploadFinish() {
                if (!((Activity)mContext).isFinishing()) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            ((RecorderView.IRecorderActivity)mContext).pageChange(0,
                                    page, lastPage, 0, false);
                        }
                    });
                }
            }
        };
        if (isSent) {
            PictrueUpload upload = new PictrueUpload(mContext);
            int index = ((RecorderView.IRecorderActivity)mContext).getCurrentPageIndex();
            upload.insertPictureH5(mToutchType, index, page, lastPage, url, null);

            callback.onUploadFinish();
        } else {
            callback.onUploadFinish();
        }
    }

    /**
     * lastPage is read before the index is overwritten so the change and the new page entry refer
     * to the previous page.
     */
    public void onInsertWb_i(final int page, boolean isSent) {
        final int lastPage = getH5Index();
        mH5SyncTask.addPage(page, PageInfo.PAGE_TYPE.WHITEBOARD, "");
        if (mContext instanceof RecorderView.IRecorderActivity) {
            setH5Index(page);
            getAniIndex();
            if (isRecorderStop()) {
                String gotoWbJson = JavaScriptControl.getGotoslideWbJson(page);
                addInitSet(gotoWbJson);
                addPreRecordedImgOrWbSet(gotoWbJson);
            }
            if (page > ((RecorderView.IRecorderActivity)mContext).getPageCount()) {
                addPageInfo(PageInfo.PAGE_TYPE.WHITEBOARD, "cmd:wb", page, lastPage, 0, 0);
            }
            ((RecorderView.IRecorderActivity)mContext).pageChange(0,
                    page, lastPage, 0, false);
            if(isSent){
                final int index = ((RecorderView.IRecorderActivity)mContext).getCurrentPageIndex();
                // The whiteboard is sent with the page index one lower than the recorder's current
                // index and the view's current size.
                BaseMircoConnHandler.getInstance().sendInsertWhiteboardContent(mToutchType.name(), index - 1, page, getWidth(), getHeight());
            }
        }

        if (mContext instanceof IPlayerActivity) {
            if (isSent) {
                sendPrevOrNextPageContent(page, mLastH5Page, 0, "cmd:wb");
            }
        }
        if (mLastH5Page != page) {
            revertView(isSent);
        }
        mImproveGC = true;
        mLastH5Page = page;
    }

	private boolean isAnimPlaying() {
		synchronized (myJsIf) {
			return mAnimPlaying;
		}
	}
	
	/**
	 * Bridge methods run on the WebView's JavaScript thread; those that touch views or recorder
	 * state post their work with runOnUiThread and skip it when the activity is finishing.
	 */
	private JsIf myJsIf = new JsIf() {

		// Holds the slide reported before loading finished, replayed by onLoadingEnd.
		private int _page = 0;
		private String _json = null;

		@Override
		@JavascriptInterface
		public void slideChange(final int page, final String json) {
			final int lastPage = getH5Index();

			setH5Index(page);
			if (!mbLoaded) {// 播放预录
				_page = page;
				_json = json;
		    }
		    else {
				ManageLog.A("h5", "slideChange, page: "+page+", json: "+json);
                onSlideChange_i(lastPage, page, json);
            }
		}
		
		@Override
		@JavascriptInterface
		public void setCurrentPageIndex(String index) {

		}
		
		@Override
		@JavascriptInterface
		public void onInsertWb(final int page) {
			// Code 0 matches the task queued by insertWb.
			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					public void run() {
                        H5SyncTask.SyncTaskItem item = isSentPdu(0);
                        boolean isSent = isSentPdu(item);
						onInsertWb_i(page, isSent);
						onActionFinish(item);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void onInsertPicture(int page, String url) {
			// A localhost URL is converted to a plain file path before it is stored or loaded.
			if (url.startsWith(H5TouchView.LOCAL_FILE_FLAG)) {
				url = getPathFromUri(url.replaceFirst(H5TouchView.LOCAL_FILE_FLAG, "file://"));
			}
			final int ipage = page;
			final String iurl = url;

			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        H5SyncTask.SyncTaskItem item = isSentPdu(1);
                        boolean isSent = isSentPdu(item);
                        onInsertPicture_i(ipage, iurl, isSent);
                        onActionFinish(item);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void onMovToNxtAnim(final int index) {
			ManageLog.A("h5", "onMovToNxtAnim index=" + index);
			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mContext instanceof RecorderView.IRecorderActivity) {
							mH5Settings.setAnimation(index);
							H5SyncTask.SyncTaskItem item = isSentPdu(12);
							boolean isSent = isSentPdu(item);
							((RecorderView.IRecorderActivity)mContext).pageChange(2, getH5Index(), getH5Index(), index, isSent);
							onActionFinish(item);
							if (isRecorderStop()) {
								String nextJson = JavaScriptControl.getNextJson();
								addInitSet(nextJson);
							}
						}
						if (mContext instanceof IPlayerActivity) {
							// A remote-cast player already follows another device, so it does not
							// resend steps.
							boolean isSent = isSentPlayer();
							if (isSent) {
								BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(2, mToutchType.name(), getH5Index(), index, "");
							}
						}
						mSeekPageAnimation = -1;
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void onMovToPrvAnim(final int index) {
			ManageLog.A("h5", "onMovToPrvAnim index=" + index);
			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mContext instanceof RecorderView.IRecorderActivity) {
							mH5Settings.setAnimation(index);
							H5SyncTask.SyncTaskItem item = isSentPdu(22);
							boolean isSent = isSentPdu(item);
							((RecorderView.IRecorderActivity)mContext).pageChange(1, getH5Index(), getH5Index(), index, isSent);
							onActionFinish(item);
							if (isRecorderStop()) {
								String prevJson = JavaScriptControl.getPrevJson();
								addInitSet(prevJson);
							}
						}

						if (mContext instanceof IPlayerActivity) {
							boolean isSent = isSentPlayer();
							if (isSent) {
								BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(1, mToutchType.name(), getH5Index(), index, "");
							}
						}
						mSeekPageAnimation = -1;
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void onPlayVideo(final int index) {
			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mRecorder != null) {
							// 播放视频 录制
							int status = mRecorder.getRecorderStatus();
							if (status == 1 && mContext instanceof RecorderView.IRecorderActivity) {
								mRecorder.playVideo(index, getH5Index());
							}
							// 播放
							BaseMircoConnHandler.getInstance().sendMediaContent(mToutchType.name(), getCurrentPage(), 0, index);
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public synchronized void presentationProgress(int time) {
		}

		@Override
		@JavascriptInterface
		public void callBackNext() {
		}

		@Override
		@JavascriptInterface
		public void callBackPrev() {
		}

		@Override
		@JavascriptInterface
		public void onPlayingStart() {
			// Starting playback also resets the pause state, so a later next or prev is not
			// treated as resuming a paused animation.
			synchronized(myJsIf) {
				mAnimPlaying = true;
				mAnimStatus = AnimStatus.Anim_None;
			}
		}

		@Override
		@JavascriptInterface
		public void onPlayingEnd() {
			synchronized(myJsIf) {
				mAnimPlaying = false;
			}
		}

		@Override
		@JavascriptInterface
		public void initaliseSettings(final String json) {
			mH5Settings = new H5Settings(json);
			ManageLog.Action("加载h5设置=" + json);
			Handler handler = getHandlerEx();
			if (handler != null) {
				RectF rect = TouchView.getDocumentRect(mScaleType, mH5Settings.getWidth(), mH5Settings.getHeight(), TouchView.getPageWidth(), TouchView.getPageHeight());
				mPaintView.parentSetOriginMatrixAndRect(mBitmapOriginMatrix, rect);
			}
		}

		@Override
		@JavascriptInterface
		public void onFunctionExists(String result) {
			handleOnFunctionExists(result);
		}

		@Override
		@JavascriptInterface
		public void onAniIndex(final String result) {
			if (!((Activity)mContext).isFinishing()) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setAniIndex(result);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void onClickLink() {
            // A link click resets the sent status so the next page-initiated slide change can be
            // broadcast again.
            mSentStatus = SentStatus.SentStatus_NONE;
        }

		@Override
		@JavascriptInterface
		public void onLoadingEnd(){
			final int lastPage = getH5Index();
			webviewLoaded();
			onSlideChange_i(lastPage, _page, _json);
			Handler handler = getHandlerEx();
			if (handler != null) {
				Utils.sendMessage(handler, 55, 0, null);
			}
		}

		@Override
        @JavascriptInterface
		public void consoleLog(String log) {
		    ManageLog.Action("JS记录日志：" + log);
        }
	};
	/**
	 * Parsed by onRecordGotoSlide_i and reset to "[]" by clear.
	 */
	private String mJson = "[]";
	
	public void setRecorder(boolean recorder) {
		mbRecorder = recorder;
	}
	
	public boolean getRecorder() {
		return mbRecorder;
	}
	
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		if (mWebView != null) {
			JavaScriptControl.resume(mWebView);
		}
	}

	public void play() {
		if (mWebView != null) {
			JavaScriptControl.play(mWebView);
		}
	}

	public void reloadPage(int drawWith) {
		if (mWebView != null) {
			JavaScriptControl.reloadPage(mWebView, drawWith);
		}
	}

	@Override
	public void revertView(boolean isSent) {
		zoomTo(1.0f, getWidth() / 2, getHeight() / 2);
		RectF rt = getCurrentBitmapRect();
		if(rt != null) {
			postTranslate(-rt.left, -rt.top);
			if(mRecorder != null && mRecorder.getRecorderStatus() == 1){
				mRecorder.pageZoom(1.0f, getWidth() / 2, getHeight() / 2);
			}
			mPaintView.resetConstantValue();
		    invalidate();
			if (isSent) {
				final float x = getWidth() / 2.0f;
				final float y = getHeight() / 2.0f;
				if (!mIsPreView) {
					BaseMircoConnHandler.getInstance().sendHandscaleContent(mPaintView.getCommandType().name(), getCurrentPage(), 0, x, y, 1.0f, getWidth(), getHeight(), true);
				}
			}
		}
	}
	
	public int  getH5Index() {
		return mH5Page;
	}
	
	public int getLastPlayerIndex() {
		return mLastH5Page;
	}

	private void setH5Index(int h5Page) {
		mH5Page = h5Page;
	}

	/**
	 * A paused animation is resumed instead of stepping back; otherwise the step is queued as task
	 * 22 and runs after the queue empties.
	 */
	public void prev(final PageInfo pageInfo, final int aminIndex, final ImportedLoader.IHttpLoaderListener l, final boolean isSent) {
		if (isWritePauseAnim()) {
			playPausingAnim();
		}
		else {
			waitExecRunnable(22, pageInfo, aminIndex, l, isSent, new H5SyncTask.IH5SyncTask() {
				@Override
				public void onExecute() {
					if (mH5Settings != null) {
						// One step back uses asyncPrev, any other target jumps directly. Example:
						// current 4, target 3 or -1 gives asyncPrev; target 1 gives
						// asyncGotoAnimation(1).
						if (mH5Settings.getAnimation() - 1 == aminIndex || aminIndex == -1) {
							JavaScriptControl.asyncPrev(mWebView);
						} else {
							JavaScriptControl.asyncGotoAnimation(mWebView, aminIndex);
						}
                        ManageLog.A("h5", "prev, page: "+mH5Page+", current animation: "+mH5Settings.getAnimation()+", animation: "+aminIndex+", isSent: "+isSent);
                    }
				}
			});
		}
	}

	/**
	 * Only a pending animation is started; other pause states are left unchanged.
	 */
	private void playPausingAnim() {
		if (mAnimStatus == AnimStatus.Anim_Pending) {
			mAnimStatus = AnimStatus.Anim_Play;
			resume();
		}
	}

	/**
	 * Forward counterpart of prev, queued as task 12.
	 */
	public void next(final PageInfo pageInfo, final int aminIndex, final ImportedLoader.IHttpLoaderListener l, final boolean isSent) {
		if (isWritePauseAnim()) {
			playPausingAnim();
		}
		else {
			waitExecRunnable(12, pageInfo, aminIndex, l, isSent, new H5SyncTask.IH5SyncTask() {
				@Override
				public void onExecute() {
					if (mH5Settings != null) {
						// Example: current 2, target 3 or -1 gives asyncNext; target 5 jumps
						// straight to step 5.
						if (mH5Settings.getAnimation() + 1 == aminIndex || aminIndex == -1) {
							JavaScriptControl.asyncNext(mWebView);
						} else {
							JavaScriptControl.asyncGotoAnimation(mWebView, aminIndex);
						}
                        ManageLog.A("h5", "next, page: "+mH5Page+", current animation: "+mH5Settings.getAnimation()+", animation: "+aminIndex+", isSent: "+isSent);
                    }
				}
			});
		}
	}

	public void playVideo(int index) {
		JavaScriptControl.playVideo(mWebView, index);
	}
	
	/**
	 * The same slide is handled at once without queueing and the listener is called directly; a
	 * different slide stores the sent status, queues task 2, and applies the animation only when
	 * it is above 0.
	 */
	public void gotoSlide(final int index, final int animateIndex, final PageInfo pageInfo, final ImportedLoader.IHttpLoaderListener l, final boolean isSent) {
        if (getH5Index() == index) {
            JavaScriptControl.asyncShowPage(mWebView, index);
            setH5Index(index);

            JavaScriptControl.asyncGotoAnimation(mWebView, animateIndex);

            if (l != null) {
                l.onFinish(pageInfo);
            }
        }
        else {
            mSentStatus = isSent ? SentStatus.SentStatus_SENT : SentStatus.SentStatus_NO_SENT;
            waitExecRunnable(2, pageInfo, l, isSent, new H5SyncTask.IH5SyncTask() {
                @Override
                public void onExecute() {
                    JavaScriptControl.asyncGotoSlide(mWebView, index);
                    if (animateIndex > 0) {
                        JavaScriptControl.asyncGotoAnimation(mWebView, animateIndex);
                    }
                }
            });
        }
        if (mH5Settings != null) {
            ManageLog.A("h5", "gotoSlide, page: "+index+", current animation: "+mH5Settings.getAnimation()+", animation: "+animateIndex+", isSent: "+isSent);
        }
    }
	
	/**
	 * Queued as task 2 without page info or listener, so its slide callback is matched like a
	 * normal gotoSlide.
	 */
	public void gotoSlideSeek(final int index,  boolean isSent) {
        waitExecRunnable(2, null, null, isSent, new H5SyncTask.IH5SyncTask() {
            @Override
            public void onExecute() {
                JavaScriptControl.gotoSlideSeek(mWebView, index);
            }
        });
        if (mH5Settings != null) {
            ManageLog.A("h5", "gotoSlideSeek, page: " + index + ", current animation: " + mH5Settings.getAnimation() + ", isSent: " + isSent);
        }
	}
	
	/**
	 * The overlay is reset first; a recorder queues the page-side insert as task 0, while a player
	 * just shows the overlay over the hidden page.
	 */
	public void insertWb(PageInfo pageInfo, ImportedLoader.IHttpLoaderListener l, boolean isSent) {
	    setImageBitmapWidthAndHeight(getPageWidth(), getPageHeight());
        if (mContext instanceof RecorderView.IRecorderActivity) {

            waitExecRunnable(0, pageInfo, l, isSent, new H5SyncTask.IH5SyncTask() {
				@Override
				public void onExecute() {
					JavaScriptControl.insertWb(mWebView);

				}
			});
        }
        else {
            setWebviewVisible(false);
        }
    }

	public void hidePage() {
		JavaScriptControl.hidePage(mWebView);
	}
	
	/**
	 * In a recorder the path is returned unchanged and the picture appears when the page calls
	 * onInsertPicture; otherwise the bitmap is loaded now and the resolved path, or "" on failure,
	 * is returned.
	 */
	public String insertPicture(final String path, PageInfo pageInfo, ImportedLoader.IHttpLoaderListener l, boolean isSent) {
	    String iPath = path;
	    if (mContext instanceof RecorderView.IRecorderActivity) {

            waitExecRunnable(1, pageInfo, l, isSent, new H5SyncTask.IH5SyncTask() {
				@Override
				public void onExecute() {
					JavaScriptControl.insertPicture(mWebView, path);
				}
			});
        }
        else {

            iPath = loadBitmap(path);
        }
        return iPath;
	}

	// 加载图片
	private String loadBitmap(String path) {
		// The page is hidden even when decoding fails; the empty-string result is how callers
		// learn the file was not found.
		path = getPathFromUri(path);
        Bitmap bmp = BitmapUtils.loadBitmap(path, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            setImageBitmap(bmp, 1.0f);
			setImageViewPos(bmp.getWidth(), bmp.getHeight());
        }
        setWebviewVisible(false);
		if(bmp == null){
			ManageLog.A("h5", "loadBitmap error, not found file: "+path);
		}
		return bmp == null ? "" : path;
	}

	// 把 file:// 的uri去掉，解码得到原路径名
	public static String getPathFromUri(String uri) {
		if (uri.startsWith("file://")) {
			uri = uri.substring("file://".length());
			// 检查是否含有如%E4%B8%AD类似特殊字符，解码
			if (uri.contains("%"))
				uri = URLDecoder.decode(uri);
		}
		return uri;
	}

	public int getTotalPage() {
		return mH5Settings != null ? mH5Settings.getTotalSlides() : 0;
	}
	
	public H5Settings getH5Settings() {
		return mH5Settings;
	}

	private void setAniIndex(String result) {
	    // Settings are updated before the fields are read; "ani" is required, "gc" and "page"
	    // default to -1. Example: with mImproveGC set, gc 3 and page 5 trigger GotoSlide(5) once
	    // and clear the flag.
	    if (mH5Settings != null) {
            mH5Settings.parseAnimationJson(result);
        }
        try {
            JSONObject object = new JSONObject(result);
            int amin = object.getInt("ani");
            int gc = object.optInt("gc", -1);
            int page = object.optInt("page", -1);

            setAnimation(amin);
            if (mImproveGC && gc > 0 && gc != page) {
                JavaScriptControl.GotoSlide(mWebView, page);
                mImproveGC = false;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mH5Settings to be set; the length comes from the last animaCount seen by
     * parseAnimJson.
     */
    private void setAnimation(int amin) {
        mH5Settings.setAnimationLength(mPageAnimationCount);
        mH5Settings.setAnimation(amin);
    }

    /**
     * Pages past the slide count (inserted pictures or whiteboards) cannot answer, so a reply with
     * animation 0 is built locally. Example: index 7 with 5 slides passes
     * {'page':7,'len':1,'ani':0} to onAniIndex.
     */
    private void getAniIndex() {
        if (!((Activity)mContext).isFinishing()) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if(getH5Index() <= mH5Settings.getTotalSlides()){
	                    JavaScriptControl.getCurAnimateIndex(mWebView, getH5Index());
                    }
                    else{
                        String json = "{'page':"+getH5Index()+",'len':1,'ani':0}"; //自己生成json警告页面0动画
                        myJsIf.onAniIndex(json);
                    }
                }
            });
        }
    }

	/**
	 * Null, empty or unparsable results are ignored; only the insertPicture check has a handler.
	 */
	private void handleOnFunctionExists(String result) {
		if (result != null && !"".equalsIgnoreCase(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String name = jsonObject.optString("name", "");
				boolean exists = jsonObject.optBoolean("exists", false);

				if (insertPictureFunctionName.equalsIgnoreCase(name)) {
					handleOnInsertPictureFunctionExists(exists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the picture button only in a recorder and only when the page reported the function
	 * exists.
	 */
	private void handleOnInsertPictureFunctionExists(boolean exists) {
		if (!((Activity)mContext).isFinishing()) {
			if (mContext instanceof RecorderView.IRecorderActivity && exists) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((RecorderView.IRecorderActivity)mContext).setImageBtnShow();
					}
				});
			}
		}
	}

    public String getJson() {
        return mJson;
    }

    /**
     * Refreshes the UI model when the page size is unknown or differs from this view, then by
     * content: bitmap, H5 page, or a plain bitmap rectangle when no video is playing.
     */
    @Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r ,b);

		if (getPageWidth() == 0 || (getPageWidth() != getWidth() || getPageHeight() != getHeight())) {
			mDataGuesser.put(new DataGuesser.UIModel(getWidth(), getHeight()));

			if (!mIsPreView) {
				updateUIModel(mDataGuesser);
			}
		}

        if (mBitmap != null) {
            mDataGuesser.put(new DataGuesser.UIModel(getWidth(), getHeight()));
            if (!mIsPreView) {
                updateUIModel(mDataGuesser);
            }
        }
        else if (mWebView != null) { // is H5
			mDataGuesser.put(new DataGuesser.UIModel(getWidth(), getHeight()));
			if (!mIsPreView) {
				updateUIModel(mDataGuesser);
			}
            // For H5 content the drawing rectangle is the layout bounds; once loaded, the paint
            // view is given the page rectangle again so strokes keep their position after a
            // resize.
            mBitmapRect.set(l, t, r, b);
            if (mbLoaded) {
	            RectF rect = TouchView.getDocumentRect(mScaleType, mH5Settings.getWidth(), mH5Settings.getHeight(), getPageWidth(), getPageHeight());
	            mPaintView.parentSetOriginMatrixAndRect(mBitmapOriginMatrix, rect);
            }
			mPaintView.updateStrokes();
        }
        else if (!mbVideoPlaying) {
			if (getPageWidth() > 0 && getPageHeight() > 0) {
				getBitmapRect(mScaleType, TouchView.getPageWidth(), TouchView.getPageHeight());
			}
			else {
				mBitmapRect.set(l, t, r, b);
			}
        }
        mFinishInflate = true;
    }

	/**
	 * The new entry takes the recorder's next page number, stores the H5 page index, and is added
	 * keyed to lastPage.
	 */
	public void addPageInfo(PageInfo.PAGE_TYPE type, String path, int page, int lastPage, int w, int h) {
    	PageInfo page_data = new PageInfo(((RecorderView.IRecorderActivity)mContext).getNextPageNo(), type, path, w, h);
		page_data.setH5Index(page);
		((RecorderView.IRecorderActivity)mContext).addPageById(lastPage, page_data);
	}

	/**
	 * Only the image overlay changes visibility; showing the page clears and hides the overlay,
	 * hiding it shows the overlay and asks the page to hide its content.
	 */
	private void setWebviewVisible(boolean value) {
		if (value) {
			releaseBitmap();
			mImageView.setImageBitmap(null);
			mImageView.setVisibility(View.GONE);
		}
		else {
			mImageView.setVisibility(View.VISIBLE);
			hidePage();
		}
	}
	
	private void onTabImageBitmap () {
		BitmapDrawable d=(BitmapDrawable)mImageView.getDrawable();
		Bitmap bm=d.getBitmap();
		mImageView.setImageBitmap(bm);
	}
	
	public void onResume() {
		if (mWebView != null)
			mWebView.onResume();
	}
	
	/**
	 * The page is told to pause through JavaScript before the WebView itself is paused.
	 */
	public void onPause() {
		if (mWebView != null) {
			JavaScriptControl.pause(mWebView);
			mWebView.onPause();
		}
	}
	
	/**
	 * The gesture detector sees each event first so taps can be forwarded to the WebView, then
	 * normal dispatch continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGD.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The WebView is stopped and destroyed and the field nulled, so isEmpty reports true and a
	 * later loadUrl builds a new one; any error while destroying is printed and ignored.
	 */
	@Override
	public void release() {
		super.release();
        mDataGuesser.clear();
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
			System.gc();
		}
		removeAllViews();
	}
	
	/**
	 * True when there is no WebView or no URL; loadUrl uses this to decide whether to build a new
	 * WebView.
	 */
	public boolean isEmpty() {
		return mWebView == null || TextUtils.isEmpty(mUrl);
	}
	
	/**
	 * Resets load and replay state and detaches the bridge; with no WebView the resulting
	 * exception is caught and printed.
	 */
	public void clear() {
		mUrl = "";
		mbLoaded = false;
		mbFirst = true;
		mInitSet = null;
		mJson = "[]";
		try {
			mWebView.removeJavascriptInterface("JsIf");
			mWebView.removeAllViews();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pause and pending both make next and prev resume the animation rather than queue a step.
	 */
	public boolean isWritePauseAnim() {
		return (mAnimStatus == AnimStatus.Anim_Pause) || (mAnimStatus == AnimStatus.Anim_Pending);
	}
	
	/**
	 * Returns the queued item for this task code; the boolean overload below treats a null item as
	 * not sent.
	 */
	private H5SyncTask.SyncTaskItem isSentPdu(int task) {
    	return mH5SyncTask.isSentTask(task);
    }
	
	private boolean isSentPdu(H5SyncTask.SyncTaskItem item) {
    	return item == null ? false : item.isSent;
    }
	
	private void onActionFinish(H5SyncTask.SyncTaskItem item) {
		mH5SyncTask.onFinish(item);
	}
	
	/**
	 * The activity's own handler, used for settings and load-end messages; waitExecRunnable
	 * instead uses this view's handler.
	 */
	private Handler getHandlerEx() {
		return mContext instanceof RecorderView.IRecorderActivity ? ((RecorderView.IRecorderActivity)mContext).getHandler() :
			mContext instanceof IPlayerActivity ? ((IPlayerActivity)mContext).getHandler() : null;
	}

	private boolean isSentPlayer() {
		PlayerFactory.IPlayLoader playLoader = ((IPlayerActivity) mContext).getPlayLoader();
		return !(playLoader instanceof RemoteCastPlayLoader);
	}
	
	private void waitExecRunnable(final int task, final PageInfo pageInfo, ImportedLoader.IHttpLoaderListener l, boolean isSent, final H5SyncTask.IH5SyncTask syncTask) {
		waitExecRunnable(task, pageInfo, -1, l, isSent, syncTask);
	}
	
	/**
	 * View.getHandler is null while the view is detached, in which case the command is dropped and
	 * its listener never called.
	 */
	private void waitExecRunnable(final int task, final PageInfo pageInfo, final int aminIndex, final ImportedLoader.IHttpLoaderListener l, final boolean isSent, final H5SyncTask.IH5SyncTask syncTask) {
		final Handler handler = getHandler();
		if (handler != null) {
       		mPageInfo = pageInfo;
			// 等待同步任务队列为空后再执行，否则每100ms重试一次
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!((Activity)getContext()).isFinishing()) {
						// Waits until no earlier command is pending, polling every 100 ms, then
						// pushes this task before running its JavaScript so the page's reply finds
						// it; polling stops once the activity is finishing.
						if (mH5SyncTask.isEmpty()) {
							mH5SyncTask.pushTask(task, pageInfo, aminIndex, l, isSent);
							syncTask.onExecute();
						}
						else {
							handler.postDelayed(this, 100);
						}
					}
				}
			}, 0);
		}
	}

	public PageInfo.COMMAND_TYPE getCommandType() {
		return mToutchType;
	}
	
	/**
	 * The page id comes from the parent recorder or player view; with any other parent it is 0.
	 */
	@Override
	public int getCurrentPage() {
		return mParent instanceof H5RecorderView ? ((H5RecorderView)mParent).getCurrentPageId() : mParent instanceof H5PlayerView ? ((H5PlayerView)mParent).getCurrentPageId() : 0;
	}

}
