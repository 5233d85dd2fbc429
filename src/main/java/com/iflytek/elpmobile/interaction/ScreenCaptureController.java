/*
 * Requests a screenshot by broadcasting to a separate capturing component, listens for its reply
 * on an action owned by this instance, then decodes the returned image on a background pool and
 * saves it to a target path. The constructor registers the reply receiver, and destroy unregisters
 * it. startScreenCapture stores the callback and target path in fields that the receiver and the
 * background task read later, so a new request made before the reply arrives replaces both. The
 * outcome reaches the caller through the callback's success or failure method.
 */
package com.iflytek.elpmobile.interaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.launcher.model.GlobalInfoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureController {

    static final String TAG = "ScreenCaptureController";
    private InteractProcessTask.ScreenCaptureCallback callback;
    private Context mContext;
    private CaptureReceiver receiver;
    private String action;
    private String mPath;
    static ExecutorService sCachedThreadPool = Executors.newCachedThreadPool();

    public static final String FORMAT_DATE = "yyyyMMdd_HHmmss_SSS";

    public ScreenCaptureController(Context context) {
        this.mContext = context;
        receiver = new CaptureReceiver();
        // The reply action joins the package name and the creation time, so the receiver only
        // accepts replies addressed to this instance.
        action = mContext.getPackageName() + "_screenshot:" + System.currentTimeMillis();
        IntentFilter mFilter = new IntentFilter(action);
        mContext.registerReceiver(receiver, mFilter);
    }

    public ScreenCaptureController(Context context, String identify) {
        this.mContext = context;
        receiver = new CaptureReceiver();
        // The caller-supplied identifier becomes the reply action in place of a generated one.
        action = identify;
        IntentFilter mFilter = new IntentFilter(action);
        mContext.registerReceiver(receiver, mFilter);
    }

    class CaptureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for any other action are ignored.
            if (intent == null || !action.equals(intent.getAction())) {
                return;
            }
            Bundle b = intent.getExtras();
            // An errorcode of -1 marks a failed capture, while a missing key reads as 0 and is not
            // treated as failure.
            if (b.getInt("errorcode") == -1) {
                Log.e(TAG, "capture err -1");
                if (callback != null) {
                    callback.onCaptureFailure();
                }
                return;
            }
            String path = b.getString("path");
            // A reply without a path is dropped, and the callback is not called.
            if (path != null) {
                addScreenCapture(path, callback);
            }
        }

    }

    public void startScreenCapture(InteractProcessTask.ScreenCaptureCallback callback) {
        startScreenCapture(getCaptureImagePath(), callback);
    }


    public void startScreenCapture(InteractProcessTask.ScreenCaptureCallback callback, String imagepath) {
        startScreenCapture(imagepath, callback);
    }


    /**
     * 截图保存到指定路径，例如分享屏幕 需要将截图文件置于特定的目录中
     *
     * @param dirPath 截图文件路径
     */
    protected void startScreenCapture(final String dirPath, InteractProcessTask.ScreenCaptureCallback callback) {
        // These fields are read when the reply arrives, so they must be set before the broadcast
        // goes out.
        this.callback = callback;
        this.mPath = dirPath;
        Intent intent = new Intent();
        intent.setAction("com.iflytek.action.SCREEN.SHOOT");
        // This flag lets the broadcast reach packages that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Bundle bundle = new Bundle();
        // fromaction tells the capturing side which action to reply on, and the receiver
        // registered in the constructor listens for that action.
        bundle.putString("fromaction", action);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public static String getCaptureImagePath() {
        // The millisecond-precision timestamp keeps names distinct, and each name ends in
        // _shot.jpeg under the gallery directory.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE);
        String date = format.format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(GlobalInfoManager.INDEPENDENT_GALLERY_PATH).append(File.separator).append(date).append("_shot").append(".jpeg");
        return sb.toString();
    }

    public void destroy() {
        // Call this once, after the last capture; once it runs, replies are no longer received.
        mContext.unregisterReceiver(receiver);
        receiver = null;
        mContext = null;
    }


    /**
     * 在后台读取系统截图，处理后保存到mPath
     *
     * @param path
     */
    @SuppressLint("StaticFieldLeak")
    private void addScreenCapture(final String path, final InteractProcessTask.ScreenCaptureCallback callback) {

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                // A missing source file returns an empty string, which onPostExecute reports as a
                // failure.
                if (!FileUtils.isFileExist(params[0])) {
                    return "";
                }
                Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                if (bitmap != null) {
                    // Targets under the interaction or share-screen directories are processed
                    // first and saved as PNG, while other targets use saveFile's defaults.
                    if (mPath.startsWith(InteractProcessTask.INTERACTION_IMG_DIR)
                            || mPath.startsWith(InteractProcessTask.STU_SHARE_SCREEN_DIR)) {
                        bitmap = BitmapUtils.processScreenShot(bitmap);
                        BitmapUtils.saveFile(bitmap, mPath, Bitmap.CompressFormat.PNG, 50);
                    } else {
                        BitmapUtils.saveFile(bitmap, mPath);
                    }
                    // The result is the target path, not the source path that was read.
                    result = mPath;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so the callbacks run there too.
                if (TextUtils.isEmpty(s)) {
                        if (callback != null) {
                            callback.onCaptureFailure();
                        }
                } else {
                    if (callback != null) {
                        callback.onCaptureSuccess(s);
                    }
                }
            }
        }.executeOnExecutor(sCachedThreadPool, path);
    }


}
