package com.iflytek.elpmobile.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.iflytek.studentclasswork.ClassroomFixture;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A screenshot that the system reports is saved to the asked path, or reported as failed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureControllerTest {

    @Test
    public void undecodableShotIsAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File shot = new File(context.getCacheDir(), "shot.png");
        try (FileWriter w = new FileWriter(shot)) {
            w.write("not an image");
        }
        final String[] result = {null};
        new ScreenCaptureController(context, "shot").startScreenCapture(new InteractProcessTask.ScreenCaptureCallback() {
            public void onCaptureFailure() { result[0] = "failure"; }
            public void onCaptureSuccess(String path) { result[0] = path; }
        }, new File(context.getCacheDir(), "out.png").getPath());
        context.sendBroadcast(new Intent("shot").putExtra("errorcode", 0).putExtra("path", shot.getPath()));
        assertTrue(ClassroomFixture.until(() -> result[0] != null, 5000));
        assertEquals("failure", result[0]);
    }
}
