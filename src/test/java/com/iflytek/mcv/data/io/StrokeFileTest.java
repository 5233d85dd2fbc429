package com.iflytek.mcv.data.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.iflytek.mcv.app.McvRecorderActivity;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.record.Recorder;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** A recorded whiteboard page with one stroke is written to the record folder (video.ini, stroke_0.json) and read back for playback. */
@RunWith(RobolectricTestRunner.class)
public class StrokeFileTest {

    @Test
    public void aRecordedStrokeIsReadBack() {
        File folder = new File(Utils.RECORD_FOLDER, "rec1");
        folder.mkdirs();
        ArrayList<RecorderUtils.RecordItem> records = new ArrayList<RecorderUtils.RecordItem>();
        records.add(item(0, 1000, "{\"sortid\":\"whiteboard\",\"pagename\":\"wb_1.jpg\",\"direction\":0,\"x\":0,\"y\":0,\"scale\":1,"
                + "\"screen_width\":1024,\"screen_height\":768,\"pageid\":1,\"model\":\"wb\"}"));
        records.add(item(100, 300, "{\"sortid\":\"pen\",\"color\":-65536,\"index\":1,\"width\":4,\"time\":[100,200,300],"
                + "\"x\":[10,20,30],\"y\":[15,25,35],\"model\":\"wb\"}"));
        ArrayList<RecorderUtils.RecordTrackItem> tracks = new ArrayList<RecorderUtils.RecordTrackItem>();
        RecorderUtils.RecordTrackItem track = new RecorderUtils.RecordTrackItem();
        track.mTitle = "Audio/audio.mp3";
        track.mDuration = 1000;
        tracks.add(track);
        CoursewareIni ini = new CoursewareIni();
        ini.setTitle("rec1");
        ProxyDirector.getDirector().getWriterManager().getFileWriter(2, folder.getPath(), ini).write(records, tracks, 5000, 1000);
        assertTrue(new File(folder, "stroke_0.json").isFile());

        IFileReader reader = ProxyDirector.getDirector().getReaderManager().getmFileReader(2);
        assertTrue(reader.load(new File(folder, "video.ini").getPath()));
        List<RecorderUtils.RecordItem> read = reader.getRecords();
        assertEquals("the page and the stroke's down, move and up points", 4, read.size());
        ActionInfo.PenAction down = (ActionInfo.PenAction) read.get(1).mBaseAction;
        ActionInfo.PenAction up = (ActionInfo.PenAction) read.get(3).mBaseAction;
        assertEquals(0xffff0000, down.mPen.mPenColor);
        assertEquals(4, down.mPen.mPenWidth);
        assertEquals(300, read.get(3).mStartTime);
        assertEquals(30, up.mPoint.mX, 0);
        assertEquals(35, up.mPoint.mY, 0);
        assertEquals("Audio/audio.mp3", read.get(3).mTrackName);
    }

    @Test
    public void twoRecordedH5PagesAreBothReadBack() {
        File folder = new File(Utils.RECORD_FOLDER, "rec2");
        folder.mkdirs();
        ArrayList<RecorderUtils.RecordItem> records = new ArrayList<RecorderUtils.RecordItem>();
        records.add(item(0, 0, h5Page(1)));
        records.add(item(2000, 0, h5Page(2)));
        ArrayList<RecorderUtils.RecordTrackItem> tracks = new ArrayList<RecorderUtils.RecordTrackItem>();
        RecorderUtils.RecordTrackItem track = new RecorderUtils.RecordTrackItem();
        track.mTitle = "Audio/audio.mp3";
        tracks.add(track);
        ProxyDirector.getDirector().getWriterManager().getFileWriter(2, folder.getPath(), new CoursewareIni()).write(records, tracks, 5000, 3000);

        IFileReader reader = ProxyDirector.getDirector().getReaderManager().getmFileReader(2);
        assertTrue(reader.load(new File(folder, "video.ini").getPath()));
        List<RecorderUtils.RecordItem> read = reader.getRecords();
        assertEquals("both pages", 2, read.size());
        assertEquals(1, ((ActionInfo.H5PageAction) read.get(0).mBaseAction).mPage);
        assertEquals(2, ((ActionInfo.H5PageAction) read.get(1).mBaseAction).mPage);
        assertEquals(2000, read.get(1).mStartTime);
    }

    @Test
    public void aSecondRecordingGoesBesideTheFirstNotInsideIt() {
        McvRecorderActivity screen = Robolectric.buildActivity(McvRecorderActivity.class,
                new Intent().putExtra("load_file_path", Utils.RECORD_FOLDER)).setup().get();
        Recorder recorder = (Recorder) ((RecorderView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getRecorder();
        recorder.record(null, null, null, false, "one");
        recorder.stop(false);
        recorder.record(null, null, null, false, "two");
        assertEquals(Utils.RECORD_FOLDER + "two/", recorder.getRecordPath());
        recorder.stop(false);
        recorder.record(null, null, null, PageInfo.PAGE_TYPE.H5, 0, "three");
        assertEquals(Utils.RECORD_FOLDER + "three/", recorder.getRecordPath());
        recorder.stop(false);
    }

    @Test
    public void closingTheRecorderDuringItsPageDownloadLeavesNoDialog() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            ArrayList<String> pages = new ArrayList<String>();
            pages.add("http://127.0.0.1:" + server.getLocalPort() + "/p1.jpg");
            ActivityController<McvRecorderActivity> screen = Robolectric.buildActivity(McvRecorderActivity.class, new Intent()
                    .putExtra("load_file_path", Utils.RECORD_FOLDER).putStringArrayListExtra(McvRecorderActivity.LOAD_PIC_PATH, pages)).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            screen.pause().stop().destroy();
            assertFalse("the progress dialog closes with the screen", progress.isShowing());
            server.accept().close(); // the download then fails
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("and no failure prompt shows on the closed screen", ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static String h5Page(int page) {
        return "{\"sortid\":\"h5\",\"page\":\"" + page + "\",\"animate_index\":\"0\",\"pagename\":\"index.html\",\"direction\":0,"
                + "\"x\":0,\"y\":0,\"scale\":1,\"screen_width\":1024,\"screen_height\":768,\"pageid\":" + page + ",\"model\":\"h5\"}";
    }

    private static RecorderUtils.RecordItem item(long start, long end, String json) {
        RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
        item.mStartTime = start;
        item.mEndTime = end;
        item.mJSONString = json;
        return item;
    }
}
