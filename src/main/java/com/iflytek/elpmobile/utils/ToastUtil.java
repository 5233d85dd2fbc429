package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public class ToastUtil {

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        // getText keeps any styling defined in the resource.
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getText(resId), Toast.LENGTH_LONG);
    }

    /**
     * 居中显示的短提示
     */
    public static void showCenterShort(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero offsets place the toast exactly at the screen center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * duration 为 Toast 的时长常量或毫秒数(大于2000毫秒按长提示显示)
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, toToastDuration(duration)).show();
    }

    public static void makeText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    private static int toToastDuration(int duration) {
        // LENGTH_SHORT and LENGTH_LONG are 0 and 1 and pass through unchanged; any other value is
        // read as milliseconds.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            return duration;
        }
        // Exactly 2000 ms still gives a short toast; for example, 3000 gives long and 1500 gives
        // short.
        return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
