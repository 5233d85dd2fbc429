package com.iflytek.mcv.app.view.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.utility.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A course page asks for local files through http://localhost addresses. */
@RunWith(RobolectricTestRunner.class)
public class H5TouchViewTest {

    @After
    public void tearDown() {
        Utils.deleteDirectory(Utils.APP_FOLDER + "Temp/Animation/");
    }

    @Test
    public void pageGetsCourseFilesButNotThoseOutsideTheCourseFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5TouchView view = new H5TouchView(activity, PageInfo.COMMAND_TYPE.h5);
        view.loadUrl(1.0f, "file://" + Utils.APP_FOLDER + "Temp/Animation/html/index.html", null);
        WebView web = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        File picture = file(new File(Utils.APP_FOLDER + "Temp/Animation/html/img/a.png"));
        File secret = file(new File(activity.getFilesDir(), "secret.txt"));
        assertNotNull(client.shouldInterceptRequest(web, H5TouchView.LOCAL_FILE_FLAG + picture.getPath()));
        assertNull(client.shouldInterceptRequest(web, H5TouchView.LOCAL_FILE_FLAG + secret.getPath()));
    }

    @Test
    public void videoAskingForFullScreenIsShownUntilThePageHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5TouchView view = new H5TouchView(activity, PageInfo.COMMAND_TYPE.h5);
        view.loadUrl(1.0f, "file://" + Utils.APP_FOLDER + "Temp/Animation/html/index.html", null);
        WebView web = (WebView) view.getChildAt(0);
        FrameLayout frame = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        video.setFocusable(true);
        frame.addView(video);
        video.requestFocus();
        shadowOf(web).getWebChromeClient().onShowCustomView(frame, null);
        assertTrue(video.isShown());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
    }

    private static File file(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        return f;
    }
}
