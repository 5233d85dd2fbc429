/*
 * Records a lesson session as an MP3 audio track plus a time-ordered list of page turns and
 * drawing events, then saves both into a per-session folder and registers the result in the local
 * database. record() opens the session folder and starts audio. pause() and resume() keep a
 * running pause total, so getCurrentActionTime() leaves out paused spans, and every RecordItem is
 * stamped with that time. stop() stops the MP3 recorder, whose completion callback starts
 * WriteFileTask, while mThreadCheckRunnable polls until the background file copies are done; the
 * save dialog closes once both have finished. The MP3 recorder is static, so all instances share
 * it.
 */
package com.iflytek.mcv.record;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.service.ConstDef;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView.IRecorderActivity;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.CoursewareInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;
import com.velrono.garage.android.lame.Mp3Recorder;
import com.velrono.garage.android.lame.Mp3Recorder.OnMp3CompletionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Recorder implements IRecorder {

    /**
     * mContext is cast to Activity and to IRecorderActivity in several methods, so it must be an
     * Activity that implements that interface.
     */
    protected Context mContext = null;
    /**
     * Taken from the RecorderView; stop() posts the background-copy poll on it.
     */
    protected Handler mHandler = null;

    /**
     * Set by record() or resume() and cleared by stop(); together with mIsRecording it gives
     * getRecorderStatus().
     */
    protected boolean mStartRecording = false;

    /**
     * False while paused; a started session with this false counts as paused.
     */
    protected boolean mIsRecording = false;

    protected String mPdfName = null;

    protected String mRecordName = null;

    /**
     * During a session this ends with mRecordName plus a separator; the Audio/ and Pdf/ subfolders
     * live under it.
     */
    protected String mRecordPath = null;

    /**
     * Kept in time order; addToRecordsList() fills each item's end time when the next item
     * arrives.
     */
    protected ArrayList<RecordItem> mRecords = new ArrayList<RecorderUtils.RecordItem>();

    /**
     * mBeginRecordIndex of each track is the index in mRecords of the first item recorded after
     * that audio file started.
     */
    protected ArrayList<RecordTrackItem> mRecordTracks = new ArrayList<RecorderUtils.RecordTrackItem>();

    protected String mCurrentAudioName = null;

    protected ExecutorService mExecutorService = null;

    /**
     * Page image of the last recorded turn; a turn to the same image adds nothing.
     */
    protected String mLastPageImagePath = null;

    /**
     * Background jobs queued by runInThread() that have not finished; each job decrements it while
     * holding the lock on this object.
     */
    protected int mThreadCount = 0;

    /**
     * Set by the poll once the count reaches zero; the save dialog closes only when this and
     * mWriteFinished are both true.
     */
    protected boolean mbThreadFinished = false;

    protected boolean mWriteFinished = false;

    protected long mStartTime = 0;

    protected long mPauseTimeTotal = 0;

    /**
     * Start of the current pause in ms, or 0 when not paused.
     */
    protected long mPauseTime = 0;

    protected int h5Page = 0;

    /**
     * Static, so a recorder started by one instance is paused, restarted or stopped through any
     * other.
     */
    private static Mp3Recorder mMp3Recorder;

    /**
     * -1 while no MP3 recording is running.
     */
    private static long mTimeStartMp3 = -1;

    protected int mPageWidth = 0;

    protected int mPageHeight = 0;

    protected int mPenIndex = 0;

    protected CoursewareIni mCoursewareIni = null;

    protected RecorderView mRecorderView = null;

    public ProgressDialog mProgressDialog = null;

    /**
     * When true, dismissSaveDlg() goes back from the screen and switches to the courseware view.
     */
    public boolean bExitAftStop = false;

    /**
     * Session length in ms; set in stop() and replaced by the MP3 file length when that can be
     * read.
     */
    protected long mDuration = 0;

    /**
     * Stroke being drawn; startPen() replaces it and clearCurrentPen() drops it.
     */
    protected ActionInfo.PensAction mPens = null;

    protected File mRecAudioFile =null;

    protected MediaRecorder.OnErrorListener recordErr = new OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };
    /**
     * When true, pause() pauses only the audio and leaves the touch view alone.
     */
    protected boolean ISTEMP = false;

    /**
     * recordview must not be null, because its handler is read here and kept for later posts.
     */
    public Recorder(Context context, String pdf_name, RecorderView recordview) {
        mContext = context;
        mHandler = recordview.getHandler();
        mPdfName = pdf_name;
        mRecorderView = recordview;
    }

    public RecorderView getRecordView() {
        return mRecorderView;
    }

    @Override
    public void setRecordView(RecorderView recordview) {
        mRecorderView = recordview;
    }
    @Override
    public void setCourseware(CoursewareIni ware) {
        mCoursewareIni = ware;
    }

    @Override
    public void setRecordPath(String path) {
        mRecordPath = path;
    }

    @Override
    public void setName(String pdf_name) {
        mPdfName = pdf_name;
    }

    @Override
    public int getPenIndex() {
        // Pre-increment, so the first call returns 1 and each later call returns a new number for
        // this instance.
        return ++mPenIndex;
    }

    /**
     * After a stop the path is still the previous session folder; the new session goes beside it,
     * not inside it. A base folder the caller set is kept.
     */
    protected void leaveLastSessionFolder() {
        if (mRecordName != null && mRecordPath.endsWith(File.separator + mRecordName + File.separator)) {
            mRecordPath = mRecordPath.substring(0, mRecordPath.length() - mRecordName.length() - 1);
        }
    }

    /**
     * Acts only when idle; a call during a session or a pause does nothing. Folders are made
     * before audio starts because the MP3 file goes into Audio/, and mStartTime is set after that
     * so the first page turn is stamped near zero. Example: base "/rec/" and name "lesson" give
     * mRecordPath "/rec/lesson/".
     */
    public void record(PageInfo page, String headImagePath, String pdfPagePath, boolean isWhiteboard, String recName) {
        if (!mStartRecording) {
            if (!mIsRecording) {
                // An empty path falls back to the default folder; otherwise the previous session's
                // folder is stripped off.
                if (mRecordPath == null || StringUtils.isEmpty(mRecordPath)) {
                    mRecordPath = Utils.RECORD_FOLDER;
                } else {
                    leaveLastSessionFolder();
                }
                // Without an explicit name, Utils.getFileTitleByPath derives one from the PDF name
                // and the base folder.
                if (recName == null) {
                    mRecordName = Utils.getFileTitleByPath(mPdfName, mRecordPath, null);
                } else {
                    mRecordName = recName;
                }
                mRecordPath += mRecordName + File.separator;
                // Fresh lists so the new session does not append to the last one's records, which
                // the getters may have handed out.
                mRecords = new ArrayList<RecordItem>();
                mRecordTracks = new ArrayList<RecordTrackItem>();
                mPauseTimeTotal = 0;
                mPauseTime = 0;
                mLastPageImagePath = null;
                mbThreadFinished = false;
                mWriteFinished = false;
                mStartRecording = true;
                mIsRecording = true;
                // The pool may have been shut down and nulled by the poll after an earlier stop().
                if (mExecutorService == null) {
                    mExecutorService = Executors.newFixedThreadPool(3);
                }
                initRecordFolders();
                startAudioRecording(null);
                mStartTime = System.currentTimeMillis();
                if (headImagePath != null) {
                    createHeadImage(headImagePath);
                }
                if (isWhiteboard) {
                    turnToWhiteboard(page, pdfPagePath, 0);
                } else if (pdfPagePath != null) {
                    turnToPdfPage(page, pdfPagePath, 0);
                }
            }
        }
    }

    /**
     * Keeps the lists and mStartTime, so events continue on the same timeline. If the shared MP3
     * recorder still exists it is restarted into the same file; otherwise startAudioRecording()
     * opens a new file and track. isTheSameWhiteboard skips recording a page turn.
     */
    public void resume(PageInfo page, String pdfPagePath, boolean isWhiteboard, boolean isTheSameWhiteboard) {
        mStartRecording = true;
        mIsRecording = true;
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        initRecordFolders();
        startAudioRecording(null);
        // Adds the paused span to the total. Example: paused at 5000 ms and resumed at 8000 ms
        // adds 3000, so later action times come out 3000 ms lower.
        if (mPauseTime != 0) {
            mPauseTimeTotal += (System.currentTimeMillis() - mPauseTime);
            mPauseTime = 0;
        }
        if (!isTheSameWhiteboard) {
            if (isWhiteboard) {
                turnToWhiteboard(page, pdfPagePath, 0);
            } else if (pdfPagePath != null) {
                turnToPdfPage(page, pdfPagePath, 0);
            }
        }
    }

    @Override
    public void pause() {
        // The temporary mode differs only in not pausing the touch view.
        if (ISTEMP) {
            if (mIsRecording) {
                if (getMp3Recorder() != null){
                    getMp3Recorder().pause();
                }
                // Set only when actually recording, so a second pause() keeps the original start
                // of the pause.
                mPauseTime = System.currentTimeMillis();
            }
            mIsRecording = false;
        } else {
            if (mIsRecording) {
                TouchView touchView = getCurrentTouchView();
                if (touchView != null) {
                    touchView.pause();
                }
                if (getMp3Recorder() != null){
                    getMp3Recorder().pause();
                }
                mPauseTime = System.currentTimeMillis();
            }
            mIsRecording = false;
        }
    }

    /**
     * Uses the activity's thumbnail file when it exists; otherwise the bitmap is rendered and
     * saved as thumbnail.jpg on a worker thread.
     */
    protected void createThumbnailImg() {
        final RecorderView.IRecorderActivity activity = (RecorderView.IRecorderActivity) mContext;
        String imgPath = activity.getThumbnailImg();
        if (imgPath != null && !"".equalsIgnoreCase(imgPath) && new File(imgPath).exists()) {
            createHeadImage(imgPath);
        } else {
            runInThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbnailBitmap = activity.creatThumbnailBitmap();
                    Utils.creatThumbnail(thumbnailBitmap, mRecordPath + "thumbnail.jpg", true);
                    // The count is decremented even when no bitmap was produced, so the poll can
                    // still finish.
                    if (thumbnailBitmap != null) {
                        thumbnailBitmap.recycle();
                    }
                    synchronized (Recorder.this) {
                        mThreadCount--;
                    }
                }
            });
        }
    }

    /**
     * The listener has to be attached before stopMp3Record(), since its callback is what starts
     * WriteFileTask.
     */
    protected void onMp3Completion() {
        MyOnMp3CompletionListener listener = new MyOnMp3CompletionListener();
        if (getMp3Recorder() != null){
            getMp3Recorder().setOnMp3CompletionListener(listener);
        }
    }

    @Override
    public void dismissSaveDlg() {
        // Both WriteFileTask and the poll may call this; the null check makes the later call do
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            Utils.cleanupFolder(Utils.QRCODE_IMAGE_FOLDER);
            if (bExitAftStop) {
                ((Activity) mContext).onBackPressed();
                switchtoCoursewareAtStop();
            }
        }
    }

    /**
     * One dialog is created and reused; it is not shown while the activity is finishing.
     */
    private void showSaveDlg() {
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMax(100);
            mProgressDialog.setMessage("Saving");
            mProgressDialog.setCancelable(false);
        }
        if(!(((Activity)mContext).isFinishing())){
            mProgressDialog.show();
        }
    }
    @Override
    public void stop(boolean bNeedExit) {
            // The dialog cannot be cancelled, so it stays until dismissSaveDlg().
            showSaveDlg();
            bExitAftStop = bNeedExit;
            // 2: paused
            if (getRecorderStatus() == 2 && mPauseTime != 0) {
                mPauseTimeTotal += (System.currentTimeMillis() - mPauseTime);
                mPauseTime = 0;
            }
            // Read before audio stops and after any pending pause is folded in; WriteFileTask may
            // replace it with the MP3 length.
            mDuration = getCurrentActionTime();
            if (mStartRecording) {
                onMp3Completion();
                stopMp3Record();
            }
            mStartRecording = false;
            mIsRecording = false;
            // The thumbnail job is counted before the poll is posted, so the poll waits for it.
            createThumbnailImg();
            mHandler.post(mThreadCheckRunnable);
    }

    @Override
    public void stopMp3Record(){
        	ManageLog.Action("停止Mp3录制");
        	if (getMp3Recorder() != null) {
        	    getMp3Recorder().stop();
        	    mMp3Recorder=null;
        	}
    }

    /**
     * Also resets the shared start time and the shared class name.
     */
    public static void stopStaicMp3Record(){
        if (mMp3Recorder != null){
            mMp3Recorder.stop();
            mMp3Recorder = null;
        }
        mTimeStartMp3=-1;
        mRecName= "DefaultClass";
    }

    /**
     * Shared by all instances; stopStaicMp3Record() puts it back to "DefaultClass".
     */
    protected static String mRecName= "DefaultClass";
    public static void setRecNaem(String name) {
        mRecName = name;
    }

    /**
     * Returns -1 when no MP3 recording has been started since the last static stop.
     */
    public static long getMp3StartTime(){
        return mTimeStartMp3;
    }
    
    /**
     * Sends the session folder and duration twice, as a plain broadcast and through AppModule.
     */
    private void leaveApkSendBroadCast() {
        Intent braodIntent = new Intent("com.iflytek.homework.intents.receiver");
        // On newer APIs the flag lets receivers in stopped packages get the intent.
        if (Build.VERSION.SDK_INT > 11) {
            braodIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        braodIntent.putExtra("filepath", mRecordPath);
        braodIntent.putExtra("time", mDuration);
        mContext.sendBroadcast(braodIntent);

        JSONObject obj = new JSONObject();
        try {
            obj.put("filepath", mRecordPath);
            obj.put("time", mDuration);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        AppModule.instace().broadcast(mContext, ConstDef.RECORD_FINISH_SUCCESS, obj);
    }

    /**
     * A session opened from "homework" clears that origin and broadcasts the result; any other
     * origin asks the grid activity to show the courseware list.
     */
    private void switchtoCoursewareAtStop() {
        ManageLog.Action("进入我的微课");
        String from = "";
        if (mContext instanceof IRecorderActivity) {
            from = ((IRecorderActivity) mContext).getFrom();
        }
        if (StringUtils.isEqual("homework", from)) {
            ((IRecorderActivity) mContext).setFrom("");
            leaveApkSendBroadCast();
        }else{
            Application app = ((Activity) mContext).getApplication();
            if (app instanceof MyApplication) {
                BaseGridActivity gridActivity = ((MyApplication) app).getGridActivityInstances();
                if (gridActivity != null) {
                    gridActivity.switchtoCourseware();
                }
            }
        }
    }

    /**
     * A session that has started but is not recording counts as paused.
     */
    @Override
    public int getRecorderStatus() {
        // 0: idle, 1: recording, 2: paused
        int status = 0;
        if (mStartRecording && mIsRecording) {
            status = 1;
        } else if (mStartRecording && !mIsRecording) {
            status = 2;
        }
        return status;
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public ArrayList<RecordTrackItem> getRecordTracks() {
        return mRecordTracks;
    }

    public ArrayList<RecordItem> getRecords() {
        return mRecords;
    }

    /**
     * Subfolder names match the "Audio/" and "Pdf/" prefixes used in track and page names.
     */
    protected void initRecordFolders() {
        Utils.createLocalDiskPath(mRecordPath);
        Utils.createLocalDiskPath(mRecordPath + "Audio/");
        Utils.createLocalDiskPath(mRecordPath + "Pdf/");
    }

    /**
     * The old thumbnail is deleted at once, so no stale copy is left if the background copy fails.
     */
    protected void createHeadImage( final String srcPath) {
        final File dstFile = new File(mRecordPath, "thumbnail.jpg");
        if (dstFile.exists()) {
            dstFile.delete();
        }
        runInThread(new Runnable() {
            @Override
            public void run() {
                File srcFile = new File(srcPath);
                Utils.copyFile(srcFile, dstFile);
                synchronized (Recorder.this) {
                    mThreadCount--;
                }
            }
        });
    }

    @Override
    public void startAudioRecording(String recordPath) {
        if (getMp3Recorder()!=null){
        	getMp3Recorder().reStart();
        } else {
            mCurrentAudioName = Utils.getFileTitleByPath("audio", mRecordPath, ".mp3");
            if (!mCurrentAudioName.endsWith(".mp3")){//音频录制文件名后缀改为"mp3".
                mCurrentAudioName += ".mp3";
            }
            mCurrentAudioName = "Audio/" + mCurrentAudioName;
            if (recordPath != null) {
				mRecAudioFile =new File(recordPath+mCurrentAudioName);
			} else {
				mRecAudioFile =new File(mRecordPath + mCurrentAudioName);
			}
        	// When the file already exists, no recording starts and no track is added.
        	if (!mRecAudioFile.exists()) {
        		if (getMp3Recorder() == null){
        			mMp3Recorder =Mp3Recorder.create(mRecAudioFile.getAbsolutePath(), 16000);
                    // 开始录制
        			getMp3Recorder().start();
					mTimeStartMp3 = System.currentTimeMillis();
        		}
                RecordTrackItem trackItem = new RecordTrackItem();
                trackItem.mTitle = mCurrentAudioName;
                // Example: with 12 records so far the new track starts at index 12, so records
                // from there on belong to it.
                trackItem.mBeginRecordIndex = mRecords.size();
                mRecordTracks.add(trackItem);
			}
        }
    }

    @Override
    public void turnToPdfPage(PageInfo page, String pageImagePath, int direction) {
        if (mLastPageImagePath == null || !mLastPageImagePath.equals(pageImagePath)) {

            pageImagePath.substring(pageImagePath.lastIndexOf("/") + 1);

            // Page size comes from TouchView and position and scale from the parent rect and
            // matrix set in parentSetOriginMatrixAndRect().
            page.setSize(TouchView.getPageWidth(), TouchView.getPageHeight());
            page.setScale(mParentRect.left, mParentRect.top, Utils.getScale(mParentOriginMatrix));
            mLastPageImagePath = pageImagePath;
            long seconds = getCurrentActionTime();
            String page_name = Utils.getFileNameFromPath(pageImagePath);
                // Images under a /picCache/ path get .jpg added to the stored name, so the copy in
                // Pdf/ carries that extension.
                if(pageImagePath.contains("/picCache/")){
                    page_name += ".jpg";
                }
            RecordItem item = new RecordItem();
            item.mTrackName = mCurrentAudioName;
            item.mStartTime = seconds;
            if (!TextUtils.isEmpty(page_name)) {
                page_name = "Pdf/" + page_name;
            }
            // isJsonWriter() decides whether the item carries a JSON string or an action object;
            // WriteFileTask picks the writer by the same test.
            if (isJsonWriter()) {
                    item.mJSONString = RecorderUtils.getPageJson(mRecorderView,page,"pdfpage",page_name,direction);
            }else{
                    item.mBaseAction = getPageAction(page, "pdfpage", page_name, direction);
            }
            addToRecordsList(item);

            // The image is copied into the session folder under the stored name unless a file is
            // already there.
            copyPageToCache(pageImagePath, page_name);
        }
    }

    @Override
    public void turnToWhiteboard(PageInfo page, String pageImagePath, int direction) {
        if (pageImagePath == null || mLastPageImagePath == null
                || !mLastPageImagePath.equals(pageImagePath)) {
            page.setSize(TouchView.getPageWidth(), TouchView.getPageHeight());
            page.setScale(mParentRect.left, mParentRect.top, Utils.getScale(mParentOriginMatrix));
            mLastPageImagePath = pageImagePath;
            long seconds = getCurrentActionTime();

            String page_name = null;
            if (pageImagePath != null) {
                page_name = Utils.getFileNameFromPath(pageImagePath);
            }

            RecordItem item = new RecordItem();
            item.mTrackName = mCurrentAudioName;
            item.mStartTime = seconds;
            if (!TextUtils.isEmpty(page_name)) {
                page_name = "Pdf/" + page_name;
            }
            if (isJsonWriter()) {
                item.mJSONString =RecorderUtils.getPageJson(mRecorderView,page,"whiteboard",page_name,direction);
            }else{
                item.mBaseAction = getPageAction(page,"whiteboard",page_name,direction);
            }
            addToRecordsList(item);

            copyPageToCache(pageImagePath, page_name);
        }
    }

    /**
     * Maps the kind string to an action type; any other string returns null.
     */
    private ActionInfo.BaseAction getPageAction(PageInfo page,String sortid,String page_name,int direction){
        ActionInfo.BasePageAction basePage;
        if(sortid.equals("pdfpage")){
            basePage = new ActionInfo.PDFPageAction();
        }else if(sortid.equals("whiteboard")){
            basePage = new ActionInfo.WhiteBoardAction();
        }else if(sortid.equals("h5")){
            basePage = new ActionInfo.H5PageAction();
        }else{
            return null;
        }
        basePage.mSrc = page_name;
        basePage.mDirection = direction;
        basePage.mX = page.getX();
        basePage.mY = page.getY();
        basePage.mScale = page.getScale();
        basePage.mPageWidth = page.getPageWidth();
        basePage.mPageHeight = page.getPageHeight();
        basePage.mPageNo = page.getPageNo();
        return basePage;
    }

    @Override
    public void startPen(int model, float penWidth, int color, int penIndex,float currentScare) {
            long seconds = getCurrentActionTime();
            mPens = new ActionInfo.PensAction(model);
            mPens.mPen.mPenWidth = (byte) penWidth;
            mPens.mPen.mIndex = penIndex;
            mPens.mPen.mPenColor = (int) Utils.argbToRgba(color);
            ActionInfo.PenPoint pt = new ActionInfo.PenPoint();
            pt.setAction((byte) 0);
            pt.mTime = seconds;
            mPens.add(pt);
    }

    @Override
    public void freePen(int model, float x, float y) {
            if (mPens != null) {
                long seconds = getCurrentActionTime();
                ActionInfo.PenPoint pt = new ActionInfo.PenPoint();
                pt.setAction((byte) 2);
                pt.mTime = seconds;
                pt.mX = (int) x;
                pt.mY = (int) y;
                mPens.add(pt);
            }
    }

    @Override
    public void endPen(int model, float x, float y, int penIndex) {
            if (mPens != null) {
                long seconds = getCurrentActionTime();
                ActionInfo.PenPoint pt = new ActionInfo.PenPoint();
                pt.setAction((byte) 1);
                pt.mTime = seconds;
                pt.mX = (int) x;
                pt.mY = (int) y;
                mPens.add(pt);
            }
    }

    @Override
    public void clearCurrentPen() {
        mPens = null;
    }

    @Override
    public void laserInfo(float x, float y, boolean bUp) {
        long seconds = getCurrentActionTime();
        RecordItem item = new RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = seconds;
        if (isJsonWriter()) {
            item.mJSONString = RecorderUtils.getLaserJson(mRecorderView,bUp,x,y);
            addToRecordsList(item);
        } else {
            if (this instanceof PdfRecorder) {
                ActionInfo.LaserAction action = new ActionInfo.LaserAction();
                action.mX = (int) x;
                action.mY = (int) y;
                action.mShow = 1;
                item.mBaseAction = action;
                addToRecordsList(item);
            }
        }
    }

    @Override
    public void pathClean(int mode) {
        long seconds = getCurrentActionTime();
        RecordItem item = new RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = seconds;
        if (isJsonWriter()) {
            item.mJSONString = RecorderUtils.getPenClear(mRecorderView);
            addToRecordsList(item);
        } else {
            if (this instanceof PdfRecorder) {
                ActionInfo.ClearAction action = new ActionInfo.ClearAction();
                item.mBaseAction = action;
                addToRecordsList(item);
            }
        }
    }

    @Override
    public void pathShowOrNot(int index, boolean bShow) {
        long seconds = getCurrentActionTime();
        RecordItem item = new RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = seconds;
        if (isJsonWriter()) {
            item.mJSONString = RecorderUtils.getShowPen(mRecorderView,bShow,index);
            addToRecordsList(item);
        } else {
            if (this instanceof PdfRecorder) {
                ActionInfo.PenShowAction action = new ActionInfo.PenShowAction();
                if (bShow) {
                    action.mShow = 1;
                } else {
                    action.mShow = 0;
                }
                action.mIndex = index;
                item.mBaseAction = action;
                addToRecordsList(item);
            }
        }
    }

    @Override
    public void pageZoom(float scale, float scalePointX, float scalePointY) {
        long seconds = getCurrentActionTime();
        RecordItem item = new RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = seconds;
        if (isJsonWriter()) {
            item.mJSONString = RecorderUtils.getScaleJson(mRecorderView,scale,scalePointX,scalePointY);
            addToRecordsList(item);
        } else {
            if (this instanceof PdfRecorder) {
                ActionInfo.HandScaleAction action = new ActionInfo.HandScaleAction();
                action.mScale = scale;
                action.mX = scalePointX;
                action.mY = scalePointY;
                item.mBaseAction = action;
                addToRecordsList(item);
            }
        }
    }

    @Override
    public void addToRecordsList(RecordItem item) {
        if (mRecords.size() > 0) {
            RecordItem last = mRecords.get(mRecords.size() - 1);
            last.mEndTime = item.mStartTime;
        }
        mRecords.add(item);
    }

    /**
     * Skipped for a null path, a missing source or an existing target.
     */
    protected void copyPageToCache(String pageImagePath, final String cacheName) {
        if (pageImagePath != null) {
            File srcFile = FileUtils.createFile(pageImagePath);
            if (srcFile.exists()) {
                final String cachePath = mRecordPath + cacheName;
                final File srcFile2 = srcFile;
                if (!new File(cachePath).exists()) {
                    runInThread(new Runnable() {
                        @Override
                        public void run() {
                            File dstFile = new File(cachePath);
                            Utils.copyFile(srcFile2, dstFile);
                            synchronized (Recorder.this) {
                                mThreadCount--;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The count goes up before the job is submitted, so the poll never reads zero while a job is
     * queued; every runnable passed here must decrement it itself.
     */
    protected void runInThread(Runnable r) {
        if (r != null) {
            synchronized (this) {
                mThreadCount++;
            }
            if (mExecutorService == null){
                mExecutorService = Executors.newFixedThreadPool(3);
            }
            if (mExecutorService != null) {
                mExecutorService.submit(r);
            }
        }
    }

    /**
     * Duration is in ms and replaces mDuration only when positive; on any failure the value from
     * stop() stays.
     */
    protected void getMp3Duration(String mp3FilePath) {
        Uri myUri = Uri.parse(mp3FilePath);
        MediaPlayer player = new MediaPlayer();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {

            player.setDataSource(mContext, myUri);
            player.prepare();
            int duration = player.getDuration();
            if (duration > 0) {
                mDuration = duration;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the last track and the last record end at the session duration.
     */
    protected void setLastIndexItem(){
        if (mRecordTracks != null && mRecordTracks.size() > 0) {
            RecordTrackItem item = mRecordTracks.get(mRecordTracks.size() - 1);
            item.mDuration = mDuration;
        }
        if (mRecords != null && mRecords.size() > 0) {
            RecordItem item = mRecords.get(mRecords.size() - 1);
            item.mEndTime = mDuration;
        }
    }

    /**
     * Runs off the UI thread: writes the session files, then inserts or updates the database row.
     */
    protected class WriteFileTask extends AsyncTask<Void, Void, Void> {

        long mStartTime = 0;
        String mMp3FilePath = null;

        public WriteFileTask(long startTime, String mp3FilePath) {
            mStartTime = startTime;
            mMp3FilePath = mp3FilePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ManageLog.Action("准备保存微课，"+"Mp3path="+mMp3FilePath+",startTime="+mStartTime);
            // The duration must be settled before setLastIndexItem() copies it into the lists.
            getMp3Duration(mMp3FilePath);
            setLastIndexItem();
            // 1: action writer, 2: JSON writer
            int writeModel = 1;
            if(isJsonWriter()){
                writeModel = 2;
            }
            // Without a courseware description, one titled with the record name is made.
            if (mCoursewareIni == null){
                mCoursewareIni = new CoursewareIni();
                mCoursewareIni.setTitle(mRecordName);
            }
            ProxyDirector.getDirector().
                            getWriterManager().
                            getFileWriter(writeModel,mRecordPath,mCoursewareIni).
                            write(mRecords,mRecordTracks,mStartTime,mDuration);
            CoursewareInfo info= new CoursewareInfo(
            		MircoGlobalVariables.getUserToken(),
            		mRecordName,
                    mDuration,
            		System.currentTimeMillis(),
            		false,
            		getRecorderType(),
            		"");
            // Upsert keyed by the record name: an existing row is updated, otherwise a row is
            // inserted.
            Cursor c = McvDaoManager.getMcvDao().queryRecordByKey("Coursewares", mRecordName);
            if(c!=null&&c.getCount()>0){
            	ManageLog.Action("准备保存录制update db "+mRecordName);
            	McvDaoManager.getMcvDao().updateRecord(info, info.getmName());
            }else{
            	ManageLog.Action("准备保存录制"+" insert db "+mRecordName);
            	McvDaoManager.getMcvDao().insertRecord(info);
            }
            if(c!=null){
                c.close();
            }
            // Set before onPostExecute runs, so the poll can see it if it finishes later.
            mWriteFinished = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog only if the copy jobs are done; otherwise the poll closes it.
            if (mbThreadFinished) {
                dismissSaveDlg();
            }
        }
    }

    /**
     * Re-posts itself every 500 ms until no copy jobs remain, then shuts down and drops the pool.
     */
    protected Runnable mThreadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mThreadCount > 0) {
                mHandler.postDelayed(mThreadCheckRunnable, 500);
            } else {
                mbThreadFinished = true;
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                }
                // Nulled so runInThread() or the next session creates a new pool.
                mExecutorService = null;
                if (mWriteFinished) {
                    dismissSaveDlg();
                }
            }
        }
    };


    /**
     * The completion callback's thread is not fixed, so work moves to the UI thread before
     * starting the task. With no tracks there is nothing to write and the dialog is closed
     * directly.
     */
    protected class MyOnMp3CompletionListener  implements OnMp3CompletionListener{

        @Override
        public void onCompletion(final String mp3FilePath) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {	
                    if(mRecordTracks != null && mRecordTracks.size() > 0){
                        new WriteFileTask(mStartTime,mp3FilePath).executeOnExecutor(ParamPool.asyncTaskExecutor, new Void[0]);
                    }else{
                        dismissSaveDlg();
                    }
                }
            });
        }
    }

    public static Mp3Recorder getMp3Recorder() {
        return mMp3Recorder;
    }

    /**
     * Stored by reference, so later changes to the caller's matrix show up here.
     */
    protected Matrix mParentOriginMatrix = new Matrix();
    public RectF mParentRect = new RectF();

    /**
     * The rect's values are copied into mParentRect, while the matrix object itself is kept.
     */
    @Override
    public void parentSetOriginMatrixAndRect(Matrix matrix, RectF rect) {
        mParentOriginMatrix = matrix;
        mParentRect.set(rect);
    }

    public void setStartTime(long value){
        mStartTime = value;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    public void setPauseTimeTotal(long value) {
        mPauseTimeTotal = value;
    }

    @Override
    public long getPauseTimeTotal() {
        return mPauseTimeTotal;
    }

    /**
     * Example: start at 1000 ms, now 10000 ms and 2000 ms paused in total give 7000 ms; time in a
     * pause that has not ended is still counted.
     */
    public long getCurrentActionTime(){
        return System.currentTimeMillis() - mStartTime - mPauseTimeTotal;
    }

    @Override
    public TouchView getCurrentTouchView(){
        // Delegates to the activity, so mContext must implement IRecorderActivity.
        return ((IRecorderActivity)mContext).getCurrentTouchView();
    }
}
