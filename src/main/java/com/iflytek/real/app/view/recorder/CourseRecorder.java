/*
 * Recording front end that runs two recorders side by side: its own H5Recorder base and a
 * JPdfRecorder for the whiteboard, created in the constructor. Nearly every recording, pen, page
 * and playback call is routed by getRecorderType, which picks the whiteboard recorder while no
 * H5RecorderView has been set and the base recorder once one has. Audio capture, stopping and
 * record-list updates go to the whiteboard recorder in both modes. Record path and name are
 * written to both recorders. Start time and pause total are copied between the two recorders on
 * record and resume, so both hold the same values.
 */
package com.iflytek.real.app.view.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.app.view.recorder.WBRecorderView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.record.H5Recorder;
import com.iflytek.mcv.record.JPdfRecorder;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;

public class CourseRecorder extends H5Recorder {
    private WBRecorderView mWBRecorderView = null;
    /**
     * Set only by setRecordView; getRecorderType inspects it, so while it is null the whiteboard
     * branch is taken.
     */
    private RecorderView mCourseRecorderView = null;
    /**
     * View asked for the touch view; it starts as the whiteboard view and is replaced by
     * setRecordView.
     */
    private RecorderView mCurrentRecorderView = null;
    private JPdfRecorder mWBRecorder = null;

    public CourseRecorder(Context context, String pdf_name,
                          WBRecorderView wbRecorderView) {
        super(context, pdf_name, wbRecorderView);

        mWBRecorder = new JPdfRecorder(context, pdf_name, wbRecorderView);
        mWBRecorderView = wbRecorderView;
        mCurrentRecorderView = wbRecorderView;

        // Links the inner recorder back to this wrapper before any recording call can reach it.
        mWBRecorder.setRecorder(this);

    }

    public JPdfRecorder getWBrecorder() {
        return mWBRecorder;
    }


    @Override
    public void CopyH5File(String recPahth) {
        super.CopyH5File(recPahth);
    }


    @Override
    public void setRecordView(RecorderView recordview){
        // Both view fields change together. After this call getCurrentTouchView reads from the new
        // view, and getRecorderType returns 5 exactly when the new view is an H5RecorderView.
        mCurrentRecorderView = recordview;
        mCourseRecorderView = recordview;
        super.setRecordView(recordview);
    }

    @Override
    public TouchView getCurrentTouchView() {
        return mCurrentRecorderView.getCurrentTouchView();
    }

    @Override
    public void record(PageInfo contex, String pagePath, String imagePath,
                       PageInfo.PAGE_TYPE pageType, int pageNumToAdd,String timestamp) {
        // Whiteboard mode: the inner recorder starts and this object adopts its start time.
        if (getRecorderType() == 0) {
            mWBRecorder.record(contex,pagePath,imagePath,pageType,pageNumToAdd,timestamp);
            mStartTime = mWBRecorder.getStartTime();
        } else {
            // H5 mode: the base starts first, then its start time, record path and name are pushed
            // into the whiteboard recorder, which starts alongside it through recordStartEx. The
            // order matters because those values are read only after super.record has run.
            super.record(contex, pagePath, imagePath, pageType, pageNumToAdd,timestamp);
            mWBRecorder.setStartTime(mStartTime);
            mWBRecorder.recordStartEx(super.getRecordPath(),super.getRecordName());
        }
    }

    @Override
    public void resume(PageInfo contex, String imagePath, PageInfo.PAGE_TYPE pageType,
                       boolean isShare) {
        // Same pattern as record. In whiteboard mode the pause total flows from the inner recorder
        // to this object; in H5 mode it flows from this object to the inner one.
        if (getRecorderType() == 0) {
            mWBRecorder.resume(contex, imagePath, pageType, isShare);
            mPauseTimeTotal = mWBRecorder.getPauseTimeTotal();
        } else {
            super.resume(contex, imagePath, pageType, isShare);
            mWBRecorder.setPauseTimeTotal(mPauseTimeTotal);
        }
    }

