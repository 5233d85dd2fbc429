package com.iflytek.studentclasswork.ui.view.answercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.AnswerReportActivity;
import com.iflytek.studentclasswork.ui.PictureGalleryActivity;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.mobile.customcamera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;

/** A photo answer: taken with the camera screen, cropped, uploaded in chunks, answered, then the report opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectAnswerWrapTest {

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }


    @Test
    public void photoAnswerIsUploadedAndOpensTheReport() throws Exception {
        fixture.host().send("{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"w8\",\"version\":\"1.6\","
                + "\"pic_url\":[\"w8.png\"],\"questions\":[{\"qid\":\"q8\",\"qtype\":\"subject\",\"stype\":\"normal\",\"order\":1}]}");
        assertTrue(ClassroomFixture.until(() -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && fixture.view(R.layout.fragment_answer_panel, R.id.add_img) != null, 5000));

        // 拍照: the menu, the camera screen, the shot (the camera gives the picture) and the crop
        fixture.view(R.layout.fragment_answer_panel, R.id.add_img).performClick();
        // The add button opens a menu; its camera entry starts CameraActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult forCamera = shadowOf(fixture.mainActivity()).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), forCamera.intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the camera screen is built from the
        // intent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forCamera.intent).setup().get();
        // There is no camera here, so the private JPEG callback is fed directly; renaming that
        // field breaks this test.
        Field shot = CameraActivity.class.getDeclaredField("mJpegCallback");
        shot.setAccessible(true);
        ((Camera.PictureCallback) shot.get(camera)).onPictureTaken(jpeg(), null);
        camera.findViewById(R.id.cropper_sure).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera's result is handed back to the main activity by hand.
        shadowOf(fixture.mainActivity()).receiveResult(forCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        GridView photos = (GridView) fixture.view(R.layout.fragment_answer_panel, R.id.gridview);
        // The cropped photo is added to the grid asynchronously.
        assertTrue(ClassroomFixture.until(() -> photos.getAdapter().getCount() == 1, 5000));

        // 预览: the photo opens in the gallery
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        ShadowActivity.IntentForResult forGallery = shadowOf(fixture.mainActivity()).getNextStartedActivityForResult();
        // The gallery is built by hand as well; one photo gives one page.
        PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class, forGallery.intent).setup().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());

        fixture.view(R.layout.fragment_answer_panel, R.id.btn_submit).performClick();
        // The photo is uploaded in chunks before the answer is sent, hence the longer wait.
        assertTrue(ClassroomFixture.until(() -> !fixture.host().sent().isEmpty(), 10000));
        JsonObject answer = fixture.host().awaitSent("ra.saveworkanswer", 0).json().getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("q8", answer.get("qid").getAsString());
        String photoId = answer.getAsJsonArray("pic_url").get(0).getAsString();
        // The host keeps the upload in the student's "m_" channel under the photo's id.
        File uploaded = fixture.host().file("m_" + ClassroomFixture.NAME, photoId);
        // the photo's id is the md5 of the file the student took, so the host holds the whole file
        assertEquals(photoId, md5(uploaded) + ".jpg");

        // 主观题提交后打开答题报告(教室主机的网页)
        Intent report = ClassroomFixture.started(AnswerReportActivity.class);
        assertEquals(AnswerReportActivity.class.getName(), report.getComponent().getClassName());
        // The report URL carries the work id (w8), the question id (q8) and the student's id.
        assertEquals("http://127.0.0.1:8022/homework/subjUserlist.html?workid=w8&qid=q8&clsid=tea&reportType=student&stuId="
                + ClassroomFixture.NAME, report.getStringExtra(AnswerReportActivity.EXTRA_URL));
        // the student can open the report again
        assertTrue(fixture.view(R.layout.fragment_answer_panel, R.id.btn_back_report).isShown());
    }

    /**
     * Lowercase hex of the MD5, two digits per byte and 32 characters in all; "%02x" pads 0x0a to
     * "0a".
     */
    private static String md5(File f) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /**
     * A 320×240 single-colour JPEG at quality 90; its contents only have to decode.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
