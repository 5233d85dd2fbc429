package com.iflytek.mcv.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.VideoView;

import com.calnolix.apps.iemaker.R;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.app.ImportedH5GridDetail;
import com.iflytek.mcv.app.view.data.MaterialLoader;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.widget.ImportDialog;
import com.iflytek.real.helper.DownLoadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A courseware folder copied into the imported folder is taken into the database from its .mcv index and listed for its owner. */
@RunWith(RobolectricTestRunner.class)
public class ImportedCoursewareTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setUid("Tom");
        user.setUserType(UserInfo.STUDENT);
        MircoGlobalVariables.setCurrentUser(user);
        MircoGlobalVariables.setUserToken("Tom");
        McvDaoManager.destroyDao();
    }

    @After
    public void tearDown() {
        Utils.deleteDirectory(Utils.getImportedUserPath(""));
    }

    @Test
    public void importedFolderIsListedFromItsIndex() throws Exception {
        folder("lesson", "Tom", "d1");
        folder("other", "Ann", "d2");
        UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));

        MaterialLoader loader = new MaterialLoader(0, activity);
        loader.load(activity, new GridView(activity));
        assertEquals("only the owner's courseware is listed", 1, loader.getImportedFileInfos().size());
        assertEquals("lesson", loader.getImportedFileInfos().get(0).getmName());
        List<ImportedFileInfo> files = DownLoadHelper.getImportedFileList();
        assertEquals(1, files.size());
        assertEquals("the index keeps the cloud document id", "d1", files.get(0).getmQuesid());
        assertEquals(3, files.get(0).getmPageCount());

        loader.search("son");
        assertEquals("a courseware is found by the end of its name", 1, loader.getImportedFileInfos().size());
    }

    @Test
    public void aCoursewareWhoseFolderIsGoneIsDropped() throws Exception {
        File lesson = folder("lesson", "Tom", "d1");
        UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));
        Utils.deleteDirectory(lesson.getPath());

        assertNull("a folder without its index is no courseware", ImportedFileManager.parseImportedFile(lesson.getPath(), false, null));
        assertTrue(DownLoadHelper.getImportedFileList().isEmpty());
        assertNull("and its record is deleted", McvDaoManager.getMcvDao().queryRecordByKey("ImportedFiles", "lesson"));
    }

    @Test
    public void deletingBesideTheImportTileDeletesTheTappedCourseware() throws Exception {
        folder("lesson", "Tom", "d1");
        folder("other", "Tom", "d2");
        UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));

        MaterialLoader loader = new MaterialLoader(0, activity);
        loader.setImportFile(true);
        loader.load(activity, new GridView(activity));
        String tapped = loader.getImportedFileInfos().get(0).getmName();
        String kept = loader.getImportedFileInfos().get(1).getmName();
        loader.setDelete(true);
        loader.onItemClick(null, null, 1, 1); // the first courseware, after the import tile
        assertFalse(new File(Utils.getImportedUserPath(tapped)).exists());
        assertTrue(new File(Utils.getImportedUserPath(kept)).exists());
        assertEquals(1, loader.getImportedFileInfos().size());
        assertEquals(kept, loader.getImportedFileInfos().get(0).getmName());
    }

    @Test
    public void imagesCombinedIntoAPdfAreListedOnTheUiThread() throws Exception {
        ImportedGrid grid = Robolectric.buildActivity(ImportedGrid.class).setup().get();
        List<ImportedFileInfo> shown = grid.getMaterialLoader().getImportedFileInfos();
        ImportedFileInfo info = new ImportedFileInfo("导入1", 0, 2, 1L, 0, null);
        ImportDialog.OnInsertPDFListener listener = ReflectionHelpers.getField(grid, "mInserPdfFinishListerner");
        Thread worker = new Thread(() -> listener.onInsertFinished(info)); // as the combining thread calls it
        worker.start();
        worker.join();
        assertFalse("the grid's list is not changed off the UI thread", shown.contains(info));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.contains(info));
    }

    @Test
    public void coursewareVideoAskingForFullScreenIsShown() throws Exception {
        folder("lesson_h", "Tom", "d1");
        MircoDirector.getDirector().setContext(activity, new Handler(Looper.getMainLooper())); // opening it uploads to the class
        ImportedH5GridDetail detail = Robolectric.buildActivity(ImportedH5GridDetail.class,
                new Intent().putExtra("load_file_name", "lesson_h")).setup().get();
        WebView page = detail.findViewById(R.id.import_detail_webview);
        for (int i = 0; i < 250 && shadowOf(page).getWebChromeClient() == null; i++) {
            Thread.sleep(20); // the courseware is copied off the UI thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        FrameLayout frame = new FrameLayout(detail);
        VideoView video = new VideoView(detail);
        video.setFocusable(true);
        frame.addView(video);
        video.requestFocus();
        shadowOf(page).getWebChromeClient().onShowCustomView(frame, null);
        assertTrue("the video plays on the screen", video.isShown());
        shadowOf(page).getWebChromeClient().onHideCustomView();
        assertNull("and leaves it when the page hides it", video.getParent());
    }

    /** An imported PDF courseware folder: its first page and the .mcv index written by the project's own writer. */
    private File folder(String name, String token, String docId) throws Exception {
        File dir = new File(Utils.getImportedUserPath(name));
        dir.mkdirs();
        new File(dir, "pdf_page_1.jpg").createNewFile();
        ImportedFileInfo info = new ImportedFileInfo();
        info.setmName(name);
        info.setmRawName(name);
        info.setmPageCount(3);
        info.setmQuesid(docId);
        assertTrue(ImportedFileManager.makeFodderIndexFile(activity, dir.getPath(), info, token));
        return dir;
    }
}
