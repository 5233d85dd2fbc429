/*
 * Plays an HTML5 recording in a web view. On creation it reads the file name and path from the
 * intent and copies script.js and player.js from the app assets over the playback's html folder.
 * Playback starts only when play has been requested and the web view has loaded: playHandler
 * starts at once if the page is already loaded, and otherwise mOnWebviewLoaded starts it when
 * loading ends. sendInitCommand runs a background thread that names and uploads the audio, then
 * sends the open and cast commands; sendRePlayCommand repeats those steps on later replays.
 */
package com.iflytek.mcv.app.view.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.view.base.H5SyncTask;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.H5Playback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

import java.io.File;

public class H5PlayerView extends PlayerView {

    /**
     * Set by sendInitCommand; sendOpenContentByInfo sends page content only when it is 0 or -3.
     */
    private int mErrorCode = 0;
    /**
     * Kept so sendRePlayCommand can resend the same cast buffer; while it is null, replays skip
     * the cast step.
     */
    private MyInitCommandRunnable mInitCommandRunnable = null;

    public H5PlayerView(Context context) {
        super(context);
        mFilePath = Utils.RECORD_H5;
        // H5 playback has no PDF image upload to wait for, so this starts as finished.
        mIsUploadPdfImageFinish = true;
    }

    @Override
    public Playback getPlayback() {
        return mPlayLoader.getPlayback();
    }

    @Override
    public void onCreateView() {
        inflate(getActivity(), ((IPlayerActivity) getActivity()).getLayoutId(H5PlayerView.this), this);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String fileName = getIntent().getStringExtra("load_file_name");
        String filePath = getIntent().getStringExtra("load_file_path");
        // When no path extra is given, the file name is also used as the path.
        if (TextUtils.isEmpty(filePath)) {
            filePath = fileName;
        }
        setPlaybackPath(fileName, filePath);
        mToken = MircoGlobalVariables.getUserToken();
        // Must come after setPlaybackPath, because both copy targets are built from mPlaybackPath.
        coverScriptJsFiles();
        coverPlayerJsFiles();
        initView();
        findView();
        setView();
        ((H5Playback) getPlayback()).setWebviewLoaded(mOnWebviewLoaded);
    }

    private void coverScriptJsFiles() {
        String localDirPath = "js/script.js";
        String remotePath = mPlaybackPath + "html" + File.separator + "/html/data/common/script.js";
        // A failed copy is only logged; playback goes on with whatever script.js is already on
        // disk.
        if (FileUtils.copyFileFromAssest(getContext(), localDirPath, remotePath)) {
            ManageLog.Action("覆盖script.js文件成功");
        } else {
            ManageLog.E("h5recorderview", "覆盖script.js文件失败");
        }
    }

    private void coverPlayerJsFiles() {
        String localDirPath = "js/player.js";
        String remotePath = mPlaybackPath + "html" + File.separator + "/html/data/player/player.js";
        if (FileUtils.copyFileFromAssest(getContext(), localDirPath, remotePath)) {
            ManageLog.Action("覆盖player.js文件成功");
        } else {
            ManageLog.E("h5recorderview", "覆盖player.js文件失败");
        }
    }

    public static String getHtmlUrl(String txt) {

        String h5Path = Utils.getHtmlPath(txt + "html" + File.separator);
        h5Path = Utils.convertUrl("file://" + h5Path);

        return h5Path;
    }

    @Override
    public void sendInitCommand(int error_code, StringBuffer buffer) {
        mErrorCode = error_code;
        mInitCommandRunnable = new MyInitCommandRunnable(buffer);
        // Runs off the UI thread; mErrorCode is assigned before start(), so the new thread sees
        // the value.
        new Thread(mInitCommandRunnable).start();
    }

    private ImportedFileInfo getImportedFileInfo() {

        // Parses the imported file from disk first, then replaces it with the courseware's
        // imported file when courseware is present.
        ImportedFileInfo importFile = ImportedFileManager.parseImportedFile(mPlaybackPath + "html" + File.separator, false, null);

        if (getCourseware() != null) {
            importFile = getCourseware().getImportedFile();
        }

        return importFile;
    }

