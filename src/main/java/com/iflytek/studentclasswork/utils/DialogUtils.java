/*
 * Collects the app's dialogs as static helpers built on AlertDialog. Most helpers refuse a null
 * context, make the dialog non-cancelable, show it and report the button choice through
 * IDialogCallback. Failures from show are swallowed, so callers always get the dialog object back.
 * The exceptions are showJoinClassDialog, which returns null on any error, and the two factory
 * methods, which return dialogs without showing them. Several prompts post a SwitchTabEvent on the
 * default EventBus so that a subscriber can switch tabs.
 */
package com.iflytek.studentclasswork.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.iflytek.multicastlib.utils.WifiUtils;
import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.casthelper.ScreenCastHelper;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;

import de.greenrobot.event.EventBus;

/**
 * @description Dilog 工具类 相关dialog都放在这里处理
 */
public class DialogUtils {

    /**
     * Button callbacks. ok is called for the positive or confirm button and cancel for the
     * negative one. showOkDialog-style dialogs never call cancel.
     */
    public interface IDialogCallback {
        void ok();
        void cancel();
    }

    public static void showLoginDialog(Context context) {
        showOkDialog(context, "请先登录", new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                // The event carries the layout id of the login tab, which subscribers use to
                // choose the tab to show.
                EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_login, null));//tab切换到登陆界面
            }
            @Override
            public void cancel() {
            }
        });
    }

    public static void showQuitDialog(final Activity waitQuitActivity, final boolean isInCasting){
        showOkCancelDialog(waitQuitActivity, "确定退出吗?", new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                // Cleanup happens before exiting: the lock ends, the connection drops and any
                // screen share closes, because System.exit kills the process without running
                // these.
                PhoneLockManager.instance().postEndLock(waitQuitActivity);
                MeetHandler.instance().disConnect();
                if(isInCasting){
                    ScreenCastHelper.closeShareScreen(waitQuitActivity);
                }

                // 退出应用 bigdata
                OpenSDK.writeBigDataLog("10021102", "10021003");
                // Custom builds finish only the given Activity. Other builds end the whole
                // process.
                if(CommUtils.isCustom()){
                    waitQuitActivity.finish();
                }else{
                    System.exit(0);
                }
            }
            @Override
            public void cancel() {

            }
        });
    }

    public static void showConnectDialog(Context context) {
        showOkDialog(context, "请先加入班级", new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_multicast_monitor, null));//tab切换到加入班级界面
            }
            @Override
            public void cancel() {
            }
        });
    }

    /**
     *连接超时
     * @param context
     */
    public static void showOutTimeDialog(Context context) {
        showOkDialog(context, "连接超时,请确认网络是否连接,服务端是否开启",new DialogUtils.IDialogCallback(){
            @Override
            public void ok() {
                EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_multicast_monitor, null));
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**创建加入班级提示对话框
     *
     * @param context
     * @param className
     * @param callback
     * @return
     */
    public static AlertDialog showJoinClassDialog(Context context,String className,final IDialogCallback callback) {
        // Fails fast on a null context, before any builder work.
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        AlertDialog dialog=null;
        try {
            dialog=new AlertDialog.Builder(context).create();
            // show must come before setContentView. With AlertDialog this replaces the built
            // layout with the custom one, and the findViewById calls below rely on it.
            dialog.show();
            dialog.setContentView(R.layout.dialog_join_class);

            TextView tvFirst = (TextView) dialog.findViewById(R.id.tvFirst);
            TextView tvSecond = (TextView) dialog.findViewById(R.id.tvSecond);

            tvFirst.setText("确定加入“"+className+"”吗？");
            tvSecond.setText("（加入后将无法主动退出该班级）");

            final AlertDialog finalDialog = dialog;
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal sits inside the null check, so a callback must be supplied for the
                    // buttons to close the dialog.
                    if(callback!=null){
                        callback.ok();
                        finalDialog.dismiss();
                        //bigdata
                        OpenSDK.writeBigDataLog("10021103", "10021003");
                    }
                }
            });
            dialog.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback!=null){
                        callback.cancel();
                        finalDialog.dismiss();
                    }
                }
            });

            // Back and outside touches are ignored, so the dialog closes only through its two
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while building or showing, such as a missing view id, makes the method
            // return null. Callers must check for it.
            dialog=null;
        }

        return dialog;
    }

    public static AlertDialog showOkCancelDialog(Context context, String msg, final IDialogCallback callback){
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        // Standard AlertDialog buttons dismiss the dialog themselves after the listener runs, so
        // no dismiss call is needed here.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null){
                            callback.ok();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null){
                            callback.cancel();
                        }
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // If show throws, for example because the window is no longer valid, the error is ignored
        // and the unshown dialog is still returned.
        try{
            dialog.show();
        }catch (Exception ignore){}
        return dialog;
    }

    public static AlertDialog showOkDialog(Context context, String msg, final IDialogCallback callback){
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null){
                            callback.ok();
                        }
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try{
            dialog.show();
        }catch (Exception ignore){}
        return dialog;
    }


    public static AlertDialog showMsgDialog(Context context, CharSequence msg) {
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        // A null listener still closes the dialog, because AlertDialog buttons dismiss on their
        // own.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try{
            dialog.show();
        }catch (Exception ignore){}
        return dialog;
    }

    public static AlertDialog showContent(Context context, CharSequence msg) {
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        AlertDialog dialog = new AlertDialog.Builder(context).
                setMessage(msg).create();
        // The only dialog here with no buttons. It is cancelable, so back or an outside touch is
        // the way to close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception ignore) {
        }
        return dialog;
    }

    /**
     * Only built, never shown. The caller calls show and dismiss, and it cannot be cancelled by
     * the user.
     */
    public static ProgressDialog createProgressDialog(String msg, Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(false);
        pd.setMessage(msg);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    public static void showGotoSetingWifiDialog(final Context context, String msg) {
        showOkCancelDialog(context, msg, new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                // Opens the system Wi-Fi settings only when the user confirms.
                WifiUtils.gotoWifiSetting(context);
            }

            @Override
            public void cancel() {

            }
        });
    }

    public static AlertDialog getInProgressDialog(Context context, String string){
        // Returned unshown, with no buttons and not cancelable. The caller must show it and
        // dismiss it in code.
        return new AlertDialog.Builder(context).setMessage(string).setCancelable(false).create();
    }

    /**
     * Built the same way as showOkDialog: one confirm button and no cancel path.
     */
    public static AlertDialog showSameLoginDialog(Context context, String msg, final IDialogCallback callback){
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null){
                            callback.ok();
                        }
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try{
            dialog.show();
        }catch (Exception ignore){}
        return dialog;
    }

}
