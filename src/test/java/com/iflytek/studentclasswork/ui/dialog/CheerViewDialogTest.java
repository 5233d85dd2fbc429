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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

    private boolean until(BooleanSupplier done) throws InterruptedException {
        return fixture.idle(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        }, 5000);
    }

    @Test
    public void cheerPlaysAndCloses() throws Exception {
        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"showgoodview\"}");
        assertTrue(until(() -> cheer() != null));
        assertTrue(((ImageView) cheer().findViewById(R.id.img_cheerview)).getDrawable() instanceof AnimationDrawable);
        assertTrue(until(() -> !cheer().isShowing()));
    }

    private static Dialog cheer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CheerViewDialog) {
                return d;
            }
        }
        return null;
    }
}
