package com.iflytek.studentclasswork.ui.view.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.iflytek.elpmobile.utils.ToastUtil;

/**
 * 网页调用的JS接口基类: 页面调用sendAndroidFunction, 由UI线程上的sendAndroidFunctionUi处理
 */
public abstract class BaseJsIfInterface {

    protected Activity mActivity;

    public BaseJsIfInterface(Activity activity) {
        mActivity = activity;
    }

    /**
     * Without this annotation, the page cannot see the method on newer Android versions. Calls
     * arrive on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void sendAndroidFunction(final String funcname, final String toastText, final String indexstr,
                                    final String extraA, final String extraB, final String extraC) {
        // Hands the call to the UI thread so subclasses may touch views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendAndroidFunctionUi(funcname, toastText, indexstr, extraA, extraB, extraC);
            }
        });
    }

    /**
     * 在UI线程中处理网页的调用
     */
    public abstract void sendAndroidFunctionUi(String funcname, String toastText, String indexstr,
                                               String extraA, String extraB, String extraC);

    public void toast(String text) {
        ToastUtil.showShort(mActivity, text);
    }
}
