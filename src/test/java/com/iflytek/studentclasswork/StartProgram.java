package com.iflytek.studentclasswork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import classroomhost.ClassroomHost;

/**
 * The program's start, run by the README's start command (the normal test run leaves it out): starts the classroom
 * host stand-in on 127.0.0.1, launches the manifest's MAIN/LAUNCHER Activity with the manifest's Application as
 * Android would, follows the screens it opens, prints the texts on the screen and writes target/screen.png.
 * With -Dstart.login=NAME it first writes the login file that the launcher reads, so it goes on to the main tabs,
 * then enters the host's IP and class in Settings as the student would, so the main tabs join the classroom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartProgram {

	@Test
	public void start() throws Exception {
		// An empty property means no login file, so the launcher stays on the login screen and
		// joining is skipped.
		String name = System.getProperty("start.login", "");
		ClassroomFixture fixture = new ClassroomFixture(name.isEmpty() ? null : name);
		try {
			Activity activity = fixture.launch();
			if (!name.isEmpty()) {
				// the student's part: Settings, the host's IP and class, OK (as typed on the device)
				fixture.join();
			}
			// Runs pending work so that the texts, the host's members and the started-activity
			// queue show the state after launch or joining.
			fixture.idle();
			System.out.println("== Screen: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			System.out.println("== Host members: " + fixture.host().members().size());
			for (ClassroomHost.Member m : fixture.host().members()) {
				System.out.println("   " + m.channel + " " + m.role + " " + m.name);
			}
			// peek leaves the intent queued; only the name of the next screen is printed, and it
			// is not launched.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("== Then opens: " + next.getComponent().getClassName());
			}
			writeScreen(root, new File(System.getProperty("start.screen", "target/screen.png")));
		} finally {
			fixture.stop();
		}
	}

	static void printTexts(View view) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint; String.valueOf turns a missing hint into "null",
			// which the next check drops.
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
		// Math.max(1, ...) because createBitmap rejects a zero width or height, which a view that
		// was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screen written to " + file);
	}
}
