package com.iflytek.real.controller;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cast app's stop and the desktop's logout broadcasts close the lesson on the classroom connections. */
@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {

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
    public void stopCastAndLogoutCloseTheLesson() throws Exception {
        assertClosesLesson(BootService.ACTION_STOP_CAST);
        assertClosesLesson("com.iflytek.action.logout");
    }

    @Test
    public void lessonCloseNamesTheCloseAction() throws Exception {
        int before = fixture.host().frames().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BootService.ACTION_STOP_CAST));
        assertTrue(fixture.idle(() -> fixture.host().frames().subList(before, fixture.host().frames().size()).stream()
                .filter(f -> f.method.equals("chat.sub_clear") && f.items.size() == 3 && "close".equals(f.str(2))).count() >= 2, 5000));
    }

    private void assertClosesLesson(String action) throws Exception {
        MircoGlobalVariables.isErrorEnd = false;
        int before = fixture.host().frames().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        assertTrue(fixture.idle(() -> fixture.host().frames().subList(before, fixture.host().frames().size()).stream()
                .filter(f -> f.method.equals("chat.sub_clear")).count() >= 2, 5000));
        assertTrue(MircoGlobalVariables.isErrorEnd);
    }
}
