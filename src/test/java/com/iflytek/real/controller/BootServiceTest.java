package com.iflytek.real.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.fragments.SelectClassRoomFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The cast app's stop and the desktop's logout broadcasts close the lesson on the classroom connections. */
@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        // joined from the list of announced classrooms, which opens the lesson (conference)
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        fixture.launch();
        GridView rooms = (GridView) fixture.view(SelectClassRoomFragment.INDEX, com.iflytek.multicastlib.R.id.remote_micro_class_grid);
        byte[] announce = ("{\"cmd\":\"ipinfo\",\"clsid\":\"" + ClassroomFixture.CLASS_ID
                + "\",\"ws_url\":\"ws://127.0.0.1:8021/chat\",\"displayname\":\"%E4%B8%89%E7%8F%AD\"}").getBytes("GBK");
        try (DatagramSocket s = new DatagramSocket()) {
            assertTrue(fixture.idle(() -> {
                try {
                    s.send(new DatagramPacket(announce, announce.length, InetAddress.getByName("127.0.0.1"), 5155));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return rooms.getAdapter().getCount() > 0;
            }, 5000));
        }
        shadowOf(rooms).populateItems();
        shadowOf(rooms).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(fixture.idle(() -> fixture.member(ClassroomFixture.CHANNEL) != null, 5000));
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

    private void assertClosesLesson(String action) throws Exception {
        MircoGlobalVariables.isErrorEnd = false;
        int before = fixture.host().frames().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        assertTrue(fixture.idle(() -> fixture.host().frames().subList(before, fixture.host().frames().size()).stream()
                .filter(f -> f.method.equals("chat.sub_clear")).count() >= 2, 5000));
        assertTrue(MircoGlobalVariables.isErrorEnd);
    }
}
