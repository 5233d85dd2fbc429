/*
 * Abstract base view for courseware playback screens: it finds the shared controls, fills them
 * from the loaded courseware, and forwards activity lifecycle calls to the subclass's Playback.
 * The hosting Context must implement IPlayerActivity, which supplies the PlayerExpander helpers
 * used for the top bar, the upload views and the dialogs. Before setView can run, onWareLoadFinish
 * must store a loader, because getCourseware reads through it. Timing text refreshes once a second
 * through mHandler until mIsPlayFinish turns true. The same handler (MyHandler) also receives
 * upload results keyed by msg.what, then updates the upload UI, the progress dialog and the saved
 * upload marks.
 */
package com.iflytek.mcv.app.view.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.DBUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CustomProgressBar;
import com.iflytek.mcv.widget.LoadingView;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;

import java.io.File;

import org.json.JSONObject;

/**
 * Subclasses supply the layout (onCreateView), the Playback, switcher sizing, the MP3 path, the
 * command type and the animation hooks.
 */
public abstract class PlayerView extends LinearLayout {

    protected View mTop;
    protected View mBottomLl;
    protected View mPlayRl;
    protected TextView mName;
    protected TextView mTime;
    protected TextView mCate;
    protected TextView mKnowledge;
    protected TextView mTotalTime;
    protected TextView mDurationTime;
    protected View mPlay;
    protected View mPause;
    protected SlideSwitcher mSwitcher;
    protected LoadingView mLoadingView = null;

    /**
     * Stays null until onWareLoadFinish, so getCourseware returns null before a courseware has
     * loaded.
     */
    protected PlayerFactory.IPlayLoader mPlayLoader = null;

    protected CustomProgressBar mPgrBar = null;
    /**
     * While false, the refresh task started by startMyHandler reposts itself every second; setting
     * it true ends that loop on its next tick.
     */
    protected boolean mIsPlayFinish = true;
    protected String mToken = null;
    /**
     * mFilePath, mFileName and mPlaybackPath are filled only by setPlaybackPath, and mFilePath
     * keeps a trailing separator so names can be appended directly.
     */
    protected String mp3Name = "";
    protected String mFileName;
    protected String mFilePath = "";
    protected String mPlaybackPath;
    protected boolean mIsFirstPlay = true;
    protected boolean mIsUploadPdfImageFinish = false;
    protected Handler mHandler;
    protected View mProgressRl;
    protected PlayerExpander mPlayerExpander = null;

    protected int mScreenWidth;
    protected int mScreenHeight;

    protected ProgressDialog mProDlg;

    protected ProgressDialog mProgressDialog;

    protected View mUploadImg;
    private TextView mTxtUpload;

    /**
     * Read only when the 2222 upload message arrives; while it is null, the returned download
     * address is not saved.
     */
    private String meetid = null;

    public void setMeetid(String id) {
        meetid = id;
    }

    public String getMeetid() {
        return meetid;
    }

    public PlayerView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the hosting Context implements
        // IPlayerActivity, so this view can only live inside such an activity.
        PlayerExpander.IPlayerExpander iPlayerExpander = ((IPlayerActivity)context).createPlayerExpander(this);
        mPlayerExpander = new PlayerExpander(this, iPlayerExpander);