    @Override
    public void pause() {
        if (getRecorderType() == 0) mWBRecorder
                .pause();
        else
            super.pause();
    }

    @Override
    public void startAudioRecording(String path) {
        // Falls back to the base recorder's path only when the caller gives none and the
        // whiteboard recorder has none of its own. For example, path null, inner path null and
        // base path "/rec/a" records to "/rec/a", while any non-null path is passed through
        // unchanged. If all three are null, null is passed on.
        if (path == null && mWBRecorder.getRecordPath() == null && super.getRecordPath() != null)
            mWBRecorder.startAudioRecording(super.getRecordPath());
        else
            mWBRecorder.startAudioRecording(path);
    }

    @Override
    public void stopMp3Record() {
        // Always stops audio on the whiteboard recorder, matching startAudioRecording.
        mWBRecorder.stopMp3Record();
    }

    @Override
    public long getPauseTimeTotal() {
        // Always reads the base recorder, whichever mode is active.
        return super.getPauseTimeTotal();
    }

    @Override
    public long getStartTime() {
        return super.getStartTime();
    }

    @Override
    public void setCourseware(CoursewareIni coursewarein) {
        if (getRecorderType() == 0)
            mWBRecorder.setCourseware(coursewarein);
        else
            super.setCourseware(coursewarein);
    }

    @Override
    public int getRecorderStatus() {
        // Like the other dispatched calls, the answer comes from whichever recorder
        // getRecorderType selects at the moment of the call, so changing the view through
        // setRecordView changes which recorder answers.
        return getRecorderType() == 0 ? mWBRecorder
                .getRecorderStatus() : super.getRecorderStatus();
    }

    @Override
    public void setRecordPath(String url) {
        // The path is kept in both recorders, which also gives startAudioRecording a base path to
        // fall back on.
        mWBRecorder.setRecordPath(url);
        super.setRecordPath(url);
    }

    @Override
    public void pageZoom(float ratio, float nPageCenterX, float nPageCenterY) {
        if (getRecorderType() == 0) mWBRecorder
                .pageZoom(ratio, nPageCenterX, nPageCenterY);
        else
            super.pageZoom(ratio, nPageCenterX, nPageCenterY);
    }

    @Override
    public void pathShowOrNot(int index, boolean bShow) {
        if (getRecorderType() == 0)
            mWBRecorder.pathShowOrNot(index, bShow);
        else
            super.pathShowOrNot(index, bShow);
    }

    @Override
    public int getPenIndex() {
        return getRecorderType() == 0 ? mWBRecorder.getPenIndex() : super.getPenIndex();
    }

    @Override
    public void clearCurrentPen() {
        if (getRecorderType() == 0)
            mWBRecorder.clearCurrentPen();
        else
            super.clearCurrentPen();
    }

    @Override
    public void startPen(int mode, float width, int color, int index, float alpha) {
        if (getRecorderType() == 0)
            mWBRecorder.startPen(mode,width,color,index,alpha);
        else
            super.startPen(mode,width,color,index,alpha);
    }

    @Override
    public void freePen(int mode, float x, float y) {
        if (getRecorderType() == 0)
            mWBRecorder.freePen(mode,x,y);
        else
            super.freePen(mode,x,y);
    }

    @Override
    public void endPen(int mode, float x, float y, int type) {
        if (getRecorderType() == 0)
            mWBRecorder.endPen(mode,x,y,type);
        else
            super.endPen(mode,x,y,type);
    }

    @Override
    public void laserInfo(float x, float y, boolean bUp) {
        if (getRecorderType() == 0)
            mWBRecorder.laserInfo(x, y, bUp);
        else
            super.laserInfo(x, y, bUp);
    }

    @Override
    public void pathClean(int style) {
        if (getRecorderType() == 0)
            mWBRecorder.pathClean(style);
        else
            super.pathClean(style);
    }

