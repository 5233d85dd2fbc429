/*
 * Shows a dialog announcing a new app version, then downloads the package from the bundle's
 * "downloadURL" on a background thread into the update folder as mcv.apk and installs it. The
 * bundle must be given through setBundle or setData before the dialog is first shown, because
 * onCreate fills the views from it. The download thread posts progress, completion and failure
 * messages to myHandler. The handler updates the horizontal progress dialog on its own thread and
 * starts installation when the download is done. With the force-update flag set and the LOGIN
 * entry, the decline button ends the process instead of closing the dialog.
 */
package com.iflytek.real.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.UpdateUtils;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.utility.VersionUtilty;
import com.iflytek.mcv.widget.CommonHorizontalProgressDialog;
import com.iflytek.realtimemirco.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @Description 版本更新提示对话框
 */

public class VersionUpdateDialog extends Dialog {
    private TextView mBtnVersionUpdateOk, mBtnVersionUpdateNo, mTvDuCurrentVersion,
            mTvVersionInfo;
    private Context mContext;
    private CommonHorizontalProgressDialog mCommonProgressDialog;
    /**
     * Update info read by the keys "versionName", "displayMessage" and "downloadURL"; onCreate
     * reads it, so it must be set before the first show.
     */
    private Bundle mBundle;
    /**
     * MSG_UPDATE makes myHandler build a confirmation dialog from the message's own data bundle
     * rather than from mBundle.
     */
    public static final int MSG_UPDATE = 3;
    public static final int MSG_UPDATE_AUTO = 4;
    /**
     * Codes the download thread posts to myHandler; MSG_PROGRESS_UPDATE carries a percentage in
     * arg1.
     */
    private static final int MSG_PROGRESS_UPDATE = 1;
    private static final int MSG_UPDATE_OK = 0;
    private static final int MSG_UPDATE_ERR = 2;
    /**
     * LOGIN is the only entry that enables updateNow and the exit-on-decline behaviour.
     */
    private VersionUtilty.entranceType entrancetype = null;

