package com.iflytek.real.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.real.app.AppContext;

/**
 * 系统相关的常用操作：带图标的提示、防连击、尺寸换算、打开相册
 */
public class SystemToolsHelper {

	/**
	 * Shared by all callers, so a tap on any control within 500 ms of the last accepted tap counts
	 * as a repeat.
	 */
	private static long lastClickTime;

	/**
	 * 显示带图标的提示
	 * 
	 * @param text
	 *            提示文字
	 * @param iconRes
	 *            文字左侧的图标
	 */
	public static void showToast(String text, int iconRes) {
		Context context = AppContext.getInstance();
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xcc000000);
		layout.setPadding(24, 16, 24, 16);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(0xffffffff);
		tv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		tv.setCompoundDrawablePadding(12);
		layout.addView(tv);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 500毫秒内的第二次点击视为连击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A repeat does not move lastClickTime, so the window always counts from the last accepted
		// tap. A zero or negative gap, for example after a clock change, is accepted as a new tap.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 打开系统相册选图，结果以请求码2002返回，由画板的插入图片流程处理
	 */
	public static void openGallery(Activity activity) {
		Intent i = new Intent();
		i.setType("image/*");
		if (Build.VERSION.SDK_INT >= 19) {
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			i.setAction(Intent.ACTION_GET_CONTENT);
		}
		activity.startActivityForResult(i, 2002);
	}
}
