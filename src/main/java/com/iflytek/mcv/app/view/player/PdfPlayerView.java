/*
 * Plays a recording made over PDF pages. onCreateView reads the file name, path and the "from"
 * extra. When "from" is "homework", the bottom bar is hidden, the bottom animation is skipped and
 * play can start automatically. MyInitCommandRunnable names the audio by MD5, opens the courseware
 * remotely and batch-uploads the PDF page images. The upload callback marks the upload finished,
 * uploads the audio only on success and stores per-file results, which sendImageUploadFinish later
 * reports. sendInitCommand only records the error code that sendOpenContentByWare switches on.
 */
package com.iflytek.mcv.app.view.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.online.net.BatchUpload;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;

public class PdfPlayerView extends PlayerView {

    /**
     * Taken from the "from" intent extra and may be null; the value "homework" changes layout,
     * animations and back handling.
     */
    private String mFrom = "";
    private int mErrorCode = 0;
    private MyInitCommandRunnable mInitCommandRunnable = null;

    public PdfPlayerView(Context context) {
        super(context);
    }

    @Override
    public Playback getPlayback() {
        return mPlayLoader.getPlayback();
    }

    @Override
    public void onCreateView() {
        inflate(getActivity(), ((IPlayerActivity) getActivity()).getLayoutId(PdfPlayerView.this), this);
        String fileName = getIntent().getStringExtra("load_file_name");
        String filePath = getIntent().getStringExtra("load_file_path");
        if (TextUtils.isEmpty(filePath)) {
            filePath = fileName;
        }
        setPlaybackPath(fileName, filePath);
        mToken = MircoGlobalVariables.getUserToken();
        // Read before initView/findView, because the overridden findView checks it.
        mFrom = getIntent().getStringExtra("from");
        initView();
        findView();
        setView();

        // Stays false until the PDF image upload completes or finds no images.
        mIsUploadPdfImageFinish = false;
        if (mFrom != null) {
            if (StringUtils.isEqual("homework", mFrom)) {
                defaultPlayAction();
            }
        }
    }

    /**
     * Starts the play animation only when a file name is set, every animationFinish flag is true
     * and the player is not already playing (status 1); otherwise it returns silently.
     */
    public void defaultPlayAction() {

        if (mFileName == null || StringUtils.isEmpty(mFileName)) {
            return;
        }

        for (int i = 0; i < animationFinish.length; i++) {
            if (animationFinish[i] == false) {
                return;
            }
        }

        // status 1: playing
        if (getPlayback().getPlayerStatus() != 1) {
            playAnimation(true);
        }
    }

    /**
     * On replay, images already uploaded are announced through upload-finish notices instead of
     * being uploaded again; then the audio goes up and the content is reopened.
     */
    private void sendRePlayCommand() {
        BaseMircoConnHandler.getInstance().reset();
        BaseMircoConnHandler.getInstance().sendSubClear(getCommandType().name(), BaseMircoConnHandler.SUBCLEAR_OPEN);
        sendImageUploadFinish();
        uploadMp3();
        sendOpenContentByWare();
        if (mInitCommandRunnable != null) {
            mInitCommandRunnable.sendPlayCastContent();
        }
    }

    private class MyInitCommandRunnable implements Runnable {
        private int mErrorCode = 0;
        private StringBuffer mBuffer = null;

        public MyInitCommandRunnable(StringBuffer buffer) {
            mBuffer = buffer;
        }

        @Override
        public void run() {

            // mp3Name must be set before sendOpenContentByWare, which sends it.
            String mp3fileName = Utils.getFileMD5String(getMp3FilePath());
            mp3Name = mp3fileName + ".mp3";
            if (getPlayback() != null) {
                getPlayback().setRemoteMp3FileName(mp3Name);
            }
            BaseMircoConnHandler.getInstance().reset();
            BaseMircoConnHandler.getInstance().sendSubClear(getCommandType().name(), BaseMircoConnHandler.SUBCLEAR_OPEN);
            sendOpenContentByWare();

            // An upload error is only logged, so the cast content is still sent.
            try {

                uploadPdfImage();

            } catch (Exception e) {
                ManageLog.Exception(e);
            }

            sendPlayCastContent();
        }

