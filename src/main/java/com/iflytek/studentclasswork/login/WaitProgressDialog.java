package com.iflytek.studentclasswork.login;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 登录等待框
 */
public class WaitProgressDialog extends ProgressDialog {

    public WaitProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage("正在登录，请稍候...");
        setIndeterminate(true);
    }

    /**
     * 显示等待框
     *
     * @param cancelable             能否按返回键取消
     * @param canceledOnTouchOutside 点击外部能否取消
     */
    public void show(boolean cancelable, boolean canceledOnTouchOutside) {
        // Both flags stay set on the dialog for later plain show() calls.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        show();
    }
}
