/*
 * Defines the recorder contract: session control (record, pause, resume, switchCurrentRecord,
 * stop), capture of pen, zoom, laser and page actions, and status and timing accessors. In the
 * recorders shown, each captured action becomes a RecorderUtils.RecordItem passed to
 * addToRecordsList, which JPdfRecorder can forward to another IRecorder set as its sink.
 */
package com.iflytek.mcv.record;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.widget.TouchView;

public interface IRecorder {
    public void parentSetOriginMatrixAndRect(Matrix matrix, RectF rect);

    public void startAudioRecording(String audioName);

    public void record(PageInfo arg0, String headImagePath, String pdfPagePath,
                       PageInfo.PAGE_TYPE pageType, int page_equ, String name);

    public void stop(boolean needSave);

    public void setName(String name);

    public void setCourseware(CoursewareIni courseware);

    public void pause();

    public void stopMp3Record();

    /**
     * H5Recorder reads the flag as an insert-image marker; when it is true, JPdfRecorder writes no
     * page record.
     */
    public void resume(PageInfo pageinfo, String path, PageInfo.PAGE_TYPE pageType, boolean isTheSameWhiteboard);

    public int getPenIndex();

    public void startPen(int penIndex, float x, int type, int color, float size);

    public void endPen(int type, float x, float y, int pointerId);

    public void clearCurrentPen();

    public void freePen(int type, float x, float y);

    public void dismissSaveDlg();

    public void pageZoom(float scale, float x, float y);

    public void gotoSlide(int page, PageInfo pageinfo);

    /**
     * In H5Recorder the flag decides whether a jump back to the page is written as a goto item.
     */
    public void saveImgWhileRecord(int page, PageInfo page1, boolean jumptoCurrentPage);

    public void moveToNext(int page, int id);

    public void copyRecordH5Page(String mPath);

    public void playVideo(int index, int page);

    public void setRecordPath(String path);

    public void setRecordView(RecorderView view);

    public int getRecorderStatus();

    public long getPauseTimeTotal();

    public void pathClean(int pressSize);

    public TouchView getCurrentTouchView();

    public long getStartTime();

    public void switchCurrentRecord(PageInfo page, String headImagePath,
                                    String pageImagePath, PageInfo.PAGE_TYPE pageType, int page_equ);

    public boolean isJsonWriter();

    public int getRecorderType();

    public void laserInfo(float x, float y, boolean isLaserShow);

    public void saveImgToRecord(String mPath);

    public void pathShowOrNot(int i, boolean show);

    //添加轨迹
    public void addToRecordsList(RecorderUtils.RecordItem item);

    /**
     * JPdfRecorder calls these two to record image and whiteboard pages, always with angle 0.
     */
    public void turnToPdfPage(PageInfo page, String pdfPagePath, int angle);

    public void turnToWhiteboard(PageInfo pageInfo, String pageImagePath, int angle);
}