        public void sendPlayCastContent() {

            if (mBuffer != null) {
                BaseMircoConnHandler.getInstance().sendPlayCastContent(getCommandType().name(), mBuffer.toString(), getFirstRecordItemContent());
            }
        }
    }

    @Override
    protected String getMp3FilePath() {
        // Inserts a separator after mPlaybackPath before "Audio/audio.mp3".
        return mPlaybackPath + File.separator + "Audio/audio.mp3";
    }

    private String getPdfDirPath() {
        // Built from mFilePath and mFileName rather than mPlaybackPath; for example, "/a/" and "b"
        // give "/a/b/Pdf/". mFilePath must end with a separator.
        return mFilePath + mFileName + File.separator + "Pdf/";
    }

    /**
     * Does nothing until upload results exist. Each remote name is the file's MD5 followed by the
     * suffix Utils.getSuffixName takes from the local key.
     */
    private void sendImageUploadFinish() {
        if (mInfo == null || mInfo.size() == 0)
            return;
        Iterator<String> itr = mInfo.keySet().iterator();
        while (itr.hasNext()) {
            String mapKey = itr.next();
            BatchUpload.FileUploadInfo uploadInfo = mInfo.get(mapKey);
            String mapValue = uploadInfo.getmMd5();
            String mapValueExp = Utils.getSuffixName(mapKey);
            String remoteFileName = uploadInfo.getmMd5() + mapValueExp;

            BaseMircoConnHandler.getInstance().sendUploadFinish(getCommandType().name(), remoteFileName, mapValue, "", "", "", "", true, "all");
        }
    }

    @Override
    public void sendInitCommand(int error_code, StringBuffer buffer) {
        // Only stores the code; no command is sent from here.
        mErrorCode = error_code;
    }

    /**
     * Upload results keyed by file; null until onAllFinish runs.
     */
    private HashMap<String, BatchUpload.FileUploadInfo> mInfo;

    public HashMap<String, BatchUpload.FileUploadInfo> getUploadInfos() {
        return mInfo;
    }

    private void dealCallBack(HashMap<String, BatchUpload.FileUploadInfo> info) {
        mInfo = info;
    }

