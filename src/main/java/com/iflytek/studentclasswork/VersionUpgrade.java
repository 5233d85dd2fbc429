/*
 * Checks for a newer APK and installs it. getVersion either hands the whole job to the AppUpdate
 * dialog, or runs its own check: a background thread fetches a version XML, parses it into a
 * Bundle and compares dotted versions. A newer version is downloaded at once in Normal mode, or
 * after the user agrees to a dialog in Auto mode. DownloadRequest reports back through the
 * callback methods. Every dialog and toast is driven by messages posted to a main-looper Handler,
 * so worker threads never touch the UI directly. Cancel buttons in the dialogs set flags that the
 * worker thread and the download request read.
 */
package com.iflytek.studentclasswork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.AppUpdate.AppUpdate;
import com.iflytek.AppUpdate.UpdateDialog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.UpdateUtils;
import com.iflytek.elpmobile.utils.asynhttp.DownloadRequest;
import com.iflytek.studentclasswork.ui.dialog.SimpleProgressDialog;
import com.iflytek.studentclasswork.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionUpgrade implements DownloadRequest.IDownloadCallback {
    public final static String APK_NAME = "apkName";
    public final static String DOWNLOAD_URL = "downloadURL";
    public final static String VERSION_NAME = "versionName";
    public final static String VERSION_CODE = "versionCode";
    public final static String DISPLAY_MESSAGE = "displayMessage";

    /**
     * Normal shows waiting dialogs and error toasts and downloads without asking; Auto stays
     * silent until it finds an update and then asks first.
     */
    public static enum UpgradeType {
        Auto, Normal
    }

    /**
     * 0 自动; 1 手动
     */
    private UpgradeType mUpgradeType;
    /**
     * Per instance: once an Auto check has started, later Auto checks on the same object return
     * early.
     */
    private boolean hasAutoUpdate = false;
    private String installFile; // 安装文件
    /**
     * A random number is appended once, when the object is built, as the query string, so each
     * instance requests a different URL.
     */
    private String URL_VERSION_XML = "http://www.update-server.example/userfiles/android_apk/kthd/version.xml?"
            + Math.random();
    private Context mContext;
    private ProgressDialog mDownloadProgressDialog;
    private SimpleProgressDialog mWaitProgressDialog;
    private DownloadRequest mDownRequest;

    /**
     * What codes for the handler below; each message code is a distinct constant.
     */
    private static final int SHOW_UPDATE_DIALOG = 0;
    public static final int NETWORK_ERROR = 0x1111;
    public static final int NO_UPDATE = 0x1112;
    public static final int DOWNLOAD_FAILURE = 0x1113;
    public static final int DOWNLOAD_COMPLETE = 0x1115;
    public static final int DOWNLOAD_PROCESS = 0x24C;  //下载进度
    public static final int CHECK_VERSION_START = 0x1116;
    public static final int CHECK_VERSION_COMPLETE = 0x1117;
    public static final int SERVER_XML_ERROR = 0x1118;

    /**
     * Set by the "取消下载" button; it is checked before installing and is returned to the download
     * request through cancelDownLoad.
     */
    private boolean bDownloadCancle = false;
    /**
     * Set by the "取消更新" button; the worker thread checks it before reading the response and before
     * reporting a network error.
     */
    private boolean bUpdateCancel = false;
    /**
     * Static, so it is shared by all instances; it is only ever set to true here, so only the
     * first getDebugVersionInfoFromServer call in the process downloads.
     */
    private static boolean isUpdate = false;

    /**
     * Bound to the main looper, so messages posted from the check thread or the download callbacks
     * are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_UPDATE_DIALOG:
                    showUpgradeDialog((Bundle) msg.obj);
                    break;
                case DOWNLOAD_PROCESS:
                    showDownloadProgressDialog(msg.arg1);
                    break;
                case DOWNLOAD_COMPLETE:
                    // Both calls dismiss the download dialog, but closeDownload also nulls the
                    // field, so the next download builds a new dialog.
                    closeAllProgressDialog();
                    closeDownload();
                    // A download cancelled by the user but still reported as complete is not
                    // installed.
                    if (!bDownloadCancle) {
                        UpdateUtils.installAPK(installFile);
                    }
                    break;
                case NETWORK_ERROR:
                    // Auto checks fail without any visible message.
                    if (mUpgradeType == UpgradeType.Normal) {
                        closeAllProgressDialog();
                        ToastUtil.showShort(mContext,
                                "当前网络错误");
                    }
                    break;
                case NO_UPDATE:
                    if (mUpgradeType == UpgradeType.Normal) {
                        closeAllProgressDialog();
                        ToastUtil.showShort(mContext,
                                "已经是最新版本");
                    }
                    break;
                case DOWNLOAD_FAILURE:
                    closeAllProgressDialog();
                    ToastUtil.showShort(mContext, "下载失败!");
                    break;
                case CHECK_VERSION_START:
                    if (mUpgradeType == UpgradeType.Normal) {
                        showWaitProgressDialog();
                    }
                    break;
                case CHECK_VERSION_COMPLETE:
                    closeWaitProgressDialog();
                    break;
                case SERVER_XML_ERROR:
                    closeAllProgressDialog();
                    ToastUtil.showShort(mContext, "服务xml文件出错");
                    break;
            }
        }
    };

    public VersionUpgrade(UpgradeType type) {
        mUpgradeType = type;
    }

    /**
     * The Activity becomes mContext, which every later dialog and toast uses, so it must stay
     * valid until the check or download finishes.
     */
    public void getVersion(String versionName, Activity context) {
        mContext = context;
        if (!NetworkUtils.haveInternet()) {
            handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
            // Version names containing ".jcy" or ".test" go through the AppUpdate dialog instead
            // of the XML check below.
            if (versionName.contains(".jcy") || versionName.contains(".test")) {
                updateApkByChangyan(context);
            } else {
                updateApkByJc(versionName);
            }
        }
    }

    private void updateApkByJc(final String versionName) {
        bUpdateCancel = false;
        // This is posted before the Auto guard, but the handler ignores it in Auto mode, so a
        // skipped Auto check shows nothing.
        handler.sendEmptyMessage(CHECK_VERSION_START);
        if (mUpgradeType == UpgradeType.Auto) {
            if (hasAutoUpdate) {
                L.i("debug", "自动更新已完成,无需再次更新");
                return;
            }
            this.hasAutoUpdate = true;
        }
        // Network access runs on a plain worker thread; its results reach the UI only through
        // handler messages.
        new Thread() {
            @Override
            public void run() {
                getVersionInfoFromServer(versionName);
            }
        }.start();
    }

    /**
     * Static and independent of this object's state: AppUpdate performs the check itself, and the
     * non-cancelable UpdateDialog is its only UI.
     */
    public static void updateApkByChangyan(Activity act) {
        AppUpdate appUpdate = new AppUpdate(act);
        UpdateDialog dialog = new UpdateDialog(act);
        dialog.setTitle("应用更新");
        dialog.setPositiveButton("更新");
        dialog.setNegativeButton("取消");
        dialog.setUpdateDialogListener(appUpdate);
        dialog.setCancelable(false);
        appUpdate.setUpdateDialog(dialog);
        appUpdate.update();
    }

    private void getVersionInfoFromServer(String versionName) {
        URL url = null;
        try {
            url = new URL(URL_VERSION_XML);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL leaves url null and is reported as a server XML error, not a network
        // error.
        if (url != null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                // A cancel pressed while the connection was being opened stops here, before any
                // data is read.
                if (bUpdateCancel) {
                    conn.disconnect();
                    return;
                }
                checkUpdate(conn.getInputStream(), versionName);
                conn.disconnect();
            } catch (Exception e) {
                // After a cancel, errors are swallowed, so the user does not see a network toast
                // for a check they abandoned.
                if (!bUpdateCancel) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        } else {
            handler.sendEmptyMessage(SERVER_XML_ERROR);
        }
    }

    public void getDebugVersionInfoFromServer(Context context, String url) {
        // Skips every call after the first, across all instances.
        if (isUpdate) {
            return;
        }
        mContext = context;
        isUpdate = true;
        Bundle bundle = new Bundle();
        bundle.putString(DOWNLOAD_URL, url);
        downloadApk(bundle);
    }

    private void checkUpdate(InputStream inputStream, String clientVersionName) {
        Bundle bundle = getUpdateInfo(inputStream);
        // With no versionName in the XML the check ends here without posting any message,
        // including CHECK_VERSION_COMPLETE.
        if (bundle.getString(VERSION_NAME) == null || "".equalsIgnoreCase(bundle.getString(VERSION_NAME))) {
            return;
        }
        boolean isNeedUpdate = requestedUpdate(clientVersionName, bundle
                .getString(VERSION_NAME));
        // Posted before the outcome is handled, so the wait dialog is dismissed before the
        // download dialog or the prompt appears.
        handler.sendEmptyMessage(CHECK_VERSION_COMPLETE);
        if (isNeedUpdate) {
            if (mUpgradeType == UpgradeType.Normal) {
                // Normal mode downloads straight away on this worker thread; the download dialog
                // is still created on the UI thread through DOWNLOAD_PROCESS.
                downloadApk(bundle);
            } else if (mUpgradeType == UpgradeType.Auto) {
                // Auto mode passes the parsed Bundle, which carries the download URL, to the
                // dialog through msg.obj.
                Message msg = handler.obtainMessage(SHOW_UPDATE_DIALOG, bundle);
                handler.sendMessage(msg);
            }
        } else {
            handler.sendEmptyMessage(NO_UPDATE);
        }
    }

    private void showUpgradeDialog(final Bundle bundle) {
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle("提醒")
                    .setMessage("有新版本,是否立即更新?")
                    .setPositiveButton("更新",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs on the UI thread when the user taps "更新"; "取消" only
                                    // closes the dialog.
                                    downloadApk(bundle);
                                }
                            })
                    .setNegativeButton("取消", null)
                    .setCancelable(false).show();
        } catch (Exception e) {
            L.i("showUpgradeDialog", "show dialog exception " + e);
        }
    }

    private void downloadApk(Bundle bundle) {
        bDownloadCancle = false;
        // Posting progress 0 first makes the download dialog appear before the request starts.
        Message msg = handler.obtainMessage(DOWNLOAD_PROCESS, 0, 0);
        handler.sendMessage(msg);
        // mkdirs makes sure the directory exists; the APK always goes to the same file name, so a
        // new download overwrites the previous one.
        installFile = OSUtils.getSdCardDirectory() + "/iflytek/";
        new File(installFile).mkdirs();
        installFile = installFile + "Homework_Student.apk";
        String url = bundle.getString(DOWNLOAD_URL);
        mDownRequest = new DownloadRequest(mContext);
        mDownRequest.setUrlAndDesPath(url, installFile);
        // Range download is enabled, and the request is limited to the "apk" content type.
        mDownRequest.setAllowedContentTypes(new String[]{"apk"});
        mDownRequest.setRangeDownload(true);
        mDownRequest.HttpDownLoad(this);
    }

    /**
     * Compares matching parts from the left and stops at the first difference: client "1.2.3"
     * against server "1.3.0" finds 2 < 3 and returns true. "1.2" against "1.2.5" compares only two
     * equal parts and returns false, as does any equal version.
     */
    private boolean requestedUpdate(String current_version, String server_version) {
        boolean result = false;
        String[] cvArray = current_version.split("\\.");
        String[] svArray = server_version.split("\\.");
        // Only the shorter part count is compared, so extra trailing parts on either side are
        // ignored.
        int len = cvArray.length < svArray.length ? cvArray.length : svArray.length;
        for (int i = 0; i < len; i++) {
            try {
                int serverPart = Integer.valueOf(svArray[i]);
                int currentPart = Integer.valueOf(cvArray[i]);
                if (serverPart != currentPart) {
                    if (serverPart > currentPart) {
                        result = true;
                    }
                    break;
                }
            } catch (Exception e) {
                L.e("requestedUpdate", "parse integer error: " + e);
            }
        }
        return result;
    }

    /**
     * Reads the XML stream with a pull parser and stores the text of each element named after one
     * of the five keys in the Bundle. Nesting is ignored, and a repeated element overwrites the
     * earlier value. On a parse or I/O error the values read so far are returned.
     */
    private Bundle getUpdateInfo(InputStream is) {
        Bundle bundle = new Bundle();
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory
                    .newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullFactory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (VERSION_NAME.equals(xmlPullParser.getName())) {
                            bundle.putString(VERSION_NAME, xmlPullParser.nextText());
                        } else if (VERSION_CODE.equals(xmlPullParser.getName())) {
                            bundle.putString(VERSION_CODE, xmlPullParser.nextText());
                        } else if (APK_NAME.equals(xmlPullParser.getName())) {
                            bundle.putString(APK_NAME, xmlPullParser.nextText());
                        } else if (DOWNLOAD_URL.equals(xmlPullParser.getName())) {
                            bundle.putString(DOWNLOAD_URL, xmlPullParser.nextText());
                        } else if (DISPLAY_MESSAGE.equals(xmlPullParser.getName())) {
                            bundle.putString(DISPLAY_MESSAGE,
                                    xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            L.e("NEW_V", "获取新版本错误");
        } catch (IOException e) {
            L.e("NEW_V", "获取新版本错误");
        }
        return bundle;
    }

    @Override
    public void setDownloadState(boolean state) {
        L.i("debug", "setDownloadState " + state);
    }

    @Override
    public boolean cancelDownLoad() {
        return bDownloadCancle;
    }

    @Override
    public void onSuccess() {
        L.i("debug", "下载成功");
        handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
    }

    @Override
    public void onProcess(int progressLen) {
        L.i("debug", "下载进度: " + progressLen);
        // The value is passed to the dialog unchanged, and the dialog's maximum is 100.
        Message msg = handler.obtainMessage(DOWNLOAD_PROCESS, progressLen, 0);
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(int statusCode, String errMessage) {
        L.e("debug", "下载进度失败: " + statusCode + "," + errMessage);
        handler.sendEmptyMessage(DOWNLOAD_FAILURE);
    }

    /**
     * Dismisses and forgets the dialog; closeDownloadProgressDialog only dismisses it and keeps
     * the instance.
     */
    private void closeDownload() {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
            mDownloadProgressDialog = null;
        }
    }

    protected void showDownloadProgressDialog(int progress) {
        // The dialog is created and shown on first use, and later messages only update its
        // progress.
        if (mDownloadProgressDialog == null) {
            mDownloadProgressDialog = createDownloadProgressDialog();
        }
        mDownloadProgressDialog.setProgress(progress);
    }

    protected void showWaitProgressDialog() {
        if (mWaitProgressDialog == null) {
            mWaitProgressDialog = createWaitProgressDialog();
        }
        mWaitProgressDialog.showWaitingDialog(false);
    }

    protected void closeAllProgressDialog() {
        closeWaitProgressDialog();
        closeDownloadProgressDialog();
    }

    /**
     * Dismisses without clearing the field, so showWaitProgressDialog reuses the same dialog next
     * time.
     */
    protected void closeWaitProgressDialog() {
        if (mWaitProgressDialog != null) {
            mWaitProgressDialog.dismiss();
        }
    }

    protected void closeDownloadProgressDialog() {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
        }
    }

    protected ProgressDialog createDownloadProgressDialog() {
        // Assigns the field itself and also returns the dialog, so the caller's assignment stores
        // the same object.
        mDownloadProgressDialog = new ProgressDialog(mContext);
        mDownloadProgressDialog.setMessage("下载教师宝学生端 APK");
        mDownloadProgressDialog.setIndeterminate(false);
        mDownloadProgressDialog.setMax(100);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgressDialog.setCancelable(false);
        mDownloadProgressDialog.setCanceledOnTouchOutside(false);
        mDownloadProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消下载",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the request is cancelled, so a completion that
                        // still arrives afterwards skips installation.
                        bDownloadCancle = true;
                        mDownRequest.cancelDownLoad(true);
                        Toast.makeText(mContext, "已取消下载", Toast.LENGTH_SHORT).show();
                    }
                });
        mDownloadProgressDialog.show();
        return mDownloadProgressDialog;
    }

    protected SimpleProgressDialog createWaitProgressDialog() {
        mWaitProgressDialog = new SimpleProgressDialog(mContext);
        mWaitProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消更新",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sets the flag; a request already reading the response is not
                        // interrupted, but its outcome is then ignored.
                        bUpdateCancel = true;
                        Toast.makeText(mContext, "已取消更新", Toast.LENGTH_SHORT).show();
                    }
                });
        return mWaitProgressDialog;
    }
}
