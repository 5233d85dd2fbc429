package com.iflytek.real.controller;

import com.iflytek.studentclasswork.ClassroomFixture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Message;

import com.google.gson.JsonParser;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.ImportUtils;
import com.iflytek.real.helper.DownLoadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import classroomhost.ClassroomHost;

/** The courseware list of the teacher's cloud disk comes from the host's web port (the address the config file names); a download that fails is reported, a downloaded zip is imported. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerControllerTest implements DownLoadManagerController.INetMaterialsuccessListener {

    private static final String WEB = "http://127.0.0.1:" + ClassroomHost.WEB_PORT + "/";
    private ClassroomHost host;
    private List<DownloadDoc> docs;
    private boolean empty;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card
        host = ClassroomHost.start(ClassroomHost.WS_PORT, ClassroomHost.WEB_PORT, Files.createTempDirectory("host").toFile());
        File config = new File(MircoGlobalVariables.getUrlConfigPath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), WEB.getBytes(StandardCharsets.UTF_8));
        MircoGlobalVariables.setUserToken("Tom");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cloudListKeepsTheUsersDocumentsOfKnownTypes() throws Exception {
        host.addAccount("Tom", "pw", "Tom", "Tom");
        doc("{Id:'d1',Title:'课件',DocType:'PPTX',Creator:'Tom',Html5Stat:0,Dir_internel:'" + WEB + "d1.zip?cate=1&quesid=d1&title=a'}");
        doc("{Id:'d2',Title:'视频',DocType:'mp4',Creator:'Tom',Dir_internel:'" + WEB + "d2.zip'}");
        doc("{Id:'d3',Title:'网页',DocType:'pdf',Creator:'Tom',Html5Stat:1,Html5Url:'" + WEB + "d3?cate=1&quesid=d3',Dir_internel:'" + WEB + "d3.zip'}");
        doc("{Id:'d4',Title:'别人的',DocType:'pdf',Creator:'Ann',Dir_internel:'" + WEB + "d4.zip'}");
        new DownLoadManagerController(RuntimeEnvironment.getApplication()).setINetMaterialsuccessListener(this);
        assertTrue(ClassroomFixture.until(() -> docs != null, 5000));
        assertEquals(2, docs.size());
        assertEquals("d1", docs.get(0).getDocid());
        assertEquals(ImportedGrid.IMPORTED_TYPE.PDF, docs.get(0).getType());
        assertEquals(WEB + "d1.zip?cate=1&quesid=d1&title=a", docs.get(0).getDownloadurl());
        assertEquals("d3", docs.get(1).getDocid());
        assertEquals("a converted page set is fetched as H5", ImportedGrid.IMPORTED_TYPE.HTML, docs.get(1).getType());
        assertEquals(WEB + "d3?cate=1&quesid=d3", docs.get(1).getDownloadurl());
        assertEquals(1, docs.get(1).getPositionUI());
    }

    @Test
    public void aUserTheCloudDoesNotKnowGetsAnEmptyList() throws Exception {
        new DownLoadManagerController(RuntimeEnvironment.getApplication()).setINetMaterialsuccessListener(this);
        assertTrue(ClassroomFixture.until(() -> empty, 5000));
    }

    @Test
    public void aDownloadThatFailsIsReported() throws Exception {
        final List<Message> got = new ArrayList<Message>();
        DownLoadHelper.getmInstance().addIHandlerSend(getClass(), msg -> got.add(Message.obtain(msg)));
        DownloadDoc doc = new DownloadDoc();
        doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
        doc.setDownloadurl(WEB + "missing.zip?cate=1&quesid=d9&title=missing");
        DownLoadHelper.getmInstance().downloadImport(doc);
        assertTrue(ClassroomFixture.until(() -> !got.isEmpty(), 5000));
        assertEquals(4, got.get(0).what);
        assertEquals(doc, got.get(0).obj);
        DownLoadHelper.getmInstance().removeIHandlerSend(getClass());
    }

    @Test
    public void aDownloadedZipGetsItsPagesNumberedFromOne() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (String name : new String[]{"thumbnail.jpg", "page1.png", "page2.png"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        Message done = imported("pages", zip.toByteArray());
        assertEquals(ImportUtils.MSG_IMPORT_OK, done.what);
        ImportedFileInfo info = (ImportedFileInfo) done.obj;
        assertEquals(2, info.getmPageCount());
        File dir = new File(Utils.getImportedUserPath(info.getmName()));
        assertEquals("page1.png", new String(Files.readAllBytes(new File(dir, "pdf_page_1.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals("page2.png", new String(Files.readAllBytes(new File(dir, "pdf_page_2.jpg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadedZipThatDoesNotUnpackIsReportedAsFailed() throws Exception {
        assertEquals(ImportUtils.MSG_IMPORT_FAIL, imported("broken", "not a zip".getBytes(StandardCharsets.UTF_8)).what);
    }

    /** Downloads the zip that the host serves as name.zip and returns the import's result (MSG_IMPORT_OK or MSG_IMPORT_FAIL). */
    private Message imported(String name, byte[] data) throws Exception {
        host.putWebFile(name + ".zip", data);
        final List<Message> got = new ArrayList<Message>();
        DownLoadHelper.getmInstance().addIHandlerSend(getClass(), msg -> got.add(Message.obtain(msg)));
        DownloadDoc doc = new DownloadDoc();
        doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
        doc.setDownloadurl(WEB + name + ".zip?cate=1&quesid=" + name + "&title=" + name);
        DownLoadHelper.getmInstance().downloadImport(doc);
        assertTrue(ClassroomFixture.until(() -> !got.isEmpty() && got.get(got.size() - 1).what >= ImportUtils.MSG_IMPORT_OK, 5000));
        DownLoadHelper.getmInstance().removeIHandlerSend(getClass());
        return got.get(got.size() - 1);
    }

    private void doc(String json) {
        host.docs.add(new JsonParser().parse(json).getAsJsonObject());
    }

    @Override
    public void getNetMaterialsuccess(List<DownloadDoc> list) {
        docs = list;
    }

    @Override
    public void getNetMaterialFail() {
    }

    @Override
    public void isDatasNull() {
        empty = true;
    }

}
