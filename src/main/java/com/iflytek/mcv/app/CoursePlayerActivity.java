/*
 * Activity that plays courseware while sharing the screen with a meeting. onCreate sends the
 * start-share message and chooses a loader site: a remote cast, a local folder holding video.ini,
 * or "Air". It then starts loading. The loader calls setCourseware to build the player view for
 * the ware type, then onWareLoadFinish, which opens the player and document through ProxyDirector
 * handlers and marks loading finished. The AutoPlay extra arms a one-second polling loop, started
 * on each resume, which presses play once loading is done. onDestroy stops sharing and closes the
 * document and player again.
 */
package com.iflytek.mcv.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerExpander;
import com.iflytek.mcv.app.view.player.PlayerExpanderProxy;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.controller.EventController;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CustomProgressBar;
import com.iflytek.mcv.widget.LoadingView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.online.net.BatchUpload;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 文件功能描述:课件详情界面
 * <p/>
 */
public class CoursePlayerActivity extends BaseMicroActivity implements IPlayerActivity {

    public final static int ANIMATION_DUR = 500;

    public final static int DISMISS_DLG = 1;

    public static final String NEW_NAME = "newName";

    public static final String RESULT = "result";

    public static final String UPLOAD_MSG = "uploadMsg";

    public final static int SHOW_DLG = 0;

    public final static int COURSEWARE_DELETE = 1;// 删除课件

    public final static int COURSEWARE_OTHER = 2;// 执行其他课件的操作

    protected PlayerView mPlayerView = null;

    protected PlayerFactory.IPlayLoader mPlayLoader = null;

    private boolean mAutoPlay = false;
    private boolean mLoadFinish = false;

    /**
     * Meeting id copied onto each player view so the view knows its meeting; it comes from the
     * MeetId extra.
     */
    private String meetid = null;

    public void setMeetid(final String id) {
        meetid = id;
    }

    public String getMeetid() {
        return meetid;
    }

    /**
     * Like the base version, but "pdf" also maps to a PDF view. The meeting id is passed to every
     * view it creates.
     */
    public PlayerView createPlayerView(final Context context, final String value) {
        PlayerView playerView = null;
        if ("h5".equals(value)) {
            playerView = new H5PlayerView(context);
        } else if ("pdf".equals(value) || "pdfpage".equals(value) || "whiteboard".equals(value)) {
            playerView = new PdfPlayerView(context);
        }
        if (playerView != null) {
            playerView.setMeetid(meetid);
        }
        return playerView;
    }

    public String getDocumentType() {
        return getIntent().getStringExtra("doc"); //$NON-NLS-1$
    }

    /**
     * Screen sharing starts before any loading. The player-view setters below only apply if the
     * loader has already built a view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 屏幕共享开始消息
        startShareDesk();

        MyApplication.setLeftW(0);

        ManageLog.Action("启动" + this.getClass().getName());

        PlayerFactory.Mcv_Site mvc = PlayerFactory.Mcv_Site.Local;
        String url = getIntent().getStringExtra("load_file_name");
        String playType = getIntent().getStringExtra("load_pages_type");
        File file = new File(Utils.getPath(url) + "video.ini");

        // Order matters: load_pages_type "remote_cast" selects RemoteCast even when video.ini
        // exists. Only then does a missing video.ini select Air; otherwise Local is used.
        if ("remote_cast".equals(playType)) {
            mvc = PlayerFactory.Mcv_Site.RemoteCast;
        } else if (!file.isFile()) {
            mvc = PlayerFactory.Mcv_Site.Air;
        }
        mPlayLoader = new PlayerFactory(this).createPlayLoader(mvc.name());
        mPlayLoader.load();

        // meetid is read after load() has run. If a view already exists by now, it is updated so
        // it does not keep a null id.
        meetid = getIntent().getStringExtra("MeetId"); //$NON-NLS-1$
        if (mPlayerView != null) {
            mPlayerView.setMeetid(meetid);
        }

        mAutoPlay = getIntent().getBooleanExtra("AutoPlay", false); //$NON-NLS-1$
    }

    /**
     * Stops accepting incoming PDUs and disables the director cache before announcing the share,
     * so the share starts without them.
     */
    private void startShareDesk() {
        BaseMircoConnHandler.getInstance().setDropPdu(true);
        MircoDirector.getDirector().disableCache();
        EventController.sendStartScreenShare(this);
    }

    private void endShareDesk() {
        EventController.sendStopScreenShare(this, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.onResumeView();
        }

        MobclickAgent.onResume(this);

        // Runs on every resume, so each return to the activity starts a new poll while AutoPlay is
        // still pending.
        simulatePaly();
    }