    public VersionUpdateDialog(Context context, VersionUtilty.entranceType entrancetype) {
        super(context, R.style.DialogMircoTheme);
        mContext = context;
        this.entrancetype = entrancetype;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detection_update);
        initProgressDialogHorizontal();
        findViews();
        bindViews();
    }

    /**
     * Builds the progress dialog only once, so later calls keep the same instance; it cannot be
     * cancelled and its 0–100 range matches the percentage the download thread sends.
     */
    public void initProgressDialogHorizontal() {
        if (mCommonProgressDialog == null) {
            mCommonProgressDialog =
                    new CommonHorizontalProgressDialog(mContext);
            mCommonProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mCommonProgressDialog.setMessage(mContext.getResources().getString(
                    R.string.download_progress));
            mCommonProgressDialog.setIndeterminate(false);
            mCommonProgressDialog.setCancelable(false);
            mCommonProgressDialog.setBtnIsShow(false);
            mCommonProgressDialog.setMax(100);
        }
    }

    /**
     * Starts a download without user confirmation, only for the LOGIN entry and only while no
     * progress dialog is showing, so repeated calls during a download do not start a second
     * thread.
     */
    public void updateNow() {
        if ((mCommonProgressDialog == null || !mCommonProgressDialog
                .isShowing()) && entrancetype.equals(VersionUtilty.entranceType.LOGIN)) {
            ToastUtil.showLong(mContext, "发现新版本，开始更新!");
            initProgressDialogHorizontal();
            appUpdate(mBundle.getString("downloadURL"));
        }
    }

    private void findViews() {
        mBtnVersionUpdateOk = (TextView) findViewById(R.id.btn_version_update_ok);
        mBtnVersionUpdateNo = (TextView) findViewById(R.id.btn_version_update_no);
        mTvDuCurrentVersion = (TextView) findViewById(R.id.tv_du_current_version);
        mTvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
        // A forced update from LOGIN relabels the decline button as quitting the app; the click
        // handler in bindViews checks the same condition.
        if (MircoGlobalVariables.getIsForceUpdateApk()
                && entrancetype.equals(VersionUtilty.entranceType.LOGIN)) {
            mBtnVersionUpdateNo.setText("退出应用");
        } else {
            mBtnVersionUpdateNo.setText("暂不升级");
        }
        setData(mBundle);
    }

    public void setData(Bundle bundle) {
        mBundle = bundle;
        mTvDuCurrentVersion
                .setText(mBundle.getString("versionName"));
        // Example: the text Fixes\n#Speed# loses its literal backslash-n and each # becomes a line
        // break, giving "Fixes\nSpeed\n", which setValue turns into "Fixes\nSpeed\n".
        String versionMessage = mBundle.getString("displayMessage")
                .replace("\\n", "").replace("#", "\n");
        mTvVersionInfo.setText(setValue(versionMessage));
    }
    @Override
    public void show() {
        super.show();
        // Re-enables confirm on each show, because upDateVersion disables it after a click.
        mBtnVersionUpdateOk.setEnabled(true);
    }
    /**
     * Drops empty lines and puts a newline after each remaining line, so "a\n\nb" yields "a\nb\n";
     * empty input yields "".
     */
    public String setValue(String data) {
        String versionInfo = "";
        String[] datas = data.split("\n");
        for (String line : datas) {
            if (!line.isEmpty()) {
                versionInfo += line + "\n";
            }
        }
        return versionInfo;
    }

    private void bindViews() {
        mBtnVersionUpdateOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upDateVersion();
            }
        });
        mBtnVersionUpdateNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entrancetype.equals(VersionUtilty.entranceType.LOGIN)
                        && MircoGlobalVariables.getIsForceUpdateApk()) {
                    System.exit(0);
                } else {
                    mBtnVersionUpdateOk.setEnabled(true);
                    dismiss();
                }
            }
        });
    }

    private void upDateVersion() {
        dismiss();
        // The enabled flag stops a second click from starting a parallel download; the button
        // stays disabled until show or the decline button enables it again.
        if (mBtnVersionUpdateOk.isEnabled()) {
            mBtnVersionUpdateOk.setTextColor(0x99ff6123);
            mBtnVersionUpdateOk.setEnabled(false);
            appUpdate(mBundle.getString("downloadURL"));
        }
    }

    /**
     * Created without an explicit Looper, so messages are handled on the thread that built this
     * dialog; all UI work from the download thread goes through here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_OK:
                    mCommonProgressDialog.cancel();
                    // mContext must be an Activity here and in the MSG_UPDATE case, or the cast
                    // throws.
                    NetworkUtils.onInitActivity(((Activity) mContext));
                    UpdateUtils
                            .installAPK(Utils.UPDATE_APK_FOLDER + "mcv.apk");
                    break;
                case MSG_PROGRESS_UPDATE:
                    int progress = msg.arg1;
                    mCommonProgressDialog.setProgress(progress);
                    break;
                case MSG_UPDATE_ERR:
                    // 关闭下载对话框
                    mCommonProgressDialog.cancel();
                    Toast.makeText(mContext, R.string.toast_upload_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                // The positive button's listener is replaced after show(), so clicking it closes
                // the alert and downloads from the message's own "downloadURL".
                case MSG_UPDATE: {
                    Bundle data = msg.getData();
                    String message = VersionUtilty
                                    .getVersionName(mContext)
                            + " "
                            + ((Activity) mContext)
                            .getString(R.string.update_msg)
                            + " " + data.getString("versionName");

                    final AlertDialog show = new AlertDialog.Builder(mContext)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, null)
                            .setNegativeButton(R.string.cancel, null).show();
                    Button pos = show.getButton(AlertDialog.BUTTON_POSITIVE);
                    pos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            show.dismiss();
                            appUpdate(data.getString("downloadURL"));
                        }
                    });
                    break;
                }
            }
        }

        ;
    };

    /**
     * A null url only shows a toast; otherwise progress resets to 0 and a worker thread empties
     * the update folder before writing the new file. The progress dialog must already exist, which
     * initProgressDialogHorizontal ensures.
     */
    public void appUpdate(final String url) {
        if (url == null) {
            ToastUtil.showLong(mContext, "version.xml文件错误");
        } else {
            mCommonProgressDialog.setProgress(0);
            mCommonProgressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    Utils.cleanupFolder(Utils.UPDATE_APK_FOLDER);
                    InputStream in = null;
                    FileOutputStream out = null;
                    String uri = Utils.UPDATE_APK_FOLDER + "mcv.apk";
                    try {
                        URL fileUrl = new URL(url);
                        URLConnection conn = fileUrl.openConnection();
                        in = conn.getInputStream();
                        out = new FileOutputStream(uri);
                        // Length reported by the server, used below as the divisor for the
                        // percentage.
                        int maxSize = conn.getContentLength();
                        int readLen = 0;
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                            readLen += len;
                            Message msg = new Message();
                            msg.what = MSG_PROGRESS_UPDATE;
                            // Example: after 51200 of 204800 bytes, arg1 is 25; one message is
                            // sent per chunk read, each chunk at most 1024 bytes.
                            msg.arg1 = (int) ((readLen * 100.0) / maxSize);
                            myHandler.sendMessage(msg);
                        }
                        // Sent only after the stream reports end of data.
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_OK;
                        myHandler.sendMessage(msg);
                    } catch (IOException e) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_ERR;
                        myHandler.sendMessage(msg);
                        e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one still
                        // lets the other close.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

}
