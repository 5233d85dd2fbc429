/*
 * Spinner-style progress dialog showing the pls_waiting string, cancelable only if requested.
 * mDialog points at the dialog itself, and closeWaitingDialog sets it to null after dismissing, so
 * later show and close calls on the same instance do nothing.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.iflytek.studentclasswork.R;

/**
 * 
 *  提示等待框
 *
 */
public class SimpleProgressDialog extends ProgressDialog {
	private Context mContext = null;
	private SimpleProgressDialog mDialog = null;
	
	public SimpleProgressDialog(Context context) {
		super(context);
		mContext = context;
		mDialog = this;
	} 
	
	public void showWaitingDialog(boolean bCancel) {
		if(mDialog != null) {
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(mContext.getString(R.string.pls_waiting));
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(bCancel);
			mDialog.show();
		}
	}
	
	public void closeWaitingDialog() {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
