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
import com.iflytek.studentclasswork.net.MeetHandler;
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

/**
 * The teacher's start-class and class-over controls, as the host sends them to the joined student.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCommandTest {

    /**
     * Prefix of a control command; a test appends the qtype and closes the JSON, e.g. CONTROL +
     * "classover\"}".
     */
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
        // The message carries member, connection and lock state, so a timeout shows which step of
        // joining did not happen.
        assertTrue("joining locks (member " + fixture.member() + ", connected " + MeetHandler.instance().isConnected()
                        + ", lock asked " + PhoneLockManager.instance().getCurrentState() + ")",
                ClassroomFixture.until(() -> PhoneLockManager.instance().isLock(), 5000));
        // Drains the started-activity queue so that nextStarted sees only the screens these
        // commands start.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens opened while joining
        }
        fixture.host().send(CONTROL + "classover\"}");
        assertTrue(ClassroomFixture.until(() -> !PhoneLockManager.instance().isLock(), 5000));
        // Class-over must start the black screen in its unlock state as well as release the lock.
        nextStarted(BlackLockScreenActivity.DEBLOCK_STATE);
        assertEquals("com.iflytek.edu.class.over", lastBroadcast().getAction());

        fixture.host().send(CONTROL + "startclass\"}");
        assertTrue(ClassroomFixture.until(() -> PhoneLockManager.instance().isLock(), 5000));
        assertEquals("com.iflytek.edu.class.begin", lastBroadcast().getAction());
        Intent black = nextStarted(BlackLockScreenActivity.BLACK_SCREEN_STATE);
        ActivityController<BlackLockScreenActivity> screen = Robolectric.buildActivity(BlackLockScreenActivity.class, black).setup();
        assertTrue(ClassroomFixture.until(() -> "上课中，请认真听讲~~".equals(((TextView) screen.get().findViewById(R.id.txt_center_msg)).getText().toString()), 5000));
        // true means the black screen consumed Back itself.
        assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fixture.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fixture.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

        // the next class-over reaches the black screen on top (single task) and closes it
        fixture.host().send(CONTROL + "classover\"}");
        assertTrue(ClassroomFixture.until(() -> !PhoneLockManager.instance().isLock(), 5000));
        // newIntent hands the unlock intent to the same screen instance; pause and resume then let
        // it act on it.
        screen.newIntent(nextStarted(BlackLockScreenActivity.DEBLOCK_STATE)).pause().resume();
        assertTrue(screen.get().isFinishing());
    }


    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The most recent broadcast; this throws if none was sent.
        return sent.get(sent.size() - 1);
    }

    /** Waits for the app to start the black screen in this state (the command queue and lock check run apart). */
    private static Intent nextStarted(int blockState) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        // A missing blockState extra reads as -1, so such an intent keeps the wait going.
        assertTrue(ClassroomFixture.until(() -> (found[0] = ClassroomFixture.started(BlackLockScreenActivity.class)) != null
                && found[0].getIntExtra("blockState", -1) == blockState, 5000));
        return found[0];
    }
}
