package com.iflytek.studentclasswork.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.BlackLockScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlCommandTest {

    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        if (fixture != null) {
            fixture.stop();
        }
    }

    /** The teacher's start-class locks the device, shows the black screen and blocks Back; class-over undoes it. */
    @Test
    public void startClassLocksAndClassOverUnlocks() throws Exception {
        fixture = ClassroomFixture.start();
        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"startclass\"}");
        assertTrue(fixture.idle(() -> PhoneLockManager.instance().isLock(), 5000));
        Intent black = nextStarted(BlackLockScreenActivity.class);
        assertNotNull(black);
        assertEquals(BlackLockScreenActivity.BLACK_SCREEN_STATE, black.getIntExtra("blockState", -1));
        assertFalse(fixture.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"classover\"}");
        assertTrue(fixture.idle(() -> !PhoneLockManager.instance().isLock(), 5000));
        Intent end = nextStarted(BlackLockScreenActivity.class);
        assertNotNull(end);
        assertEquals(BlackLockScreenActivity.DEBLOCK_STATE, end.getIntExtra("blockState", -1));
    }

    private static Intent nextStarted(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }
}
