package com.iflytek.mcv.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.ImportedLoader;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A PDF file is imported as courseware: one JPEG per page, sized from the file's page boxes (the xpdf stand-in draws blank pages). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFImportTest {

    /** Two pages: the first takes its A4-like box from the page tree, the second is landscape. */
    static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] >> endobj\n"
            + "trailer << /Root 1 0 R /Size 5 >>\n%%EOF\n";

    @Test
    public void pdfPagesAreImported() throws Exception {
        ImportedFileInfo info = importFile("lesson.pdf", PDF);
        assertNotNull(info);
        assertEquals(2, info.getmPageCount());
        File folder = new File(Utils.getImportedUserPath(info.getmName()));
        BitmapFactory.Options portrait = bounds(new File(folder, "pdf_page_1.jpg"));
        BitmapFactory.Options landscape = bounds(new File(folder, "pdf_page_2.jpg"));
        assertEquals(portrait.outWidth, landscape.outWidth);
        assertEquals(792.0 / 612, (double) portrait.outHeight / portrait.outWidth, 0.01);
        assertEquals(612.0 / 792, (double) landscape.outHeight / landscape.outWidth, 0.01);
        assertTrue(new File(folder, "thumbnail.jpg").isFile());
    }

    @Test
    public void aFileThatIsNotAPdfIsNotImported() throws Exception {
        assertNull(importFile("notes.pdf", "not a pdf"));
    }

    @Test
    public void theLoaderThreadEndsAfterTheImport() throws Exception {
        assertNotNull(importFile("lesson.pdf", PDF));
        for (long end = System.currentTimeMillis() + 5000; loaderRuns() && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        assertFalse("the PDF loader thread still runs", loaderRuns());
    }

    @Test
    public void aDocumentSwitchedToIsNotTakenAsCompleteFromThePreviousOnesPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImportedLoader loader = new ImportedLoader();
        open(loader, activity, "first", 3, 2);
        File second = open(loader, activity, "second", 2, 1);
        assertFalse("one page of two is no complete document", new File(second, ".mcv").exists());
    }

    /** Switches the loader to a downloaded document with only its first pages here, and shows its first page. */
    private static File open(ImportedLoader loader, Activity activity, String name, int pages, int here) throws Exception {
        File dir = new File(Utils.getImportedUserPath(name));
        dir.mkdirs();
        for (int i = 1; i <= here; i++) {
            new File(dir, "pdf_page_" + i + ".jpg").createNewFile();
        }
        ImportedFileInfo info = new ImportedFileInfo(name, 0, pages, 1L, 0, null);
        loader.changeImportedFile(new Bundle(), info);
        loader.setHttpDownload(true);
        loader.startDownloadPdf(activity, info, new PageInfo(1, PageInfo.PAGE_TYPE.PDF_IMAGE, new File(dir, "pdf_page_1.jpg").getPath(), 0, 0), null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ImportedLoader.class.getName())) {
                t.join(5000); // the missing pages are fetched (here in vain) on the loader's own thread
            }
        }
        return dir;
    }

    private static boolean loaderRuns() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof PdfAsyncLoader && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static ImportedFileInfo importFile(String name, String content) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(activity.getCacheDir(), name);
        Files.write(pdf.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        final Message[] done = new Message[1];
        PDFImport.PDFImportRun(activity, pdf.getPath(), null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        });
        for (long end = System.currentTimeMillis() + 5000; done[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the import reports back", done[0]);
        return (ImportedFileInfo) done[0].obj;
    }

    private static BitmapFactory.Options bounds(File jpg) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        byte[] b = Files.readAllBytes(jpg.toPath());
        BitmapFactory.decodeByteArray(b, 0, b.length, o);
        assertTrue(jpg + " written", o.outWidth > 0);
        return o;
    }
}
