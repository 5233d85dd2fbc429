package com.iflytek.AppUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.AppUpdate.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

/**
 * 应用更新: 从更新服务器取本应用的最新版本信息, 有新版本时弹出对话框, 确认后下载apk并安装
 */
public class AppUpdate implements UpdateDialogListener {
    private static final String TAG = "AppUpdate";

    private Activity mActivity;
    private UpdateConfig mConfig;
    private UpdateDialog mUpdateDialog;
    private UpdateInfo mUpdateInfo;
    /**
     * Posts from the check and download threads go through this handler, so the dialog and toasts
     * always run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a download starts and cleared on the main thread when it ends, so repeated positive
     * clicks start only one download.
     */
    private boolean mDownloading = false;

    public AppUpdate(Activity activity) {
        mActivity = activity;
        mConfig = new UpdateConfig();
    }

    public void setUpdateDialog(UpdateDialog dialog) {
        mUpdateDialog = dialog;
    }

    /**
     * 检查更新(在后台线程请求更新服务器)
     */
    public void update() {
        // Network access runs off the main thread. Any failure, including an unreachable server or
        // an unparsable response, is only logged.
        new Thread("AppUpdate-check") {
            @Override
            public void run() {
                try {
                    String json = readString(mConfig.getUpdateServerUrl());
                    List<UpdateInfo> infos = UpdateInfo.parseJsonArray(json);
                    UpdateInfo found = null;
                    if (infos != null) {
                        for (UpdateInfo info : infos) {
                            // The server list may hold several apps; the first entry whose package
                            // name matches this app is used.
                            if (mActivity.getPackageName().equals(info.getPackageName())) {
                                found = info;
                                break;
                            }
                        }
                    }
                    // A missing or empty server version never counts as newer.
                    if (found != null && isNewer(found.getVersionName(), getCurrentVersionName())) {
                        final UpdateInfo info = found;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(info);
                            }
                        });
                    } else {
                        Log.i(TAG, "no update for " + mActivity.getPackageName());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "check update failed: " + e);
                }
            }
        }.start();
    }

    private void showUpdateDialog(UpdateInfo info) {
        // With no dialog set, or once the activity is finishing, the update is silently dropped.
        if (mUpdateDialog == null || mActivity.isFinishing()) {
            return;
        }
        // Kept for onClick, which downloads whatever info was shown last.
        mUpdateInfo = info;
        mUpdateDialog.setMessage(info.getInfo());
        if (info.isForce()) {
            // 强制更新不能取消
            mUpdateDialog.setNegativeButton(null);
        }
        mUpdateDialog.show(mActivity);
    }

    @Override
    public void onClick(UpdateDialog dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // In Wi-Fi-only mode the dialog stays open and nothing is downloaded on other
            // networks.
            if (mConfig.isOnlyWifi() && !isWifi()) {
                Toast.makeText(mActivity, "请在WIFI网络下更新", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!mDownloading && mUpdateInfo != null) {
                download(mUpdateInfo);
            }
        } else {
            // Any button other than positive only closes the dialog.
            dialog.dismiss(mActivity);
        }
    }

    private void download(final UpdateInfo info) {
        mDownloading = true;
        // Resets the progress display before the thread posts real values.
        mUpdateDialog.onProgress(0);
        new Thread("AppUpdate-download") {
            @Override
            public void run() {
                File dir = new File(mConfig.getFileSavePath());
                dir.mkdirs();
                // Name is package, underscore, server version, so downloading the same version
                // again overwrites the same file.
                final File apk = new File(dir, mActivity.getPackageName() + "_" + info.getVersionName() + ".apk");
                boolean ok = false;
                try {
                    downloadFile(info.getApkDownloadUrl(), apk);
                    // An empty md5 from the server skips the check. Otherwise the hex digest is
                    // compared ignoring case.
                    ok = StringUtils.isEmpty(info.getMd5()) || info.getMd5().equalsIgnoreCase(md5(apk));
                    if (!ok) {
                        Log.e(TAG, "md5 mismatch: " + apk);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + e);
                }
                final boolean success = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared here on the main thread, where onClick also reads and sets it.
                        mDownloading = false;
                        mUpdateDialog.dismiss(mActivity);
                        if (success) {
                            install(apk);
                        } else {
                            Toast.makeText(mActivity, "下载更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private void downloadFile(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(target);
        try {
            // This is -1 when the server sends no length; no progress is posted then, but the
            // download still completes.
            int total = conn.getContentLength();
            byte[] buf = new byte[16 * 1024];
            long current = 0;
            int last = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                current += len;
                if (total > 0) {
                    // current is a long, so current * 100 cannot overflow; 5,000,000 of 20,000,000
                    // bytes gives 25.
                    final int percent = (int) (current * 100 / total);
                    // Posts only when the whole percent changes, so there are at most about 101
                    // posts per download.
                    if (percent != last) {
                        last = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUpdateDialog.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private String getCurrentVersionName() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With an empty current version every segment parses as 0, so any server version with
            // a nonzero segment is newer.
            return "";
        }
    }

    /**
     * 按点分的数字逐段比较版本号
     */
    private static boolean isNewer(String server, String current) {
        if (StringUtils.isEmpty(server)) {
            return false;
        }
        // split takes a regex, so the dot is escaped.
        String[] sv = server.split("\\.");
        String[] cv = (current == null ? "" : current).split("\\.");
        // The shorter version is padded with zeros: "1.2" equals "1.2.0", and "1.10" is newer than
        // "1.9".
        for (int i = 0; i < Math.max(sv.length, cv.length); i++) {
            int s = i < sv.length ? parse(sv[i]) : 0;
            int c = i < cv.length ? parse(cv[i]) : 0;
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            // A non-numeric segment such as "3beta" counts as 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected, active Wi-Fi network counts; no active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String readString(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
        conn.setConnectTimeout(10000);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Decoded as UTF-8 regardless of the charset the server declares.
            return bos.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Two lowercase hex digits per byte give the 32-character MD5 string compared above.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
