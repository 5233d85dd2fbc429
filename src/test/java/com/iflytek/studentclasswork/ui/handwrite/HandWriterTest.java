package com.iflytek.studentclasswork.ui.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/** A comment page's ink: shown again when the page is reopened, and erased where the eraser goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWriterTest {

    @Test
    public void savedInkOfOtherSizeIsShown() throws Exception {
        HandWriter writer = new HandWriter(RuntimeEnvironment.getApplication());
        writer.setScreenSize(200, 100);
        writer.setBufferId("p1");
        Bitmap saved = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        File file = new File(writer.getRecordPath() + "p1.thumb");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertTrue(ClassroomFixture.until(() -> {
            writer.draw(new Canvas(screen));
            return Color.red(screen.getPixel(10, 10)) > 200;
        }, 3000));
    }

    @Test
    public void rectangleEraserClearsTheInkInsideIt() {
        HandWriter writer = new HandWriter(RuntimeEnvironment.getApplication());
        writer.setScreenSize(200, 100);
        writer.setBufferId("p2");
        Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        writer.draw(new Canvas(screen));
        Bitmap ink = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.RED);
        writer.paintBitmap(ink);

        HandWriteConstants.CURRENT_MODE = Paintable.Mode.CLEAN;
        HandWriteConstants.CURRENT_ERASER_TYPE = HandWriteConstants.ERASER_TYPE_SELECT;
        try {
            writer.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            writer.handleTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
            writer.handleTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 50, 0));
        } finally {
            HandWriteConstants.CURRENT_MODE = null;
            HandWriteConstants.CURRENT_ERASER_TYPE = HandWriteConstants.ERASER_TYPE_CLEAN;
        }

        screen.eraseColor(Color.TRANSPARENT);
        writer.draw(new Canvas(screen));
        assertEquals(0, Color.alpha(screen.getPixel(50, 30)));
        assertEquals(Color.RED, screen.getPixel(150, 80));
    }

    @Test
    public void inkShowsAgainWhenRedrawnBeforeItsFirstSaveIsWritten() throws Exception {
        HandWriter writer = new HandWriter(RuntimeEnvironment.getApplication());
        writer.setScreenSize(200, 100);
        writer.setBufferId("p3");
        writer.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        Bitmap ink = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.RED);
        writer.paintBitmap(ink);
        writer.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        writer.handleTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));

        CountDownLatch writing = new CountDownLatch(1);
        HandWriter.singleThreadExecutor.execute(() -> {
            try {
                writing.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        writer.saveAll();
        writer.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        writing.countDown();

        assertTrue(ClassroomFixture.until(() -> {
            Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            writer.draw(new Canvas(screen));
            return Color.red(screen.getPixel(150, 80)) > 200;
        }, 3000));
    }
}
