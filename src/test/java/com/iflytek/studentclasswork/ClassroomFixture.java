package com.iflytek.studentclasswork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.MainTabActivity;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import classroomhost.ClassroomHost;
import de.greenrobot.event.EventBus;

/**
 * Shared test fixture: "start the host, log in, join the classroom". Starts the classroom host stand-in on
 * 127.0.0.1 (8021/8022), writes the login file that the desktop would, launches the manifest's launcher as
 * Android would and joins the classroom by manual IP through the more menu's settings dialog.
 * <pre>
 *   ClassroomFixture f = ClassroomFixture.start();   // host up, logged in as NAME, classroom joined
 *   f.host().send("{...}"); f.idle(() -> ..., 3000);  // drive the app; stop() in @After
 * </pre>
 */
public class ClassroomFixture {

    public static final String NAME = "Tom";
    public static final String CLASS_ID = "cls1";
    public static final String CLASS_NAME = "测试教室";
    /** The homework channel the student subscribes to ("m_" + class id): the host's send(CHANNEL, ...) reaches it. */
    public static final String CHANNEL = "m_" + CLASS_ID;

    private final ClassroomHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private ClassroomHost.Member member;

    /** The main looper's clock as until() last moved it. */
    private static long clock = System.currentTimeMillis();

    /** Starts the host; writes the login file for name unless name is null. */
    public ClassroomFixture(String name) throws Exception {
        // The clock is static and set at class loading, so it is reset here. Otherwise the first
        // until() of a later test would move the looper across the whole time since the last test.
        clock = System.currentTimeMillis();
        // Run with -Dfixture.log=true to print the Robolectric log to stdout.
        if (Boolean.getBoolean("fixture.log")) {
            ShadowLog.stream = System.out;
        }
        // Each fixture starts a host on the same fixed ports, so the previous host must have been
        // stopped first.
        host = ClassroomHost.start(ClassroomHost.WS_PORT, ClassroomHost.WEB_PORT, Files.createTempDirectory("host").toFile());
        // a new process: no event subscribers left from an earlier test's screens (the tests share one class loader),
        // no classroom chosen yet, so joining connects rather than keep a link an earlier test left to this address,
        // and no lock check left pending by an earlier test (its queued run was dropped), registered as the app does
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field rooms = ClassRoomHelper.class.getDeclaredField("mInstance");
        rooms.setAccessible(true);
        rooms.set(null, null);
        Field locks = PhoneLockManager.class.getDeclaredField("mInstance");
        locks.setAccessible(true);
        locks.set(null, null);
        PhoneLockManager.instance().register(RuntimeEnvironment.getApplication());
        // the device: its id (a device always has one; Robolectric's has none), on the classroom's Wi-Fi at 127.0.0.1
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is quoted, as WifiInfo reports names that decode as UTF-8.
        shadowOf(info).setSSID("\"classroom\"");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // With a null name no login file is written, so the app starts logged out.
        if (name != null) {
            writeLoginFile(name);
        }
    }

    /** Host up, logged in as NAME from the login file, classroom joined (the host sees the member). */
    public static ClassroomFixture start() throws Exception {
        ClassroomFixture f = new ClassroomFixture(NAME);
        // launch() must come first, since join() clicks through the main activity's menu.
        f.launch();
        f.join();
        return f;
    }

    public ClassroomHost host() {
        return host;
    }

    /** The student on the homework channel CHANNEL as the host saw it subscribe (after join()). */
    public ClassroomHost.Member member() {
        return member;
    }

    /** The activity shown last. */
    public Activity activity() {
        // Throws when nothing has been launched yet.
        return controllers.get(controllers.size() - 1).get();
    }

    public MainTabActivity mainActivity() {
        return (MainTabActivity) activity();
    }

    /** A view of a main-tab fragment, by the fragment's layout id (as FragmentFactory keys it) and the view's id. */
    public View view(int fragmentLayoutId, int viewId) {
        // Works only for fragments whose view has been created; otherwise getView() is null.
        return FragmentFactory.getFragmentById(fragmentLayoutId).getView().findViewById(viewId);
    }

