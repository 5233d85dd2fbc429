package com.iflytek.real.photoselector.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The album screen from which pictures are taken in as material. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

    @Test
    public void closingTheAlbumStopsListeningForReloads() {
        ActivityController<PhotoSelectorActivity> album = Robolectric.buildActivity(PhotoSelectorActivity.class).setup();
        assertTrue("listens while open", listening());
        album.pause().stop().destroy();
        assertFalse("stops listening once closed", listening());
    }

    private static boolean listening() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(PhotoSelectorView.ACTION_REFRESH_ALBUM)) {
                return true;
            }
        }
        return false;
    }
}
