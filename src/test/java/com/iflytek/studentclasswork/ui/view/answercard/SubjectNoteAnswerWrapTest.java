package com.iflytek.studentclasswork.ui.view.answercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.iflytek.studentclasswork.ui.imagepaint.ViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** An annotation answer: the student writes on the question's picture, shoots it, and the teacher gets the shot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectNoteAnswerWrapTest {

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }


    private View view(int id) {
        return fixture.view(R.layout.fragment_answer_panel, id);
    }

    @Test
    public void annotatedShotReachesTheTeacher() throws Exception {
        // The picture has to be on the host before the work command names it in pic_url. It is
        // stored under uid "m_teacher", the host's sender id for its commands.
        fixture.host().putFile("m_teacher", "w10.png", png());
        fixture.host().send("{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"w10\",\"version\":\"1.6\","
                + "\"pic_url\":[\"w10.png\"],\"questions\":[{\"qid\":\"q10\",\"qtype\":\"subject\",\"stype\":\"note\",\"order\":1}]}");
        // The command reaches the device asynchronously, so the panel and its buttons exist only
        // some time after send returns.
        assertTrue(ClassroomFixture.until(() -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.btn_submit_pre) != null, 5000));
        // A subject question of stype "note" must show all five of these controls.
        for (int id : new int[] {R.id.btn_toggle_show, R.id.add_img, R.id.btn_submit_pre, R.id.btn_submit_note,
                R.id.btn_recommend_note}) {
            assertTrue("shown: " + view(id).getResources().getResourceEntryName(id), view(id).isShown());
        }
        // The first question page of the pager is looked up by view id 0.
        ViewContainer page = (ViewContainer) view(R.id.viewpager_question).findViewById(0).findViewById(R.id.comment_view);
        // The picture must be loaded and the view laid out first. The stroke's coordinates come
        // from its size, and a width of 0 would leave the move loop empty.
        assertTrue(ClassroomFixture.until(() -> page.getImageView().getDrawable() != null && page.getWidth() > 0, 5000));

        // the screen is drawn once, as the display does, before the student writes
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // 画笔: a stroke across the middle of the picture
        long t = SystemClock.uptimeMillis();
        // The stroke runs at mid-height from x = 20 to width - 20 in 10 px steps, so it crosses
        // the centre pixel that the shot is checked at.
        int y = page.getHeight() / 2;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 20; x <= page.getWidth() - 20; x += 10) {
            // The event time t + x grows with x, so the moves stay in order.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, page.getWidth() - 20, y, 0));

        view(R.id.add_img).performClick();
        // The photo count reads "1" once the annotated screen has been shot.
        assertTrue(ClassroomFixture.until(() -> "1".equals(((TextView) view(R.id.txt_photo_num)).getText().toString()), 5000));
        view(R.id.btn_submit_pre).performClick();
        // Submitting goes through a confirm dialog; nothing is sent until its OK is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(ClassroomFixture.until(() -> !fixture.host().sent().isEmpty(), 10000));

        // Timeout 0 only looks through what has already arrived; the wait above has made sure
        // something has.
        String shotId = fixture.host().awaitSent("ra.saveworkanswer", 0).json().getAsJsonArray("answers").get(0)
                .getAsJsonObject().getAsJsonArray("pic_url").get(0).getAsString();
        // Uploads from this device are stored under uid "m_" plus the fixture's NAME.
        File shot = fixture.host().file("m_" + ClassroomFixture.NAME, shotId);
        Bitmap got = BitmapFactory.decodeFile(shot.getPath());
        int ink = got.getPixel(got.getWidth() / 2, got.getHeight() / 2);
        // The background is gray 230,230,230, so green below 90 means the centre pixel is ink, not
        // the picture.
        assertTrue("stroke in the shot: " + Integer.toHexString(ink), Color.red(ink) > 180 && Color.green(ink) < 90);
        // the student can open the report again
        assertTrue(ClassroomFixture.until(() -> view(R.id.btn_back_report).isShown(), 5000));
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // An opaque light gray keeps the ink check at the centre from matching the background.
        bitmap.eraseColor(Color.rgb(230, 230, 230));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
