package com.iflytek.mcv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iflytek.mcv.app.BasePlayerActivity;
import com.iflytek.mcv.player.loader.AirPlayLoader;
import com.iflytek.mcv.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Network playback whose audio cannot be had stops loading and closes the player screen. */
@RunWith(RobolectricTestRunner.class)
public class AirPlaybackTest {

    public static class Host extends BasePlayerActivity {
        LoadingView loading;

        @Override
        public LoadingView getLoadingView() {
            return loading;
        }
    }

    @Test
    public void h5PlaybackWithoutItsAudioClosesTheScreen() {
        Host host = startLoading();
        new H5AirPlayback(host, null, new Handler(Looper.getMainLooper()), "", "").initPlayer();
        assertClosed(host);
    }

    @Test
    public void pdfPlaybackWithoutItsAudioClosesTheScreen() {
        Host host = startLoading();
        new PdfAirPlayback(host, null, new Handler(Looper.getMainLooper()), "").initPlayer();
        assertClosed(host);
    }

    private static Host startLoading() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.loading = new LoadingView(host);
        host.loading.startLoadingView();
        AirPlayLoader.iniUrl = host.getCacheDir() + "/video.ini";
        return host;
    }

    private static void assertClosed(Host host) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, host.loading.getVisibility());
        assertTrue(host.isFinishing());
    }
}
