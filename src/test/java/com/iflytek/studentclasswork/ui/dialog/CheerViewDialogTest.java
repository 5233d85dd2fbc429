package com.iflytek.studentclasswork.ui.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The teacher's cheer plays its effect on the student's screen, then goes away by itself. */
@RunWith(RobolectricTestRunner.class)
public class CheerViewDialogTest {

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
    public void cheerPlaysAndCloses() throws Exception {
        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"showgoodview\"}");
        assertTrue(ClassroomFixture.until(() -> cheer() != null, 5000));
        // The cheer's effect is a frame animation, so the image must hold an AnimationDrawable
        // rather than a still picture.
        assertTrue(((ImageView) cheer().findViewById(R.id.img_cheerview)).getDrawable() instanceof AnimationDrawable);
        // Robolectric keeps a shown dialog in its list after dismissal, so cheer() still finds it
        // here and only isShowing() changes.
        assertTrue(ClassroomFixture.until(() -> !cheer().isShowing(), 5000));
    }

    /**
     * Returns the first cheer dialog shown so far, or null until the host's message has been
     * handled.
     */
    private static Dialog cheer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CheerViewDialog) {
                return d;
            }
        }
        return null;
    }
}
