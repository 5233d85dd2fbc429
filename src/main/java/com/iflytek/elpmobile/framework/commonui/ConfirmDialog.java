/*
 * Wraps a single confirm dialog with a prompt, a message and two buttons. createDialog builds the
 * Dialog from its layout only on the first call and returns it without showing it. Message and
 * button labels are applied at that first build, while the prompt text and click handlers are
 * refreshed on every call. Each button notifies the listener, if one is set, and then dismisses
 * the dialog.
 */
package com.iflytek.elpmobile.framework.commonui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;

public class ConfirmDialog {
	private Dialog mDialog = null;
	private Context mCtx = null;
	private TextView mConfirm_tv = null;
	private TextView mMessage_tv = null;
	private Button mSure_btn = null;
	private Button mCancel_btn = null;
	private ConfirmClickListener mListener = null;

	public interface ConfirmClickListener {
		public void onSureClick();

		public void onCancelClick();
	}

	public ConfirmDialog(Context ctx) {
		mCtx = ctx;
	}

	public Dialog createDialog(String text, String message, String lefttext, String righttext) {
		if (mDialog == null) {
			mDialog = new Dialog(mCtx, R.style.MyDialog);
			mDialog.setContentView(R.layout.confirm_dialog);
			// Touches outside the dialog do not dismiss it.
			mDialog.setCanceledOnTouchOutside(false);
			mConfirm_tv = (TextView) mDialog.findViewById(R.id.prompt_tv);
			mMessage_tv = (TextView) mDialog.findViewById(R.id.message_tv);
			// A null message or label keeps the layout's default, and later calls cannot change
			// these because this block runs once.
			if (message != null) {
				mMessage_tv.setText(message);
			}
			mSure_btn = (Button) mDialog.findViewById(R.id.sure_btn);
			mCancel_btn = (Button) mDialog.findViewById(R.id.cancel_btn);
			if (lefttext != null) {
				mCancel_btn.setText(lefttext);
			}
			if (righttext != null) {
				mSure_btn.setText(righttext);
			}

		}
		mConfirm_tv.setText(text);
		mSure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener is read at click time, so setConfirmClickListener may be called
				// after createDialog.
				if (mListener != null) {
					mListener.onSureClick();
				}

				mDialog.dismiss();
			}
		});

		mCancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onCancelClick();
				}

				mDialog.dismiss();
			}
		});

		return mDialog;
	}

	public void setConfirmClickListener(ConfirmClickListener listener) {

		mListener = listener;
	}

	public void dismiss() {
		// Does nothing before createDialog has run or while the dialog is hidden.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
