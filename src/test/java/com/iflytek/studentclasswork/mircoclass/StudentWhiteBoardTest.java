package com.iflytek.studentclasswork.mircoclass;

import static com.iflytek.studentclasswork.mircoclass.WhiteBoardSyncTest.meetChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.mcv.widget.PaintView;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import classroomhost.ClassroomHost;

/** The student, made presenter by the teacher, draws on the whiteboard with the pen and eraser menus; the host gets the strokes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StudentWhiteBoardTest {

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
        assertTrue(ClassroomFixture.until(() -> fixture.host().members().size() == 3, 5000));
        String meet = meetChannel(fixture);
        fixture.host().send(meet, "{\"sortid\":\"open\",\"user\":\"m_teacher\",\"type\":\"wb\",\"data\":\"{}\",\"md5\":\"\",\"mp3\":\"\"}", true, "all");
        fixture.host().send(meet, "{\"sortid\":\"switchtab\",\"role\":\"all\",\"index\":\"4\"}", true, "all");
        fixture.host().send(meet, "{\"sortid\":\"chat.msg\",\"type\":\"chat\",\"uid\":\"" + ClassroomFixture.NAME
                + "\",\"data\":{\"cmd\":\"stat\",\"flag\":4,\"name\":\"" + ClassroomFixture.NAME + "\",\"speek\":\"true\"}}", true, "all");
        assertTrue("the presenter's tools show", ClassroomFixture.until(() -> view(R.id.layout_pen) != null && view(R.id.layout_pen).isShown(), 5000));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void penMenuColourStrokeUndoAndClear() throws Exception {
        view(R.id.layout_pen).performClick();
        PopupWindow pen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pen instanceof PenMenuWindow && pen.isShowing());
        pen.getContentView().findViewById(R.id.color_blue).performClick();

        PaintView paint = fixture.mainActivity().getWhiteBoardFragment().getCurrentRecorderView().getCurrentTouchView().getPaintView();
        draw(paint, 100, 100, 200, 160);
        assertEquals(1, paint.getPathList().size());
        assertEquals(0xff0033ff, paint.getPathList().get(0).color);
        JSONObject sent = sent("pen");
        assertNotNull("the stroke reaches the classroom", sent);
        assertEquals("wb", sent.getString("type"));
        assertEquals(String.valueOf(0xff0033ff), sent.getString("pencolor"));

        view(R.id.layout_erase).performClick();
        PopupWindow eraser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        eraser.getContentView().findViewById(R.id.canceleraser).performClick();
        assertFalse("undo hides the stroke", paint.getPathList().get(0).bShow);
        eraser.getContentView().findViewById(R.id.bigeraser).performClick();
        assertTrue("clear empties the page", paint.getPathList().isEmpty());
        assertNotNull("and tells the classroom", sent("penclear"));
    }

    private View view(int id) {
        return fixture.mainActivity().findViewById(id);
    }

    private static void draw(PaintView paint, float x0, float y0, float x1, float y1) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        ClassroomFixture.until(() -> false, 300);
    }

    /** The last command with this sortid the student sent to the classroom, waiting up to 3 s. */
    private JSONObject sent(String sortid) throws Exception {
        ClassroomHost.Sent s = null;
        for (long end = System.currentTimeMillis() + 3000; s == null && System.currentTimeMillis() < end; ClassroomFixture.until(() -> false, 50)) {
            for (ClassroomHost.Sent x : fixture.host().sent()) {
                if (sortid.equals(x.sortid())) {
                    s = x;
                }
            }
        }
        return s == null ? null : new JSONObject(s.text);
    }
}
