package com.iflytek.studentclasswork.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.BlackLockScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlCommandTest {

    private static final String CONTROL = "{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"";

    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        if (fixture != null) {
            fixture.stop();
        }
    }

    /** Class-over unlocks the device joined in class; start-class locks it behind the black screen and blocks keys. */
    @Test
    public void classOverUnlocksAndStartClassLocks() throws Exception {
        MircoGlobalVariables.setForceLock(MircoGlobalVariables.ForceLock.DEFAULT); // no whiteboard lock left from before
        fixture = ClassroomFixture.start();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens opened while joining
        }
        fixture.host().send(CONTROL + "classover\"}");
        assertTrue(ClassroomFixture.until(() -> !PhoneLockManager.instance().isLock(), 5000));
        assertEquals(BlackLockScreenActivity.DEBLOCK_STATE, nextStarted(BlackLockScreenActivity.class).getIntExtra("blockState", -1));
        assertEquals("com.iflytek.edu.class.over", lastBroadcast().getAction());

        fixture.host().send(CONTROL + "startclass\"}");
        assertTrue(ClassroomFixture.until(() -> PhoneLockManager.instance().isLock(), 5000));
        assertEquals("com.iflytek.edu.class.begin", lastBroadcast().getAction());
        Intent black = nextStarted(BlackLockScreenActivity.class);
        assertEquals(BlackLockScreenActivity.BLACK_SCREEN_STATE, black.getIntExtra("blockState", -1));
        ActivityController<BlackLockScreenActivity> screen = Robolectric.buildActivity(BlackLockScreenActivity.class, black).setup();
        assertTrue(ClassroomFixture.until(() -> "上课中，请认真听讲~~".equals(((TextView) screen.get().findViewById(R.id.txt_center_msg)).getText().toString()), 5000));
        assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fixture.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fixture.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

        // the next class-over reaches the black screen on top (single task) and closes it
        fixture.host().send(CONTROL + "classover\"}");
        assertTrue(ClassroomFixture.until(() -> !PhoneLockManager.instance().isLock(), 5000));
        screen.newIntent(nextStarted(BlackLockScreenActivity.class)).pause().resume();
        assertTrue(screen.get().isFinishing());
    }


    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static Intent nextStarted(Class<?> cls) {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }
}
