package com.iflytek.studentclasswork.ui.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView包装: 加载中显示加载动画, 加载失败显示失败面板(点击重新加载), 并注册网页调用的JS接口
 */
public class WebViewWrap {

    private WebView mWebView;
    private Activity mActivity;
    private View mLoadingView;
    private View mLoadFailView;
    private String mJsName;
    private boolean mIsFinish = false;
    private boolean mLoadError = false;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public WebViewWrap(WebView webView, Activity activity, Object jsIf, String jsName, View loadingView,
                       View loadFailView) {
        mWebView = webView;
        mActivity = activity;
        mJsName = jsName;
        mLoadingView = loadingView;
        mLoadFailView = loadFailView;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pages always come from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(jsIf, jsName);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // After setFinish(true) or destroy(), loading callbacks no longer touch the views.
                if (mIsFinish) {
                    return;
                }
                // The error flag is reset at each page start, so an old failure does not stick to
                // a new load.
                mLoadError = false;
                showState(true, false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mIsFinish) {
                    return;
                }
                // onPageFinished still fires after an error, so the error flag keeps the fail
                // panel showing.
                showState(false, mLoadError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mLoadError = true;
                if (!mIsFinish) {
                    showState(false, true);
                }
            }
        });

        if (mLoadFailView != null) {
            mLoadFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
    }

    private void showState(boolean loading, boolean fail) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (mLoadFailView != null) {
            mLoadFailView.setVisibility(fail ? View.VISIBLE : View.GONE);
        }
        // On failure the WebView is INVISIBLE rather than GONE, so it keeps its layout space.
        mWebView.setVisibility(fail ? View.INVISIBLE : View.VISIBLE);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 界面关闭后不再刷新加载状态
     */
    public void setFinish(boolean isFinish) {
        mIsFinish = isFinish;
    }

    /**
     * The order matters: loading is stopped and the client detached before destroy, so no callback
     * runs on a destroyed view.
     */
    public void destroy() {
        mIsFinish = true;
        mWebView.stopLoading();
        mWebView.removeJavascriptInterface(mJsName);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
    }
}
