package com.jaldetec.net.fdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldetec.net.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A file with no bytes is received whole at once. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jaldetec.library.sdsp") // its native calls do nothing here
public class FileReceiverTest {

    private String completed;

    @Test
    public void emptyFileCompletesAndIsKept() throws Exception {
        NetManager nm = new NetManager(RuntimeEnvironment.getApplication(), 0, null, "Tom", null,
                null, null, "Tom", "svc");
        FDTManager fdtm = new FDTManager(nm, null);
        File dir = Files.createTempDirectory("fdt").toFile();
        fdtm.setReceiveDirectory(dir.getPath());
        FileReceiver fr = new FileReceiver(fdtm, 1, null, "/sdcard/empty.txt", 0, 1024);
        fr.setFileReceiveListener(new FileReceiveListener() {
            @Override
            public void onDataReceived(float percent) {
            }

            @Override
            public void onError(int error_code) {
                completed = "error " + error_code;
            }

            @Override
            public void onComplete(String path) {
                completed = path;
            }
        });
        Thread.sleep(11 * 1000); // past the data receiver's timeout
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(dir, "empty.txt");
        assertEquals(file.getAbsolutePath(), completed);
        assertTrue(file.exists());
        fdtm.destroy();
        nm.destroy();
    }
}
