/*
 * Shows an answer report web page in a WebView and lets the page call back into the activity.
 * goAnswerReport builds the report URL from a question command and passes it as EXTRA_URL.
 * onCreate reads that URL and hands the WebView, the loading indicator and the failure view to
 * WebViewWrap, which loads it. The nested MyJsIf bridge turns page calls into toasts, an image
 * preview dialog, file logging or closing. The activity also finishes itself on matching EventBus
 * events, and onDestroy unregisters and tears the WebView down.
 */
package com.iflytek.studentclasswork.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.controller.SwitchFragmentEvent;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.events.DestroyActivityEvent;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.base.ClassworkActivity;
import com.iflytek.studentclasswork.ui.dialog.anim.AVLoadingIndicatorView;
import com.iflytek.studentclasswork.ui.view.widget.BaseJsIfInterface;
import com.iflytek.studentclasswork.ui.view.widget.WebViewWrap;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AnswerReportActivity extends ClassworkActivity{
	public static final String EXTRA_URL = "extra_url";
	
	private static final String TAG = "AnswerReportActivity";
	/**
	 * Set in onCreate; onDestroy destroys it and then sets it to null.
	 */
	private com.iflytek.studentclasswork.ui.view.widget.WebViewWrap webWrap;
	private ViewGroup webviewcontainer; // 页面容器

	private AVLoadingIndicatorView loadingView;
	private View loadFail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setContentView(R.layout.activity_answer_report);

		webviewcontainer = (ViewGroup) findViewById(R.id.webview_container); // 默认的webview容器
		// The WebView is created in code with the application context and added to the layout
		// container, and onDestroy removes it again with removeAllViews.
		WebView report = new WebView(getApplication());
		webviewcontainer.addView(report);

		loadingView = (AVLoadingIndicatorView) findViewById(R.id.fl_progress);
		loadFail = findViewById(R.id.loadfail);
		webWrap = new WebViewWrap(report, this, new MyJsIf(this), "JsIf", loadingView, loadFail);
		// An absent extra gives an empty string, so loadUrl is still called when no URL was
		// passed.
		String url = getStringExtra(EXTRA_URL, "");
		webWrap.loadUrl(url);
		L.write_file(TAG, "打开答题报告url:" + url);
		// Registered last in onCreate; onDestroy unregisters it before anything else is torn down.
		EventBus.getDefault().register(this);
    }
    
	public static void goAnswerReport(Context context, QuestionCmdInfo qinfo) {
		Intent intent = new Intent(context, AnswerReportActivity.class);
		// The report URL combines the work id with the id of the command's first question.
		String url = Config.getAnswerReportUrl(qinfo.workid, qinfo.getFirstQuesId());
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}
    
    public static class MyJsIf extends BaseJsIfInterface{
    	
		private static final String TAG = "MyJsIf";
		public static final String TOAST = "toast";

		private AnswerReportActivity mReportAct;
		
		public MyJsIf(AnswerReportActivity activity) {
			super(activity);
			mReportAct = activity;
		}

		@Override
		public void sendAndroidFunctionUi(String funcname, String toastText, String indexstr, String extraA, String extraB, String extraC) {
			if (TOAST.equals(funcname)) {
				super.toast(toastText);
			}else if ("openPreviewImge".equals(funcname)) {
				int index = CommUtils.toInteger(indexstr, 0);
				List<String> iamges = CommUtils.JsonArrayToListArray(toastText);
				if (mReportAct != null) {
					mReportAct.showPreviewImges(iamges, index);
				}
			}else if ("loginfo".equals(funcname)) {
				L.write_file("webview", toastText==null?"null":toastText);
			}
		}
		
		

		/**
		 * Annotated so page script can call it once this object is exposed to the WebView; it
		 * finishes the report activity.
		 */
		@JavascriptInterface
		public void close(){
			if (mReportAct != null) {
				mReportAct.closeReportView();
			}
		}

	};
    
	private void showPreviewImges(List<String> imgUri, int currIndex) {
		// A null or empty list shows a short toast instead of opening an empty dialog.
		if (imgUri == null || imgUri.size() == 0) {
			ToastUtil.showShort(getApplication(), "没有可预览图片");
			return;
		}
		SmoothImageDialog mSmoothIamgeDialog = new SmoothImageDialog(this);
		mSmoothIamgeDialog.show(webWrap.getWebView(), imgUri, currIndex);
	}
	
	public void closeReportView() {
		finish();
	}
	
	/**
	 * Returns early while already finishing, and for events aimed at another activity class; only
	 * a matching event finishes this one.
	 */
	public void onEventMainThread(DestroyActivityEvent e) {
		if (isFinishing())
			return;

		if (!(e.isSame(this.getClass()))) {
			return;
		}

		finish();
	}

	/**
	 * Any fragment switch event closes the report unless it is already closing.
	 */
	public void onEventMainThread(SwitchFragmentEvent e) {
		if (isFinishing()) {
			return;
		}
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The wrapper is marked finished as soon as finishing starts, before onDestroy destroys
		// it.
		webWrap.setFinish(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed. It closes the report only when PhoneLockManager reports
		// no lock and otherwise does nothing. Every other key goes to the default dispatch.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!PhoneLockManager.instance().isLock()) {
				closeReportView();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
    
    @Override
    public void onDestroy() {
    	L.d(TAG, ">>>>>> onDestroy");
		// Unregistered before the wrapper is destroyed and nulled.
		EventBus.getDefault().unregister(this);
		if (webWrap != null) {
			webWrap.destroy();
			webWrap = null;
		}
		
		webviewcontainer.removeAllViews();
    	super.onDestroy();
    }

	

}
