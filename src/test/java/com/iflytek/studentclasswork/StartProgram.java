package com.iflytek.studentclasswork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import classroomhost.ClassroomHost;

/**
 * The program's start, run by the README's start command (the normal test run leaves it out): starts the classroom
 * host stand-in on 127.0.0.1, launches the manifest's MAIN/LAUNCHER Activity with the manifest's Application as
 * Android would, follows the screens it opens, prints the texts on the screen and writes target/screen.png.
 * With -Dstart.login=NAME it first writes the login file that the launcher reads, so it goes on to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartProgram {

	@Test
	public void start() throws Exception {
		ClassroomHost host = ClassroomHost.start(8021, 8022, Files.createTempDirectory("host").toFile());
		try {
			String name = System.getProperty("start.login", "");
			if (!name.isEmpty()) {
				writeLoginFile(name);
			}
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			System.out.println("== Screen: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			System.out.println("== Host members: " + host.members().size());
			writeScreen(root, new File(System.getProperty("start.screen", "target/screen.png")));
		} finally {
			host.stop();
		}
	}

	static void writeLoginFile(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "iflytek/pubfile/login.json");
		file.getParentFile().mkdirs();
		String json = "{\"userid\":\"" + name + "\",\"nickname\":\"" + name + "\"}";
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(file.getParentFile(), "cylogin.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			if (!shown.equals("null") && !shown.trim().isEmpty()) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void writeScreen(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screen written to " + file);
	}
}
