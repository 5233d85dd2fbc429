package com.iflytek.studentclasswork.mircoclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import classroomhost.ClassroomHost;

/** The teacher's whiteboard and document commands (sent by the host on the meet channel) change the student's whiteboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class WhiteBoardSyncTest {

    /** a 4x4 blue PNG: a converted document page */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGMwTjsDRwzEcQA64hZRB8tCjwAAAABJRU5ErkJggg==";

    private ClassroomFixture fixture;
    private String meet;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
        // the whiteboard channels (meet and micro-lesson) join after the classroom
        assertTrue(ClassroomFixture.until(() -> fixture.host().members().size() == 3, 5000));
        meet = meetChannel(fixture);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void penEraserZoomAndNewPageReachTheWhiteboard() throws Exception {
        fixture.host().send(meet, pen("pen", "10,20,30", "0"), true, "all");
        assertTrue("whiteboard tab opens with the teacher's stroke", ClassroomFixture.until(() -> wbPaint() != null && wbPaint().getUserPath().size() == 1, 5000));
        assertEquals("m_teacher", wbPaint().getUserPath().get(0).ip);
        assertEquals(0xffff0000, wbPaint().getUserPath().get(0).path.color);

        fixture.host().send(meet, pen("eraser", "15,25", "1"), true, "all");
        assertTrue(ClassroomFixture.until(() -> wbPaint().getUserPath().size() == 2, 3000));
        assertTrue("an eraser stroke removes ink", wbPaint().getUserPath().get(1).path.bRemove);

        fixture.host().send(meet, "{\"sortid\":\"handscale\",\"type\":\"wb\",\"page\":\"1\",\"animation\":\"0\",\"x\":\"100\",\"y\":\"100\",\"w\":\"1024\",\"h\":\"768\",\"scale\":\"2.0\",\"origin\":\"0\"}", true, "all");
        assertTrue("zoom", ClassroomFixture.until(() -> wbTouch().getScale() == 2.0f, 3000));

        fixture.host().send(meet, "{\"sortid\":\"penclear\",\"type\":\"wb\",\"page\":1,\"animation\":\"0\"}", true, "all");
        assertTrue("the teacher's strokes are cleared", ClassroomFixture.until(() -> wbPaint().getUserPath().isEmpty(), 3000));

        fixture.host().send(meet, "{\"sortid\":\"whiteboard\",\"type\":\"wb\",\"page\":2,\"index\":1,\"screen_width\":1024,\"screen_height\":768}", true, "all");
        RecorderView wb = fixture.mainActivity().getWhiteBoardFragment().getWBRecorderView();
        assertTrue("a new whiteboard page is shown", ClassroomFixture.until(() -> wb.getPageCount() == 2 && wb.getCurrentPageIndex() == 1, 3000));
    }

    @Test
    public void documentOpensFromTheHostAndGoesToAPage() throws Exception {
        byte[] png = java.util.Base64.getDecoder().decode(PNG);
        fixture.host().putWebFile("convertfile/m_teacher/d1/img/0.0.1.png", png);
        fixture.host().send(meet, "{\"sortid\":\"open\",\"user\":\"m_teacher\",\"type\":\"wb\",\"data\":\"{\\\"title\\\":\\\"白板\\\",\\\"pageCount\\\":1}\",\"md5\":\"\",\"mp3\":\"\"}", true, "all");
        assertTrue("the teacher's whiteboard opens on the student", ClassroomFixture.until(() -> wbPaint() != null, 5000));
        fixture.host().send(meet, "{\"sortid\":\"ppt\",\"type\":\"pdf\",\"user\":\"m_teacher\",\"url\":\"http://127.0.0.1:8022/doc?quesid=d1&docid=d1&docname=lesson&count=2\",\"purl\":\"http://127.0.0.1:8022/convertfile/m_teacher/d1/img/\"}", true, "all");
        File page1 = new File(Utils.getImportedUserPath("lesson", "m_teacher"), "pdf_page_1.jpg");
        File page2 = new File(page1.getParentFile(), "pdf_page_2.jpg");
        assertTrue("the document opens on the whiteboard", ClassroomFixture.until(() -> current() instanceof PdfRecorderView && current().getPageCount() == 2, 5000));
        assertTrue("its first page comes from the host", ClassroomFixture.until(page1::isFile, 5000));

        fixture.host().send(meet, "{\"sortid\":\"next\",\"type\":\"pdf\",\"page\":1,\"animation\":\"0\"}", true, "all");
        assertTrue("next page", ClassroomFixture.until(() -> current().getCurrentPageIndex() == 1, 3000));
        ClassroomFixture.until(() -> false, 500);
        assertFalse("a page the host does not have is not stored", page2.exists());
    }

    private static String pen(String sortid, String xs, String index) {
        return "{\"sortid\":\"" + sortid + "\",\"type\":\"wb\",\"page\":\"1\",\"animation\":0,\"x\":\"" + xs + "\",\"y\":\"" + xs
                + "\",\"w\":1024,\"h\":768,\"penindex\":\"" + index + "\",\"pencolor\":\"16711680\",\"thickness\":\"4\"}";
    }

    private RecorderView current() {
        return fixture.mainActivity().getWhiteBoardFragment().getCurrentRecorderView();
    }

    private TouchView wbTouch() {
        RecorderView wb = fixture.mainActivity().getWhiteBoardFragment().getWBRecorderView();
        return wb == null ? null : wb.getCurrentTouchView();
    }

    private PaintView wbPaint() {
        return wbTouch() == null ? null : wbTouch().getPaintView();
    }

    /** The meet channel the student subscribed to ("m_" + class id, with the user's own uid). */
    static String meetChannel(ClassroomFixture f) {
        for (ClassroomHost.Member m : f.host().members()) {
            if (m.channel.startsWith("m_") && m.uid.equals(ClassroomFixture.NAME)) {
                return m.channel;
            }
        }
        return null;
    }

}
