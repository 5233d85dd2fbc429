package com.iflytek.AppUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The main tabs check the update server named in /sdcard/config.txt and offer the newer apk. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final byte[] APK = "new apk".getBytes(StandardCharsets.UTF_8);
    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void forcedNewerVersionDownloadsAndInstalls() throws Exception {
        Activity main = startWithUpdate(md5(APK));
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility()); // forced: no cancel
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(fixture.idle(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void badMd5IsNotInstalled() throws Exception {
        Activity main = startWithUpdate("0123456789abcdef0123456789abcdef");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(fixture.idle(() -> "下载更新失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Activity startWithUpdate(String md5) throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        fixture.host().putFile("apk", "app.apk", APK);
        fixture.host().updateJson = "[{\"product\":\"" + RuntimeEnvironment.getApplication().getPackageName()
                + "\",\"pkg\":\"http://127.0.0.1:8022/server/upload/apk/app.apk\",\"ver\":\"9.0\",\"force\":true,\"md5\":\"" + md5 + "\"}]";
        Files.write(new File(Environment.getExternalStorageDirectory(), "config.txt").toPath(),
                "http://127.0.0.1:8022/product/json".getBytes(StandardCharsets.UTF_8));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity main = fixture.launch();
        assertTrue(fixture.idle(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000));
        return main;
    }

    private static String md5(byte[] b) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }
}
