/*
 * Singleton broadcast receiver that watches for the storage card being removed, unmounted, ejected
 * or shared over USB mass storage while registered activities are alive. Each registered activity
 * registers this same receiver with two filters and is kept in a list. When a matching broadcast
 * arrives, a dialog warns the user and its button finishes every registered activity. An unmount
 * is ignored when the card directory still exists.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.iflytek.elpmobile.utils.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 监听SDCard状态的广播监听器
 */
public class SDCardBroadCastReceiverCenter extends BroadcastReceiver {
    private static final String REMOVE_SD_CARD_MESSAGE_TEXT = "移除存储卡会导致程序无法运行，请不要拔出存储卡或以数据存储模式连接电脑。";
    private static final String TAG = "SDCardBroadCastReceiverCenter";
    private static final String OK_BTN_TEXT = "关闭程序";
    /**
     * Created lazily inside the synchronized getInstance; the private constructor leaves that as
     * the only way to obtain it.
     */
    private static SDCardBroadCastReceiverCenter sReceiverCenter;
    private List<Activity> mActivityList = new ArrayList<Activity>();

    private SDCardBroadCastReceiverCenter() {
    }

    public static synchronized SDCardBroadCastReceiverCenter getInstance() {
        if (sReceiverCenter == null) {
            sReceiverCenter = new SDCardBroadCastReceiverCenter();
        }
        return sReceiverCenter;
    }

    /**
     * 将Activity注册到中心
     */
    public void register(Activity activity) {
        mActivityList.add(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_UMS_CONNECTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file URI, so this filter matches them only with the file
        // scheme.
        filter.addDataScheme("file");
        activity.registerReceiver(this, filter);
        // The mass storage broadcast carries no data, so it needs a filter without a data scheme.
        IntentFilter umsFilter = new IntentFilter(Intent.ACTION_UMS_CONNECTED);
        activity.registerReceiver(this, umsFilter);
    }

    /**
     * 将Activity从中心中移除
     */
    public void unRegister(Activity activity) {
        // Activities never registered are ignored; unregisterReceiver removes both filters
        // registered for this receiver in that activity.
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
            activity.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no registered activity there is nothing to close, so no dialog is shown.
        if (mActivityList.size() == 0) {
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, intent.getAction());
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {//表明此存储卡可以在不移除存储卡的情况卸载存储卡
            // Only the unmount action gets this existence check; every other action shows the
            // dialog at once.
            String path = OSUtils.getSdCardDirectory();
            File sdCardFile = new File(path);
            if (sdCardFile.exists()) {
                //如果此存储卡存在直接忽略
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(REMOVE_SD_CARD_MESSAGE_TEXT);
        builder.setPositiveButton(OK_BTN_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is read when the button is pressed, so activities registered after the
                // dialog appeared are finished too.
                for (Activity acti : mActivityList) {
                    if (acti != null) {
                        acti.finish();
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
