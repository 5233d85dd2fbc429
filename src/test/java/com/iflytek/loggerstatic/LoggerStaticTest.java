package com.iflytek.loggerstatic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.loggerstatic.service.NewLogService2;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;

/** The app's usage records (OpenSDK -> LoggerStatic) are written to the log folder and posted by NewLogService2. */
@RunWith(RobolectricTestRunner.class)
public class LoggerStaticTest {

    private ClassroomFixture fixture;
    private ServiceController<NewLogService2> service;
    /**
     * These statics outlive the test, so their values are kept here and tearDown restores them.
     */
    private final String linkUrl = CollectorConfig.LINK_URL;
    private final long sendLogDur = CollectorConfig.SEND_LOG_DUR;

    @After
    public void tearDown() {
        CollectorConfig.LINK_URL = linkUrl;
        CollectorConfig.SEND_LOG_DUR = sendLogDur;
        service.destroy();
        fixture.stop();
    }

    @Test
    public void usageRecordsArePostedToLogServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        // Records are posted to the fixture host's web port, 8022.
        CollectorConfig.LINK_URL = "http://127.0.0.1:8022/";
        CollectorConfig.SEND_LOG_DUR = 0; // each record closes the file before it for sending
        // The service gets a connected Wi-Fi network to post over.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // the log service the application started, run as Android would
        service = Robolectric.buildService(NewLogService2.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The ActivityManager now reports NewLogService2 as running, as it would be on a device
        // once started.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NewLogService2.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        fixture.launch();                                       // main tabs log "10021101"
        fixture.activity().findViewById(R.id.btn_notebook).performClick(); // notebook logs "10021107"
        // With SEND_LOG_DUR 0 the notebook record closes the main tab's file, so at least one
        // ".finish" file is waiting before any post.
        assertTrue(new File(CollectorConfig.LOG_ROOT_PATH).list((d, n) -> n.endsWith(".finish")).length > 0);

        // Robolectric only records startService calls, so each start that the tick causes is
        // handed to the built service below.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        fixture.idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Start id 2 keeps these starts apart from the first start, id 1.
            service.withIntent(i).startCommand(0, 2);
        }
        // The host logged the main tab's record, so the post reached it.
        assertTrue(fixture.idle(() -> fixture.host().logs.stream().anyMatch(l -> l.contains("10021101")), 5000));
        // Once posted, the finished files are gone from the log folder.
        assertTrue(fixture.idle(() -> new File(CollectorConfig.LOG_ROOT_PATH).list((d, n) -> n.endsWith(".finish")).length == 0, 5000));
    }
}
