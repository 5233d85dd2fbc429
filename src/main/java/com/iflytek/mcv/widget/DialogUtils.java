package com.iflytek.mcv.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 微课常用对话框：确认、网络错误、未登录、等待。
 */
public class DialogUtils {

	/** 确认对话框点了确定 */
	public interface DialogConfirmCallback {
		void onConfirm(DialogInterface dialog);
	}

	/**
	 * 只有“确定”按钮的对话框；callback可为null。
	 */
	public static AlertDialog ShowConfirmDialog(Context context, String msg, final DialogConfirmCallback callback) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callback != null) {
							callback.onConfirm(dialog);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog ShowNetworkErrorDialog(Context context, DialogConfirmCallback callback) {
		return ShowConfirmDialog(context, "网络连接失败，请检查网络设置", callback);
	}

	public static AlertDialog ShowNotLoginDialog(Activity activity) {
		return ShowConfirmDialog(activity, "请先登录", null);
	}

	/** 不可取消的等待框 */
	public static ProgressDialog showProgressDlg(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg == null ? "请稍等..." : msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/** 带一个按钮（如“取消”）的等待框 */
	public static ProgressDialog showProgressDlg(Context context, String msg, String btnText,
			DialogInterface.OnClickListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText, listener);
		dialog.show();
		return dialog;
	}
}