    /**
     * Posts onto the player view's handler, or onto a fresh main-thread Handler if no view exists
     * yet. Each run checks the flags and reschedules itself until loading is done. Example: if
     * loading finishes 2.5 s after resume, the third run at about 3 s presses play.
     */
    public void simulatePaly() {
        Handler mHandler = getHandler();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // 加载完成前每秒重试一次自动播放
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Clearing both flags after one click makes autoplay happen at most once. Clearing
                // mAutoPlay elsewhere, as onDestroy does, ends the loop.
                if (mAutoPlay) {
                    if (mLoadFinish) {
                        mPlayerView.simulateClickPlay();
                        mAutoPlay = false;
                        mLoadFinish = false;
                    } else {
                        simulatePaly();
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPauseView();
        }

        MobclickAgent.onPause(this);

        super.onPause();
    }

    /**
     * The stop-share message goes first, and clearing mAutoPlay stops any pending autoplay poll
     * before the view is torn down.
     */
    @Override
    protected void onDestroy() {
        // 屏幕共享结束消息
        endShareDesk();
        mAutoPlay = false;

        if (mPlayerView != null) {
            mPlayerView.onDestroyView();

            // The document is closed through the handler that matches the view type, mirroring the
            // open calls in onWareLoadFinish.
            if (mPlayerView instanceof PdfPlayerView) {
                ProxyDirector.getDirector().getPdfUIHandler().closeDocument(mPlayerView);
            } else if (mPlayerView instanceof H5PlayerView) {
                ProxyDirector.getDirector().getH5UIHandler().closeDocument(mPlayerView);
            }
        }
        // Runs even when mPlayerView is null, so the player handler is always told to close.
        ProxyDirector.getDirector().getPduUIHandler().closePlayer(mPlayerView);

        super.onDestroy();
        // 释放播放课件的图片资源
        System.gc();
    }

    /**
     * This override bypasses the double-press exit from the base class. The player view handles
     * back whenever it exists.
     */
    @Override
    public void onBackPressed() {
        if (mPlayerView != null) {
            mPlayerView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Handler getHandler() {
        return mPlayerView != null ? mPlayerView.getHandler() : null;
    }

    /**
     * 将ProgressDialog交给当前播放视图
     *
     * @param progressDialog
     */
    public void setmProgressDialog(ProgressDialog progressDialog) {
        if (mPlayerView != null) {
            mPlayerView.setmProgressDialog(progressDialog);
        }
    }

    @Override
    public HashMap<String, BatchUpload.FileUploadInfo> getUploadInfos() {
        return mPlayerView instanceof PdfPlayerView ? ((PdfPlayerView)mPlayerView).getUploadInfos() : null;
    }

    @Override
    public int getScreenWidth() {
        return mPlayerView != null ? mPlayerView.getPageWidth() : 0;
    }

    @Override
    public int getScreenHeight() {
        return mPlayerView != null ? mPlayerView.getPageHeight() : 0;
    }

    @Override
    public SlideSwitcher getSwitcher() {
        return mPlayerView != null ? mPlayerView.getSwitcher() : null;
    }

    @Override
    public CustomProgressBar getPgrBar() {
        return mPlayerView != null ? mPlayerView.getPgrBar() : null;
    }

    @Override
    public TextView getTotalTime() {
        return mPlayerView != null ? mPlayerView.getTotalTime() : null;
    }

    @Override
    public String getFilePath() {
        String filePath = getIntent().getStringExtra("load_file_name"); //$NON-NLS-1$
        return filePath;
    }

    @Override
    public View getPlay() {
        return mPlayerView != null ? mPlayerView.getPlay() : null;
    }

    @Override
    public LoadingView getLoadingView() {
        return mPlayerView != null ? mPlayerView.getLoadingView() : null;
    }

    /**
     * The meeting id is applied again after the view is attached. An unknown ware type leaves
     * mPlayerView null, so autoplay never finds loading finished.
     */
    @Override
    public void setCourseware(final CoursewareIni ware) {
        if (ware != null) {
            mPlayerView = createPlayerView(this, ware.getmType());
            if (mPlayerView != null) {
                mPlayerView.onWareLoadFinish(mPlayLoader, ware);
                setContentView(mPlayerView);
                mPlayerView.setMeetid(meetid);

            }
        }
    }

    /**
     * Nothing happens without a view. Otherwise the view is created and the player is opened
     * before the document, and mLoadFinish lets the autoplay poll press play.
     */
    @Override
    public void onWareLoadFinish() {
        if (mPlayerView != null) {
            mPlayerView.onCreateView();

            // 打开播放器接口
            ProxyDirector.getDirector().getPduUIHandler().openPlayer(mPlayerView);

            if (mPlayerView instanceof PdfPlayerView) {
                ProxyDirector.getDirector().getPdfUIHandler().openDocument(mPlayerView);
            } else if (mPlayerView instanceof H5PlayerView) {
                ProxyDirector.getDirector().getH5UIHandler().openDocument(mPlayerView);
            }

            mLoadFinish = true;

        }
    }

    @Override
    public Playback.OnPlaybackCompletionListener getPlaybackCompletionListener() {
        return mPlayerView != null ? mPlayerView.getPlaybackCompletionListener() : null;
    }

    @Override
    public String getCoursePlayBaseUrl() {
        // The base address is built by the request factory from this context.
        return HttpReqestFactory.getCoursePlayBaseUrl(this);
    }

    @Override
    public void onPlayedFinish() {
    }

    @Override
    public int getLayoutId(final PlayerView view) {
        // Both supported view types share one layout; any other view gets 0.
        return view instanceof PdfPlayerView ? R.layout.courseware_detail
                : view instanceof H5PlayerView ? R.layout.courseware_detail : 0;
    }

    @Override
    public PlayerExpander.IPlayerExpander createPlayerExpander(final PlayerView bpuView) {
        // Uses the proxy expander rather than the home proxy used by the base player activity.
        return new PlayerExpanderProxy(bpuView);
    }

    @Override
    public PlayerFactory.IPlayLoader getPlayLoader() {
        return mPlayLoader;
    }
}