    /**
     * Repeats the init sequence for a replay, but reuses the mp3Name computed earlier instead of
     * hashing the audio again.
     */
    private void sendRePlayCommand() {
        BaseMircoConnHandler.getInstance().reset();
        ImportedFileInfo importFile = getImportedFileInfo();
        BaseMircoConnHandler.getInstance().sendSubClear(getCommandType().name(), BaseMircoConnHandler.SUBCLEAR_OPEN);
        uploadMp3();
        sendOpenContentByInfo(importFile);
        if (mInitCommandRunnable != null) {
            mInitCommandRunnable.sendPlayCastContent();
        }
    }

    private class MyInitCommandRunnable implements Runnable {

        private StringBuffer mBuffer = null;

        public MyInitCommandRunnable(StringBuffer buffer) {
            mBuffer = buffer;
        }

        @Override
        public void run() {
            BaseMircoConnHandler.getInstance().reset();
            ImportedFileInfo importFile = getImportedFileInfo();
            // The remote audio name is the file's MD5 string plus ".mp3". It must be set before
            // uploadMp3 and sendOpenContentByInfo, because both use mp3Name.
            String mp3fileName = Utils.getFileMD5String(getMp3FilePath());
            mp3Name = mp3fileName + ".mp3";
            if (getPlayback() != null) {
                getPlayback().setRemoteMp3FileName(mp3Name);
            }
            BaseMircoConnHandler.getInstance().sendSubClear(getCommandType().name(), BaseMircoConnHandler.SUBCLEAR_OPEN);
            uploadMp3();
            sendOpenContentByInfo(importFile);

            // Cast content is sent last, after the open command for the content.
            sendPlayCastContent();
        }

        public void sendPlayCastContent() {

            // With no buffer, nothing is cast.
            if (mBuffer != null) {
                BaseMircoConnHandler.getInstance().sendPlayCastContent(getCommandType().name(), mBuffer.toString(), getFirstRecordItemContent());
            }
        }
    }

    @Override
    protected String getMp3FilePath() {
        // No separator is added, so mPlaybackPath must already end with one.
        return mPlaybackPath + "Audio/audio.mp3";
    }

