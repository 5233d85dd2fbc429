package com.iflytek.studentclasswork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.casthelper.ScreenCastHelper;
import com.nmbb.vlc.ui.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import classroomhost.ClassroomHost;

/** The teacher shows the class his screen, or has a student cast hers (through the cast app's service). */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    /**
     * Prefix of a control command; a test appends the qtype and closes the JSON.
     */
    private static final String CONTROL = "{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"";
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
    public void teacherScreenOpensPlayerOnClassroomStream() throws Exception {
        fixture.host().send(CONTROL + "openscreenshare\"}");
        // openscreenshare starts StartVideoActivity, which must finish itself after starting the
        // player.
        Intent start = next(() -> ClassroomFixture.started(StartVideoActivity.class));
        StartVideoActivity starter = Robolectric.buildActivity(StartVideoActivity.class, start).setup().get();
        assertTrue(starter.isFinishing());
        // the lock screen that joining starts may come in between: pick the player's start
        Intent play = next(() -> ClassroomFixture.started(VideoPlayActivity.class));
        // The player gets the stream at the host's address, port 554.
        assertEquals("rtsp://127.0.0.1:554/cyzhkt.sdp", play.getStringExtra("rtspurl"));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        fixture.host().send(CONTROL + "closescreenshare\"}");
        // closescreenshare must finish a player that is already running.
        assertTrue(fixture.idle(player::isFinishing, 5000));
    }

    @Test
    public void studentCastStartsCastServiceAndRepliesToTeacher() throws Exception {
        fixture.host().send(CONTROL + "stuopenscreenshare\"}");
        Intent cast = next(() -> startedService(ScreenCastHelper.ACTION_START_SCREEN_SHARE));
        assertEquals(ScreenCastHelper.ACTION_START_SCREEN_SHARE, cast.getAction());
        // The service lives in the cast app and is started by explicit component name.
        assertEquals("com.iflytek.JustCast.CastService", cast.getComponent().getClassName());
        Bundle args = cast.getBundleExtra("bundle");
        assertEquals("127.0.0.1", args.getString("ip"));
        // The bundle carries the host's IP and the class name.
        assertEquals(ClassroomFixture.CLASS_NAME, args.getString("name"));

        // the cast app tells how it went; the teacher hears it
        app().sendBroadcast(new Intent(MainTabActivity.ACTION_START_SUCCESS_CAST));
        // Each broadcast the cast app sends back makes the device send a control message to the
        // teacher.
        assertEquals("openscreenshare", sentAction("openscreenshare").get("action").getAsString());

        fixture.host().send(CONTROL + "stuclosescreenshare\"}");
        assertEquals(ScreenCastHelper.ACTION_CLOSE_SCREEN_SHARE, next(() -> startedService(ScreenCastHelper.ACTION_CLOSE_SCREEN_SHARE)).getAction());
        app().sendBroadcast(new Intent(MainTabActivity.ACTION_STOP_CASTING));
        assertEquals(ClassroomFixture.NAME, sentAction("closescreenshare").get("stuid").getAsString());

        app().sendBroadcast(new Intent(MainTabActivity.ACTION_ERROR_CASTING));
        assertEquals(ClassroomFixture.NAME, sentAction("cancelscreenshare").get("displayname").getAsString());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent startedService(String action) {
        // getNextStartedService removes each intent it returns, and non-matching ones are dropped,
        // so the waits must follow the order the services are started in.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper with its clock (the command queue ticks every 500 ms) until next gives an intent. */
    private Intent next(java.util.function.Supplier<Intent> next) throws InterruptedException {
        Intent[] found = new Intent[1];
        fixture.idle(() -> {
            // Advances the main looper 20 ms per poll so that the 500 ms command-queue tick fires.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return (found[0] = next.get()) != null;
        }, 8000);
        assertNotNull(found[0]);
        return found[0];
    }

    /** The control message with this action that the device sent to the teacher. */
    private JsonObject sentAction(String action) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        // Each poll advances the looper, then scans everything sent so far; the first match wins.
        BooleanSupplier sent = () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (ClassroomHost.Sent s : fixture.host().sent()) {
                JsonObject o = s.json();
                // json() may give null for sent text that is not JSON, and messages without an
                // action are skipped.
                if (o != null && o.has("action") && action.equals(o.get("action").getAsString())) {
                    found[0] = o;
                    return true;
                }
            }
            return false;
        };
        assertTrue(fixture.idle(sent, 5000));
        return found[0];
    }
}