        // The handler is bound to the constructing thread's Looper, so upload messages sent to it
        // run their UI updates on that thread.
        mHandler = new MyHandler();
    }

    public Activity getActivity(){
    	return (Activity)getContext();
    }

    public Intent getIntent(){
    	return getActivity().getIntent();
    }

    @Override
    public Handler getHandler(){
    	return mHandler;
    }


    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public CoursewareIni getCourseware(){
    	return mPlayLoader != null ? mPlayLoader.getPlayback().getCourseware() : null;
    }

    public abstract void onCreateView();

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * For example, path "/sdcard/a/b.ini" gives mFilePath "/sdcard/a/"; a path with no parent
     * folder makes getParent() null, and the string becomes "null/".
     */
    public void setPlaybackPath(String path, String playbackPath){
        File f = new File(path);
        mFilePath = f.getParent() + File.separator;
        mFileName = Utils.getFileNameFromPath(path);
        mPlaybackPath = Utils.getPath(playbackPath);
    }

    protected void findView(){
        mName = (TextView) findViewById(R.id.courseware_detail_rl_rl_name);
        mTime = (TextView) findViewById(R.id.courseware_detail_rl_ll_time);
        mCate = (TextView) findViewById(R.id.courseware_detail_rl_ll_cate);
        mKnowledge = (TextView) findViewById(R.id.courseware_detail_rl_ll_knowledge);
        mTotalTime = (TextView) findViewById(R.id.courseware_detail_rl_progress_time_total);
        mDurationTime = (TextView) findViewById(R.id.courseware_detail_rl_progress_time_duration);
        mPlay = findViewById(R.id.courseware_detail_rl_paly_btn);
        mPause = findViewById(R.id.courseware_detail_rl_progress_pause);
        mProgressRl = findViewById(R.id.courseware_detail_rl_progress);
        mBottomLl = findViewById(R.id.courseware_detail_ll);
        mPlayRl = findViewById(R.id.courseware_detail_rl_paly);
        mLoadingView = (LoadingView)findViewById(R.id.courseware_detail_loading_view);

        // The expander must find its own views before getView can return the top bar and upload
        // views, which may be null when the expander has none.
        mPlayerExpander.findViews();
        mTop = mPlayerExpander.getView(PlayerExpander.TOP_VIEW);
        mUploadImg = mPlayerExpander.getView(PlayerExpander.UPLOAD_IMG);
        mTxtUpload = (TextView) mPlayerExpander.getView(PlayerExpander.TXT_UPLOAD);

        // Runs last because it reaches the switcher, and initPlayerSwitcher may call resizeSwitch
        // right away.
        findView4PlayBack();
    }

    public String getToken() {
        return mToken;
    }

    public String getFileName(){
    	return mFileName;
    }

    public String getFilePath(){
    	return mFilePath;
    }

    public String getPlaybackPath(){
    	return mPlaybackPath;
    }

    /**
     * Needs a loaded courseware and findView done first, because the total time and the upload
     * state are read from getCourseware().
     */
    protected void setView(){
        mName.setText(mFileName);
        mTime.setText(Utils.getDateFormat(0) + "/" + Utils.getDateFormat(getCourseware().getTotalTime()));

      //显示课件分类名称
		if (getCourseware() != null && !"".equalsIgnoreCase(getCourseware().getBankid())) {
			// The database is opened only for this one category lookup and closed right after it.
			DBUtils dbManager = new DBUtils(getContext());
			dbManager.openDatabase();
			String cate = dbManager.getImportedGridDetailName(getCourseware().getBankid());
			dbManager.closeDatebase();
			// An empty category name leaves whatever text mCate already shows.
			if (!"".equalsIgnoreCase(cate) && mCate != null) {
				mCate.setText(cate);
			}
		}

        mPlayerExpander.setView();

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只要有动画在执行中，就直接return
                for (int i = 0; i < animationFinish.length; i++) {
                    if (!animationFinish[i])
                        return;
                }
                // Status 1 is also the value onPauseView pauses on; for that status the play tap
                // does nothing.
                if (getPlayback().getPlayerStatus() != 1) {
                    playAnimation(true);
                }
            }
        });

        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只要有动画在执行中，就直接return
                for (int i = 0; i < animationFinish.length; i++) {
                    if (!animationFinish[i])
                        return;
                }

                int status = getPlayback().getPlayerStatus();

                // The status is read again after pause(); if it is 0, mIsPlayFinish turns true,
                // and the refresh loop shows total/total on its next tick and stops.
                getPlayback().pause();
                pauseAnimation();
                if (getPlayback().getPlayerStatus() == 0) {
                    mIsPlayFinish = true;
                }
            }
        });

        // The upload views are refreshed before the subclass hook setView4PlayBack adds its own
        // playback setup.
        updateUploadMsg();
        setView4PlayBack();
    }

    /**
     * The upload icon shows only once the courseware is marked uploaded. The label becomes "编辑"
     * then, and its parent container is hidden, so the upload entry disappears after an upload.
     */
    private void updateUploadMsg(){
        if(mUploadImg != null){
            mUploadImg.setVisibility(getCourseware().isbUpload()?View.VISIBLE:View.GONE);
        }
        if(mTxtUpload != null){
        	mTxtUpload.setText(getCourseware().isbUpload() ? "编辑" :"上传");

        	if(mTxtUpload.getText().equals("编辑")){
        		((View)mTxtUpload.getParent()).setVisibility(View.GONE);
        	}
        }
    }

    protected void uploadMp3() {
        // Sends the single MP3 returned by the subclass, tagged with the name of the subclass's
        // command type.
        BaseMircoConnHandler.getInstance().sendBatchUpload(getActivity(), new File[]{new File(getMp3FilePath())}, getCommandType().name(), null);
    }
    protected abstract String getMp3FilePath() ;

    /**
     * The first tick runs one second after this call, and each tick schedules the next while
     * mIsPlayFinish stays false.
     */
    protected void startMyHandler() {//每秒刷新播放时间显示
        mHandler.postDelayed(new Thread() {
            @Override
            public void run() {
                // Ticks that arrive after the activity starts finishing do nothing and do not
                // reschedule, which ends the loop.
                if (!getActivity().isFinishing()) {
                    if (mIsPlayFinish) {
                        // When playback is done, both halves of the time text show the total time.
                        mTime.setText(Utils.getDateFormat(getCourseware().getTotalTime()) + "/" + Utils.getDateFormat(getCourseware().getTotalTime()));
                        mDurationTime.setText(Utils.getDateFormat(getCourseware().getTotalTime()));
                    } else {
                        // While playing, the elapsed time is taken from the progress bar's
                        // position, not from the Playback.
                        mTime.setText(Utils.getDateFormat(mPgrBar.getProgress()) + "/" + Utils.getDateFormat(getCourseware().getTotalTime()));
                        mDurationTime.setText(Utils.getDateFormat(mPgrBar.getProgress()));
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    protected void stopMyHandler(){
        // Moves the bar to the full length and sets the flag, so the next refresh tick shows the
        // total time and stops.
        mPgrBar.setProgress(getCourseware().getTotalTime().intValue());
        mIsPlayFinish = true;
    }

    protected void initView() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();
        // Negative display sizes are clamped to 0, so mScreenWidth and mScreenHeight are never
        // below zero.
        mScreenWidth = mScreenWidth > 0 ? mScreenWidth : 0;
        mScreenHeight = display.getHeight();
        mScreenHeight = mScreenHeight > 0 ? mScreenHeight : 0;
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this activity's window is
        // shown.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void findView4PlayBack(){
        mSwitcher = (SlideSwitcher) findViewById(R.id.switcher);
        mSwitcher.setBackgroundColor(Color.WHITE);
        mPgrBar = (CustomProgressBar) findViewById(R.id.pgr_bar);

        initPlayerSwitcher();
    }
    protected abstract void setView4PlayBack();

    /**
     * Any exception is swallowed, such as a null switcher or a current view that is not a
     * RelativeLayout, and the result is null. Null is also returned when the first child is not a
     * TouchView.
     */
    public TouchView getCurrentTouchView() {
        View view = null;
        try{
            RelativeLayout rl = (RelativeLayout) mSwitcher.getCurrentView();
            view = rl.getChildAt(0);
        }catch(Exception e){}

        if (view != null && view instanceof TouchView) {
            view = (TouchView) view;
        } else {
            view = null;
        }
        return (TouchView) view;
    }

    protected void initPlayerSwitcher() {
        // A size of zero means layout has not run yet, so resizeSwitch is delayed until the first
        // global layout pass.
        if (mSwitcher.getHeight() <= 0 || mSwitcher.getWidth() <= 0) {
            // 当前页面没有加载完成
            ViewTreeObserver vto = mSwitcher.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so resizeSwitch runs only once rather
                            // than on every later layout pass.
                            mSwitcher.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            resizeSwitch();
                        }
                    });
        } else {
            resizeSwitch();
        }
    }

    protected abstract void resizeSwitch();

    /**
     * On return to the activity, status 2 with a hidden play overlay brings back the paused layout
     * through initPause.
     */
    public void onResumeView(){
        if (getPlayback().getPlayerStatus() == 2) {
            if(mPlayRl.getVisibility() != View.VISIBLE)
                initPause();
        }
    }

    /**
     * Shows the top bar (if the expander gave one), the play overlay and the bottom bar, and hides
     * the progress row.
     */
    protected void initPause(){
        if (mTop != null) {
            mTop.setVisibility(View.VISIBLE);
        }
        mPlayRl.setVisibility(View.VISIBLE);
        mBottomLl.setVisibility(View.VISIBLE);
        mProgressRl.setVisibility(View.GONE);
    }

    public void onPauseView(){
        // Only status 1 is paused when the activity pauses; any other status is left alone.
        if (getPlayback().getPlayerStatus() == 1) {
            getPlayback().pause();
        }
    }

    public void onDestroyView(){
        // getPlayback may be null if the subclass has not created one; the expander is released in
        // either case.
        if(getPlayback() != null)
            getPlayback().onDestroy();
        mPlayerExpander.release();
    }

    public abstract void onBackPressed();

    /**
     * The pause dialog is kept here so it is built once and shown again later, never stacked
     * twice.
     */
    protected AlertDialog show = null;

    protected void showPauseAlertDialog() {
        // On the first call the dialog is built and shown: confirm resumes playback, cancel runs
        // pauseAnimation. Later calls only re-show it when it is hidden.
        if(show == null){
            show = new AlertDialog.Builder(getActivity()).setMessage(R.string.player_pause_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    getPlayback().resume();
                }

            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    pauseAnimation();
                }
            }).show();
        }else if(!show.isShowing()){
            show.show();
        }
    }

    protected void showPushAlertDialog(){
        mPlayerExpander.showPushAlertDialog();
    }

    /**
     * Three flags, all true when idle; the play and pause taps return early while any flag is
     * false.
     */
    protected boolean[] animationFinish = new boolean[]{true, true, true};

    protected abstract void playAnimation_i(TranslateAnimation titleTrans,
                                            TranslateAnimation progressTrans);

    protected abstract void pauseAnimation_i(TranslateAnimation titleTrans,
                                            TranslateAnimation bottomTrans,
                                            TranslateAnimation progressTrans);

    public void playAnimation(final boolean callplay){
    	return;
    }

    protected void pauseAnimation(){
    	return;
    }

    protected void showRenameDialog(){
        mPlayerExpander.showRenameDialog();
    }

    public abstract Playback getPlayback();

    public SlideSwitcher getSwitcher(){
    	return mSwitcher;
    }

    public int getPageWidth(){
    	// Falls back to the screen size captured in initView while TouchView reports no positive
    	// page size; getPageHeight does the same for height.
    	return TouchView.getPageWidth() > 0 ? TouchView.getPageWidth() : mScreenWidth;
    }

    public int getPageHeight(){
    	return TouchView.getPageHeight() > 0 ? TouchView.getPageHeight() : mScreenHeight;
    }

    public CustomProgressBar getPgrBar(){
    	return mPgrBar;
    }

    public LoadingView getLoadingView() {
    	return mLoadingView;
    }

    public TextView getName(){
        return mName;
    }

    public void simulateClickPlay(){
        if(mPlay != null)
            mPlay.performClick();
    }

    public View getPlay(){
        return mPlay;
    }

    public TextView getTotalTime(){
        return mTotalTime;
    }

    /**
     * On completion it pins the progress bar to the end and stops the refresh loop, resets the
     * animation state, then tells the hosting activity.
     */
    protected Playback.OnPlaybackCompletionListener mPlaybackCompletionListener = new Playback.OnPlaybackCompletionListener() {
        @Override
        public void onCompletion(Playback playback, String recordingPath) {
            stopMyHandler();
            pauseAnimation();
            ((IPlayerActivity) getContext()).onPlayedFinish();
        }
    };

    public Playback.OnPlaybackCompletionListener getPlaybackCompletionListener() {
        return mPlaybackCompletionListener;
    }

    /**
     * Stores the loader and hands this view to it, after which getCourseware and setView can read
     * courseware data.
     */
    public void onWareLoadFinish(PlayerFactory.IPlayLoader loader, CoursewareIni ini) {
        mPlayLoader = loader;
        if(mPlayLoader != null)
            mPlayLoader.setPlayerView(this);
    }

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped, so no toast or
            // dialog touches a closing window.
            if(getActivity().isFinishing()) return;

            super.handleMessage(msg);
            switch (msg.what) {
                case 1111://自动上传架课成功后
                    // An automatic upload success only flips the upload flag and refreshes the
                    // upload views; the progress dialog is not touched.
                    getCourseware().setbUpload(true);

                    updateUploadMsg();
                    break;
                case 2222://自动上传架课 返回路径
                    if (meetid != null) {
                        // msg.obj carries the returned address, which is sent with the meet id to
                        // the web API.
                        String downloadAddress = msg.obj.toString();
                        saveCourseUploadUrl(meetid, downloadAddress);
                    }

                    break;
                case 9999://上传课件失败
                    Toast.makeText(getActivity(), R.string.toast_upload_fail, Toast.LENGTH_SHORT).show();
                    // mProgressDialog must be set through setmProgressDialog before upload
                    // messages arrive; 9999, 8888 and 5555 each dismiss it and clear it.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    break;
                case 8888://上传课件成功
                    //更新上传UI
                    Toast.makeText(getActivity(), R.string.toast_upload_success, Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                    getCourseware().setbUpload(true);
                    updateUploadMsg();

                    //设置上传标志
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Utils.markIsUpload(true, jsonObject.optString("id", ""), mFilePath + jsonObject.optString("path", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7777://上传课件进度
                    // arg1 holds the uploaded amount, measured against the maximum set by the 6666
                    // message.
                    int progress = msg.arg1;
                    mProgressDialog.setProgress(progress);
                    break;
                case 6666://上传课件总量
                    int total = msg.arg1;
                    mProgressDialog.setMax(total);
                    break;
                case 5555://上传课件结束
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    break;
            }
        }
    }

    /**
     * 发送开始上课命令，各个界面实现
     */
    public abstract void sendInitCommand(int pageId, final StringBuffer itemContent);

    /**
     * Returns the JSON of the first recorded item only when its action is a page action; otherwise
     * it returns an empty string.
     */
    protected String getFirstRecordItemContent() {
        RecorderUtils.RecordItem item = getPlayback().getFirstRecordItem();
        if (item != null && item.mBaseAction instanceof ActionInfo.BasePageAction) {
            return ((ActionInfo.BasePageAction) item.mBaseAction).encodeJson();
        }
        return "";
    }

    public static ProgressDialog showProgressDlg(Context context, String msg) {
        ProgressDialog progressDialog = null;

        // A null message falls back to the wait string from resources.
        if (msg == null) {
            msg = context.getString(R.string.wait);
        }

        // A failure during setup is only logged, so the dialog returned may be unshown, or null if
        // the constructor itself threw.
        try {
            // A spinner that the user cannot cancel; callers must dismiss it themselves.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMax(100);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return progressDialog;
    }

    public abstract PageInfo.COMMAND_TYPE getCommandType();

    /**
     * Clears the pages locally first, and then, only if asked, sends a clear command tagged with
     * this view's command type.
     */
    public void clearAllPage(boolean bSendCmd) {
        getPlayback().clearAllPage();

        if (bSendCmd) {
            BaseMircoConnHandler.getInstance().sendClearPageDatasCommand(getCommandType().name());
        }
    }

    /**
     * Returns null when the switcher's current page holds no TouchView.
     */
    public PaintView getPaintView() {
        PaintView thePaintView = null;
        TouchView touchView = getCurrentTouchView();
        if (touchView != null) {
            thePaintView = touchView.getPaintView();
        }

        return thePaintView;
    }

    /**保存 课件mp4 上传地址*/
    public void saveCourseUploadUrl(String meetId, String path){
        // The meet id and video path are posted to the configured web API base plus
        // "/Meet-setMeetVideoPath"; both callbacks are empty, so the result is not checked.
        RequestParams params = new RequestParams();
        params.put("id", meetId);
        params.put("path", path);
        HttpClient.getInstance().sendRequestUrl(params, MircoGlobalVariables.getSettingInfo().getWebApiUrl()
                + "/Meet-setMeetVideoPath",new HttpClientHandler.HttpCallBack(){
            @Override
            public void success(String result) {
            }

            @Override
            public void fail(String result) {
            }
        });
    }

    public int getCurrentPageId(){
        // Returns 0 when no Playback exists yet.
        return getPlayback() != null ? getPlayback().getCurrentPageId() : 0;
    }
}
