package com.iflytek.online.net;

import static org.junit.Assert.assertEquals;

import com.iflytek.elpmobile.websocket.param.Param;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** A download listener set while a file is coming in leaves the download's details in place. */
@RunWith(RobolectricTestRunner.class)
public class IMSenderTest {

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        ConstDef.WS_CLOSEED = false;
    }

    @Test
    public void settingTheListenerAgainKeepsTheFileInProgress() throws Exception {
        FileDownloader.setUploadFolder(Files.createTempDirectory("upload") + "/");
        ConstDef.WS_CLOSEED = true; // no socket is opened
        IMSender sender = new IMSender(RuntimeEnvironment.getApplication());
        sender.connect(null);
        sender.setOnDownloadLister(listener);
        receive(sender, FileDownloader.CHAT_ON_SUBSEND_MSG, "so", "", "Tom",
                "{\"sortid\":\"uploadFinish\",\"filename\":\"a.txt\",\"md5\":\"abc\",\"recv\":\"true\"}");
        sender.setOnDownloadLister(listener);
        Param p = param(FileDownloader.CHAT_ONDOWNLOAD_MSG, "so", "Tom", "a.txt", "0");
        p.addParam(4, "hello".getBytes());
        p.addParam(5, "fileend");
        p.addParam(6, "0");
        sender.getConnection().mHandler.onBinaryMessage(p);
        assertEquals("abc", listener.finished.getParam("md5"));
    }

    private static void receive(IMSender sender, String method, String... values) {
        sender.getConnection().mHandler.onBinaryMessage(param(method, values));
    }

    private static Param param(String method, String... values) {
        Param p = Param.obtain();
        p.setMethod(method);
        for (String v : values) {
            p.addParam(p.getSize(), v);
        }
        return p;
    }

    private static class Listener implements FileDownloader.IDownloadLister {
        JSonParser finished;

        @Override
        public void downloadNextBlock(String soName, String uid, String id, int offset) {
        }

        @Override
        public void onUploadFinish(Param p, JSonParser parser, String fileName) {
        }

        @Override
        public void onDownloadFinsh(Param p, JSonParser parser, int size, String fileName) {
            finished = parser;
        }
    }
}