    @Override
    public void parentSetOriginMatrixAndRect(Matrix mOriginMatrix, RectF mWBRect) {
        if (getRecorderType() == 0)
            mWBRecorder.parentSetOriginMatrixAndRect(mOriginMatrix, mWBRect);
        else
            super.parentSetOriginMatrixAndRect(mOriginMatrix, mWBRect);
    }

    @Override
    public void stop(boolean bSaveThumbnail) {
        // Only the whiteboard recorder is stopped, in both modes; the base stop is not called
        // here.
        mWBRecorder.stop(bSaveThumbnail);
    }

    @Override
    public void setName(String folderPath) {
        // The name is kept in both recorders, like the record path.
        mWBRecorder.setName(folderPath);
        super.setName(folderPath);
    }

    @Override
    public void saveImgWhileRecord(int page, PageInfo pageInfo, boolean bRecording) {
        if (getRecorderType() == 0)
            mWBRecorder.saveImgWhileRecord(page, pageInfo, bRecording);
        else
            super.saveImgWhileRecord(page, pageInfo, bRecording);
    }

    @Override
    public void copyRecordH5Page(String recordPath) {
        if (getRecorderType() == 0)
            mWBRecorder.copyRecordH5Page(recordPath);
        else
            super.copyRecordH5Page(recordPath);
    }

    @Override
    public void moveToNext(int i, int animateMode) {
        if (getRecorderType() == 0)
            mWBRecorder.moveToNext(i, animateMode);
        else
            super.moveToNext(i, animateMode);
    }

    @Override
    public void gotoSlide(int page, PageInfo pageInfo) {
        if (getRecorderType() == 0)
            mWBRecorder.gotoSlide(page, pageInfo);
        else
            super.gotoSlide(page, pageInfo);
    }

    @Override
    public void turnToWhiteboard(PageInfo recorderContext, String path,
                                 int page) {
        if (getRecorderType() == 0)
            mWBRecorder.turnToWhiteboard(recorderContext, path, page);
        else
            super.turnToWhiteboard(recorderContext, path, page);
    }

    @Override
    public void turnToPdfPage(PageInfo recorderContext, String path, int page) {
        if (getRecorderType() == 0)
            mWBRecorder.turnToPdfPage(recorderContext, path, page);
        else
            super.turnToPdfPage(recorderContext, path, page);
    }

    @Override
    public void playVideo(int index, int state) {
        if (getRecorderType() == 0)
            mWBRecorder.playVideo(index, state);
        else
            super.playVideo(index, state);
    }

    @Override
    public boolean isJsonWriter() {
        return super.isJsonWriter();
    }


    @Override
    public void switchCurrentRecord(PageInfo recorderContext, String path, String imagePath, PageInfo.PAGE_TYPE pageType, int pageNumToAdd) {
        if (getRecorderType() == 0)
            mWBRecorder.switchCurrentRecord(recorderContext, path, imagePath, pageType, pageNumToAdd);
        else
            super.switchCurrentRecord(recorderContext, path, imagePath, pageType, pageNumToAdd);
    }

    // 5 for an H5 recorder view, 0 for the whiteboard recorder
    @Override
    public int getRecorderType() {
        // A null view fails instanceof, so before setRecordView the result is 0.
        if (mCourseRecorderView instanceof H5RecorderView) {
            return 5;
        }

        return 0;
    }

    @Override
    public void addToRecordsList(RecorderUtils.RecordItem r) {
        // Records always go to the whiteboard recorder's list through addToRecordsList_i, in both
        // modes.
        mWBRecorder.addToRecordsList_i(r);
    }

    @Override
    public void dismissSaveDlg() {
        // The dialog field is cleared after dismissal, so a second call does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // The QR code image folder is emptied on each real dismissal.
            Utils.cleanupFolder(Utils.QRCODE_IMAGE_FOLDER);

            // When bExitAftStop is set, mContext must be an Activity; otherwise the cast throws
            // ClassCastException.
            if (bExitAftStop)
                ((Activity) mContext).onBackPressed();
        }
    }

}
