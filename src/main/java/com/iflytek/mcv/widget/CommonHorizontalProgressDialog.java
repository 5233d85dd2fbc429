package com.iflytek.mcv.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 横向进度条对话框，带一个关闭对话框的按钮（文字可改，可隐藏）。
 */
public class CommonHorizontalProgressDialog extends ProgressDialog {
	private boolean mBtnIsShow = true;

	public CommonHorizontalProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setCancelable(false);
		setButtonText("取消");
	}

	public void setButtonText(String text) {
		Button btn = getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setText(text);
		} else {
			setButton(DialogInterface.BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	public void setBtnIsShow(boolean isShow) {
		mBtnIsShow = isShow;
		updateButton();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateButton();
	}

	private void updateButton() {
		Button btn = getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setVisibility(mBtnIsShow ? View.VISIBLE : View.GONE);
		}
	}
}