    /** Launches the manifest's launcher with its MAIN/LAUNCHER intent and follows the screens it opens. */
    public Activity launch() throws Exception {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each screen is built with the intent that started it, and its next start is followed.
        // The chain ends at no start or at a start without a component.
        while (next != null && next.getComponent() != null) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            controllers.add(c);
            next = shadowOf(c.get()).getNextStartedActivity();
        }
        idle();
        return activity();
    }

    /** Joins the classroom on the host by manual IP: more menu, "设置", IP and class id, OK; waits for the member. */
    public ClassroomHost.Member join() throws Exception {
        mainActivity().findViewById(R.id.img_more_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hotalk_menu_listview);
        // The list must be populated so it has item views that the click can find.
        shadowOf(menu).populateItems();
        shadowOf(menu).clickFirstItemContainingText("设置");
        // The dialog that the "设置" click opened.
        Dialog setting = ShadowDialog.getLatestDialog();
        ((EditText) setting.findViewById(R.id.editIp)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.editClass)).setText(CLASS_ID);
        ((EditText) setting.findViewById(R.id.editClassName)).setText(CLASS_NAME);
        setting.findViewById(R.id.btnOk).performClick();
        // On timeout member stays null; join() returns null rather than throwing.
        idle(() -> member(CHANNEL) != null, 5000);
        member = member(CHANNEL);
        // Lets the replies that follow the subscribe arrive before the test goes on.
        idle();
        return member;
    }

    /** The member on a channel, or null. */
    public ClassroomHost.Member member(String channel) {
        for (ClassroomHost.Member m : host.members()) {
            // Only the first member on the channel is returned.
            if (m.channel.equals(channel)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Idles the main looper while background threads work, until done or timeoutMs; returns done. The looper's clock
     * moves with the time that passes, so the app's delayed tasks (heartbeats, connection checks, the command queue's
     * ticks) run as on a device.
     */
    public static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // done is checked before the deadline, so it gets one last check after the deadline
        // passes.
        for (long end = System.currentTimeMillis() + timeoutMs; ; Thread.sleep(20)) {
            long now = System.currentTimeMillis();
            // The looper is moved by the real time passed plus 20 ms. With clock 1000 and now 1050
            // it idles 70 ms; with no time passed it still idles 20 ms.
            ShadowLooper.idleMainLooper(Math.max(0, now - clock) + 20, TimeUnit.MILLISECONDS);
            clock = now;
            if (done.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
        }
    }

    /** As {@link #until}, for this fixture's app. */
    public boolean idle(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        return until(done, timeoutMs);
    }

    /** Idles the main looper for a short while (lets replies in flight arrive). */
    public void idle() throws InterruptedException {
        // Waits about 200 ms of real time; the 1000 ms limit is never reached first.
        long end = System.currentTimeMillis() + 200;
        idle(() -> System.currentTimeMillis() > end, 1000);
    }

    /**
     * The next start of an activity of this class that the app asked for, or null; earlier starts of other screens
     * (such as the lock screen that joining or the lock check starts) are passed over.
     */
    public static Intent started(Class<? extends Activity> cls) {
        // Every start passed over is taken off the queue, so a later call cannot see it again.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Leaves the classroom, closes the screens and stops the host. */
    public void stop() {
        // The host is stopped even if closing the screens throws, since the next fixture needs its
        // ports.
        try {
            if (MeetHandler.instance().isConnected()) {
                MeetHandler.instance().disConnect();
            }
            for (ActivityController<?> c : controllers) {
                EventBus.getDefault().unregister(c.get());
                // Screens that the app already finished are skipped; only live ones go through
                // pause, stop and destroy.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        } finally {
            host.stop();
        }
    }

    /** The login file the desktop writes (/sdcard/iflytek/pubfile/login.json, cylogin.json). */
    public static void writeLoginFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "iflytek/pubfile/login.json");
        file.getParentFile().mkdirs();
        // The name goes into the JSON unescaped, so it must not contain quotes or backslashes.
        String json = "{\"userid\":\"" + name + "\",\"nickname\":\"" + name + "\"}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // cylogin.json holds the cloud login's answer, as ReadJson.parseUserInfo and OpenSDK read it
        String cy = "{\"statusCode\":1,\"userInfo\":{\"id\":\"" + name + "\",\"loginName\":\"" + name + "\",\"userName\":\""
                + name + "\",\"delFlag\":0,\"email\":\"null\",\"mobile\":\"null\"}}";
        Files.write(new File(file.getParentFile(), "cylogin.json").toPath(), cy.getBytes(StandardCharsets.UTF_8));
    }
}
