package com.iflytek.studentclasswork.ui.handwrite;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A comment page's ink, saved at another page size, shows again when the page is reopened. */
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
}
