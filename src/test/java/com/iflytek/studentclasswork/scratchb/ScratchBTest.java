package com.iflytek.studentclasswork.scratchb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.SwitchTabEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import classroomhost.ClassroomHost;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ScratchBTest {
	static void idle(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ClassroomHost host = ClassroomHost.start(8021, 8022, Files.createTempDirectory("host").toFile());
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "iflytek/pubfile/login.json");
			file.getParentFile().mkdirs();
			String json = "{\"userid\":\"stu1\",\"nickname\":\"stu1\"}";
			Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
			Files.write(new File(file.getParentFile(), "cylogin.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			idle(500);
			ClassworkInfoHelper.saveClassRoomInfo("ws://127.0.0.1:8021/chat", "c1", "room1");
			EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_connect_service, null));
			idle(1000);
			System.out.println("== members " + host.members().size());
			for (ClassroomHost.Frame f : host.frames()) System.out.println("== frame " + f);
			String q = System.getProperty("scratch.q", "{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"w1\",\"version\":\"1.6\",\"pic_url\":[\"q1.png\"],\"questions\":[{\"qid\":\"q1\",\"qtype\":\"choice\",\"order\":1,\"answer\":\"A\",\"optionscount\":4}]}");
			host.send(q);
			idle(2000);
			System.out.println("== screen " + activity.getClass() + " " + activity.getFragmentManager().getFragments());
			com.iflytek.studentclasswork.StartProgramAccess.print(activity);
		} finally {
			host.stop();
		}
	}
}