    private void uploadPdfImage() {
        String PdfDirPath = getPdfDirPath();

        File pdfDir = new File(PdfDirPath);
        // Keeps files that Utils.isPdfPage accepts, plus .jpg and .jpeg in any letter case.
        File[] files = pdfDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return Utils.isPdfPage(name) || name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg");
            }
        });

        // listFiles returns null for a missing directory. With no images, the upload counts as
        // finished and the audio is uploaded at once.
        if (files == null || files.length == 0) {
            mIsUploadPdfImageFinish = true;
            uploadMp3();
        } else {

            // Asynchronous; completion arrives in callBack4UploadPdfImage.
            BaseMircoConnHandler.getInstance().sendBatchUpload(getActivity(), files, getCommandType().name(), callBack4UploadPdfImage);
        }

    }

    private BatchUpload.BatchUploadCallBack callBack4UploadPdfImage = new BatchUpload.BatchUploadCallBack() {

        @Override
        public void onUpdate(int upload, int total) {

        }

        @Override
        public void onSuccess(BatchUpload.FileUploadInfo info) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onOneStart(BatchUpload.FileUploadInfo info) {

        }

        @Override
        public void onAllFinish(int errorCode, String errorMsg, HashMap<String, BatchUpload.FileUploadInfo> info) {
            // The finished flag and the results are set even when the batch fails; the audio is
            // uploaded only when errorCode is 0.
            mIsUploadPdfImageFinish = true;
            if (errorCode == 0) {
                uploadMp3();
            }
            dealCallBack(info);
        }
    };

    private void sendOpenContentByWare() {
        CoursewareIni courseware = getCourseware();
        if (courseware == null)
            return;

        // Always opens at page 1, animation 0, unlike the H5 player, which reads them from the
        // first record item.
        int pageIndex = 1;
        int animationIndex = 0;


        ImportedFileInfo importFile = courseware.getImportedFile();

        // -4 sends nothing, 0 sends page content, and any other code sends a plain open command
        // with the file name and 0.
        switch (mErrorCode) {
            case -4:
                break;
            case 0:
                BaseMircoConnHandler.getInstance().sendPptContent(getCommandType().name(), importFile, mp3Name, MircoGlobalVariables.getUserToken(), pageIndex, animationIndex);
                break;
            default:
                BaseMircoConnHandler.getInstance().sendOpenContent(getCommandType().name(), importFile.getmName(), MircoGlobalVariables.getUserToken(), mp3Name, 0);
                break;
        }
    }

    @Override
    protected void findView() {
        super.findView();

        // Homework mode hides the bottom control bar.
        if (StringUtils.isEqual("homework", mFrom)) {
            mBottomLl.setVisibility(View.GONE);
        } else {
            mBottomLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void resizeSwitch() {
        // Keeps the current size and only centers the switcher.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwitcher.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSwitcher.setLayoutParams(params);
        mSwitcher.invalidate();
    }

    @Override
    protected void setView4PlayBack() {
        PlayerFactory.OnLoadFinishListener listener = mOnLoadFinishListener;
        mPlayLoader.play(listener);
    }

    @Override
    protected void playAnimation_i(TranslateAnimation mProgressRlAni, TranslateAnimation mBottomLlAni) {
        mProgressRlAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mProgressRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinish[2] = true;
                // After playback has finished, it restarts from the beginning. Unlike H5, no
                // replay commands are sent here.
                if (mIsPlayFinish) {
                    getPlayback().play(mSwitcher, mPlaybackPath, mPlayLoader.getMcvLoader(), mScreenWidth, mScreenHeight);
                    mIsPlayFinish = false;
                    startMyHandler();

                    if (mIsFirstPlay) {
                        mIsFirstPlay = false;
                    }
                } else {
                    // status 2: paused
                    if (getPlayback().getPlayerStatus() == 2) {
                        getPlayback().resume();
                    }
                }
            }
        });

        // In homework mode the bottom bar is not animated, so its flag is set directly. The
        // progress animation starts only when flag 0 is already done.
        if (StringUtils.isEqual("homework", mFrom)) {
            animationFinish[1] = true;
            mBottomLl.setVisibility(View.GONE);
            if (animationFinish[0] == true) {
                mProgressRl.startAnimation(mProgressRlAni);
            }
        } else {
            mBottomLl.startAnimation(mBottomLlAni);
        }
    }

    @Override
    protected void pauseAnimation_i(TranslateAnimation mProgressRlAni, final TranslateAnimation mBottomLlAni, final TranslateAnimation mTopAni) {
        mProgressRlAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinish[2] = true;
                mProgressRl.setVisibility(View.GONE);

                if (mTop != null) {
                    mTop.startAnimation(mTopAni);
                }
                // In homework mode the play overlay is shown once flag 0 is done, instead of
                // animating the bottom bar.
                if (StringUtils.isEqual("homework", mFrom)) {
                    animationFinish[1] = true;
                    if (animationFinish[0] == true) {
                        mPlayRl.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBottomLl.startAnimation(mBottomLlAni);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
        // After finishing, homework mode also broadcasts "close_activity" through AppModule.
        if (StringUtils.isEqual("homework", mFrom)) {
            AppModule.instace().broadcast(getActivity(), 8192, "close_activity");
        }
    }

    @Override
    public PageInfo.COMMAND_TYPE getCommandType() {
        return PageInfo.COMMAND_TYPE.pdf_play;
    }


    /**
     * Does nothing on load finish.
     */
    private PlayerFactory.OnLoadFinishListener mOnLoadFinishListener = new PlayerFactory.OnLoadFinishListener() {
        @Override
        public void onFinish(PlayerFactory.IMcvLoader loader, String url, boolean bSucc) {

        }
    };
}
