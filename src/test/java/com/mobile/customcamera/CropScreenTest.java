package com.mobile.customcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.elpmobile.cropimage.CropHelper;
import com.iflytek.elpmobile.cropimage.UserConst;
import com.iflytek.elpmobile.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A 400x300 photo is cropped by dragging the box's lower right corner 100x60 pixels in; the caller gets a 300x240 image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreenTest {

	/** The whiteboard's picture insert (RecorderViewWrap.startPhotoCrop) reads the crop under "uri". */
	@Test
	public void cropperReturnsCroppedImage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CropperActivity.class);
		intent.putExtra(app.getString(R.string.isfirstactivity), true);
		intent.putExtra(app.getString(R.string.ispadding), false);
		intent.putExtra("path", photo("a.jpg"));
		ActivityController<CropperActivity> c = Robolectric.buildActivity(CropperActivity.class, intent).setup();
		CropperActivity a = c.get();
		dragCorner(a.findViewById(R.id.cropper_view));
		a.findViewById(R.id.cropper_sure).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSize(shadowOf(a).getResultIntent().getStringExtra("uri"));
	}

	/** Paused but still visible (a dialog over it, split screen): the crop box still draws its picture. */
	@Test
	public void cropperDrawsWhilePaused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CropperActivity.class);
		intent.putExtra(app.getString(R.string.ispadding), false);
		intent.putExtra("path", photo("c.jpg"));
		ActivityController<CropperActivity> c = Robolectric.buildActivity(CropperActivity.class, intent).setup().pause();
		View v = c.get().findViewById(R.id.cropper_view);
		Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(screen));
		int p = screen.getPixel(v.getWidth() / 2, v.getHeight() / 2);
		assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - 200) < 40 && Math.abs(Color.blue(p) - 40) < 40);
	}

	/** The photo answer's album pick: CropHelper opens the camera screen on the file, which hands the crop back under "uri". */
	@Test
	public void cameraScreenCropsPickedPhoto() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		CropHelper helper = new CropHelper(caller);
		helper.setOutputSize(0, 0);
		helper.startPhotoCrop(Uri.parse(photo("b.jpg")), UserConst.HEAD_SAVE_PHOTO);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		dragCorner(a.findViewById(R.id.cropper_view));
		a.findViewById(R.id.cropper_sure).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSize(shadowOf(a).getResultIntent().getStringExtra("uri"));
	}

	private static String photo(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	/** Draws the view as the screen would, then drags the image's lower right corner 100x60 image pixels up and left. */
	private static void dragCorner(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float s = Math.min(v.getWidth() / 400f, v.getHeight() / 300f);
		float x = (v.getWidth() + 400 * s) / 2, y = (v.getHeight() + 300 * s) / 2;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 1, y - 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 1 - 100 * s, y - 1 - 60 * s, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 1 - 100 * s, y - 1 - 60 * s, 0));
	}

	private static void assertSize(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		assertEquals(300, o.outWidth);
		assertEquals(240, o.outHeight);
	}
}
