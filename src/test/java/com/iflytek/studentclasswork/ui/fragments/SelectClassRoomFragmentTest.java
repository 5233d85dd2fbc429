package com.iflytek.studentclasswork.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import classroomhost.ClassroomHost;

/** Joining a classroom that the host announces on the network (multicast 233.0.0.1:5155). */
@RunWith(RobolectricTestRunner.class)
public class SelectClassRoomFragmentTest {

    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** The host's room announcement, as it reaches the device's port 5155 (GBK, display name URL-encoded). */
    private static void announce(String wsUrl, String clsId) throws Exception {
        announce(wsUrl, clsId, "%E4%B8%89%E7%8F%AD");
    }

    private static void announce(String wsUrl, String clsId, String displayName) throws Exception {
        String json = "{\"cmd\":\"ipinfo\",\"clsid\":\"" + clsId + "\",\"ws_url\":\"" + wsUrl
                + "\",\"displayname\":\"" + displayName + "\"}";
        byte[] b = json.getBytes("GBK");
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 5155));
        }
    }

    @Test
    public void announcedRoomIsListedAndJoined() throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        fixture.launch();
        GridView rooms = (GridView) fixture.view(SelectClassRoomFragment.INDEX, com.iflytek.multicastlib.R.id.remote_micro_class_grid);
        assertTrue(fixture.idle(() -> {
            try {
                announce("ws://10.1.2.3:8021/chat", "other");   // another network's room: left out
                announce("ws://127.0.0.1:8021/chat", "cls1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return rooms.getAdapter().getCount() > 0;
        }, 5000));
        fixture.idle();
        assertEquals(1, rooms.getAdapter().getCount());
        shadowOf(rooms).populateItems();
        shadowOf(rooms).performItemClick(0);
        Dialog join = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.btn_ok).performClick();
        assertTrue(fixture.idle(() -> fixture.member(ClassroomFixture.CHANNEL) != null, 5000));
        ClassroomHost.Member m = fixture.member(ClassroomFixture.CHANNEL);
        assertEquals(ClassroomFixture.NAME, m.name);
        assertEquals("三班", ClassworkInfoHelper.getSaveClassRoomInfo().getDisplayName());
    }

    @Test
    public void aRoomWhoseNameHoldsAPercentSignIsListed() throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        fixture.launch();
        GridView rooms = (GridView) fixture.view(SelectClassRoomFragment.INDEX, com.iflytek.multicastlib.R.id.remote_micro_class_grid);
        assertTrue(fixture.idle(() -> {
            try {
                announce("ws://127.0.0.1:8021/chat", "cls1", "100%");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return rooms.getAdapter().getCount() > 0;
        }, 5000));
    }

    @Test
    public void aTeacherNameHoldingTheUserIdIsNoSameLogin() throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        fixture.host().setTeacher("m_teacher", ClassroomFixture.NAME + "my");
        fixture.launch();
        GridView rooms = (GridView) fixture.view(SelectClassRoomFragment.INDEX, com.iflytek.multicastlib.R.id.remote_micro_class_grid);
        assertTrue(fixture.idle(() -> {
            try {
                announce("ws://127.0.0.1:8021/chat", "cls1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return rooms.getAdapter().getCount() > 0;
        }, 5000));
        shadowOf(rooms).populateItems();
        shadowOf(rooms).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(fixture.idle(() -> fixture.member(ClassroomFixture.CHANNEL) != null, 5000));
    }
}