    private void sendOpenContentByInfo(ImportedFileInfo importFile) {

        if (importFile != null) {
            int pageIndex = 0;
            int animationIndex = 0;

            // The start page and animation come from the first record item. An H5 page action
            // gives both, a whiteboard or PDF page action gives only the page, and anything else
            // leaves 0 and 0.
            RecorderUtils.RecordItem firstRecordItem = getPlayback().getFirstRecordItem();
            if (firstRecordItem != null) {
                if (firstRecordItem.mBaseAction instanceof ActionInfo.H5PageAction) {
                    pageIndex = ((ActionInfo.H5PageAction) firstRecordItem.mBaseAction).mPage;
                    animationIndex = ((ActionInfo.H5PageAction) firstRecordItem.mBaseAction).mAnimation;
                } else if (firstRecordItem.mBaseAction instanceof ActionInfo.WhiteBoardAction) {
                    pageIndex = (int) ((ActionInfo.WhiteBoardAction) firstRecordItem.mBaseAction).mPageNo;
                } else if (firstRecordItem.mBaseAction instanceof ActionInfo.PDFPageAction) {
                    pageIndex = (int) ((ActionInfo.PDFPageAction) firstRecordItem.mBaseAction).mPageNo;
                }
            }

            // Only -3 and 0 send the page content; any other code sends nothing here.
            switch (mErrorCode) {
                case -3:
                case 0:
                    BaseMircoConnHandler.getInstance().sendPptContent(getCommandType().name(), importFile, mp3Name, MircoGlobalVariables.getUserToken(), pageIndex, animationIndex);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void resizeSwitch() {
        // Fits the switcher to the courseware's aspect ratio. Example: a 1000x500 switcher and an
        // 800x600 courseware give ratio_w 1.25 and ratio_h 0.833, so the width becomes 666 and the
        // height stays 500. Courseware must be non-null with a nonzero size.
        int old_w = mSwitcher.getWidth();
        int old_h = mSwitcher.getHeight();
        float w = getCourseware().getVWidth();
        float h = getCourseware().getVHeight();

        // An int divided by a float gives float division, so fractional scale factors survive.
        float ratio_w = old_w / w;
        float ratio_h = old_h / h;

        if (ratio_w > ratio_h) {
            old_w = (int) (ratio_h * w);
        } else {
            old_h = (int) (ratio_w * h);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwitcher.getLayoutParams();
        params.width = old_w;
        params.height = old_h;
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
        // The listener goes on the progress-bar animation, while this method itself starts only
        // the bottom-bar animation.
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
                // Index 2 marks the progress-bar animation as done.
                animationFinish[2] = true;
                // After playback has finished, play starts over through playHandler. Otherwise a
                // paused player resumes, and the current position is sent to the connection
                // handler.
                if (mIsPlayFinish) {
                    mIsPlayFinish = false;
                    playHandler();
                } else {
                    // status 2: paused
                    if (getPlayback().getPlayerStatus() == 2) {
                        getPlayback().resume();
                        BaseMircoConnHandler.getInstance().sendPlayContent(getCommandType().name(), getPlayback().getPosition(), mp3Name, "mcv");
                    }
                }
            }
        });
        mBottomLl.startAnimation(mBottomLlAni);
    }

    /**
     * The first call only clears mIsFirstPlay. Later calls are replays, so the connection commands
     * are sent again.
     */
    private void initPlay() {
        getPlayback().play(mSwitcher, mPlaybackPath, mPlayLoader.getMcvLoader(), mScreenWidth, mScreenHeight);
        startMyHandler();
        if (mIsFirstPlay) {
            mIsFirstPlay = false;
        } else {
            sendRePlayCommand();
        }
    }

    /**
     * Marks the view as ready to play and reloads the web view on replays. If the page is not
     * loaded yet, mOnWebviewLoaded calls initPlay once loading ends.
     */
    public void playHandler() {
        if (getPlayback() instanceof H5Playback) {
            ((H5Playback) getPlayback()).playView();
            if (!mIsFirstPlay) {
                ((H5Playback) getPlayback()).reload();
            }
            if (((H5Playback) getPlayback()).isLoaded()) {
                initPlay();
            }
        }
    }

    @Override
    protected void pauseAnimation_i(TranslateAnimation mProgressRlAni, final TranslateAnimation mBottomLlAni,
                                    final TranslateAnimation mTopAni) {
        mProgressRlAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the progress bar, then slides out the bottom bar and the top bar when one
                // exists.
                animationFinish[2] = true;
                mProgressRl.setVisibility(View.GONE);
                mBottomLl.startAnimation(mBottomLlAni);
                if (mTop != null) {
                    mTop.startAnimation(mTopAni);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public PageInfo.COMMAND_TYPE getCommandType() {
        return PageInfo.COMMAND_TYPE.h5_play;
    }


    /**
     * Called when the web view finishes loading; it starts playback only if playView was already
     * requested.
     */
    private H5SyncTask.IH5SyncTask mOnWebviewLoaded = new H5SyncTask.IH5SyncTask() {

        @Override
        public void onExecute() {
            if (((H5Playback) getPlayback()).isPlayView()) {
                initPlay();
            }
        }
    };

    /**
     * Does nothing; playback start waits for the web view callback instead.
     */
    private PlayerFactory.OnLoadFinishListener mOnLoadFinishListener = new PlayerFactory.OnLoadFinishListener() {
        @Override
        public void onFinish(PlayerFactory.IMcvLoader loader, String url, boolean bSucc) {

        }
    };
}
