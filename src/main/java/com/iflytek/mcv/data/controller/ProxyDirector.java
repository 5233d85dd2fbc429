/*
 * Holds one process-wide IBaseDirector that hands out shared messaging, whiteboard path buffers,
 * PDU UI handlers, courseware readers and writers, and the media provider. getDirector builds a
 * BaseDirector on first use unless setDirector has already installed another implementation, and
 * later calls return that same object. BaseDirector creates each helper once in its constructor,
 * and its getters return those same instances, so every caller shares their state. Session and
 * sender calls are not handled locally but forwarded to the MsgDirector singleton.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

import com.iflytek.mcv.app.view.data.H5WBPathBuffer;
import com.iflytek.mcv.app.view.media.MediaProvider;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.io.ReaderManager;
import com.iflytek.mcv.data.io.WriterManager;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.SessionManager;

public class ProxyDirector {

    public static class BaseDirector implements IBaseDirector {
        private MsgDirector mMsgDirector = null;
        private PduUIHandler mPduUIHandler = null;

        private WBPathBuffer mPdfWBPathBuffer = null;
        private WBPathBuffer mWBBPathBuffer = null;
        private H5WBPathBuffer mH5WBPathBuffer = null;

        private ReaderManager mReaderManager = null;
        private WriterManager mWriterManager = null;
        private MediaProvider mMediaProvider = null;


        /**
         * Builds every helper eagerly, so no getter of a BaseDirector returns null. The PDF and
         * WBB path buffers are two separate WBPathBuffer objects, so the contents of one are not
         * visible through the other.
         */
        public BaseDirector() {
            this.mMsgDirector = MsgDirector.instance();
            mPdfWBPathBuffer = new WBPathBuffer();
            mWBBPathBuffer = new WBPathBuffer();
            mH5WBPathBuffer = new H5WBPathBuffer();
            mReaderManager = new ReaderManager();
            mWriterManager = new WriterManager();
            mPduUIHandler = new PduUIHandler();
            mMediaProvider = new MediaProvider();
        }

        @Override
        public SessionManager getSessionManager() {
            return this.mMsgDirector.getSessionManager();
        }

        @Override
        public void registerSender(Context cxt, int opcode) {
            this.mMsgDirector.registerSender(cxt, opcode);
        }

        @Override
        public void removeSender(int opcode) {
            this.mMsgDirector.removeSender(opcode);
        }

        @Override
        public PduUIHandler getPduUIHandler() {
            return mPduUIHandler;
        }

        @Override
        public PduUIHandler.DocumentPduHandler getPdfUIHandler() {
            // Delegates to the shared PduUIHandler instead of keeping its own handler, so this
            // result stays consistent with getPduUIHandler.
            return mPduUIHandler.getPdfUIHandler();
        }

        @Override
        public PduUIHandler.DocumentPduHandler getH5UIHandler() {
            return mPduUIHandler.getH5UIHandler();
        }

        @Override
        public WBPathBuffer getPdfWBPathBuffer() {
            return mPdfWBPathBuffer;
        }

        @Override
        public WBPathBuffer getWBBPathBuffer() {
            return mWBBPathBuffer;
        }

        @Override
        public H5WBPathBuffer getH5WBPathBuffer() {
            return mH5WBPathBuffer;
        }

        @Override
        public ReaderManager getReaderManager() {
            return mReaderManager;
        }

        @Override
        public WriterManager getWriterManager() {
            return mWriterManager;
        }

        @Override
        public CoursewareIni readCourseware(String filename) {
            // Reads through the same ReaderManager that getReaderManager returns, so any state it
            // keeps is shared with direct callers.
            return mReaderManager.getIni(filename);
        }

        @Override
        public MediaProvider getMediaProvider() {
            return this.mMediaProvider;
        }
    }

    public interface IBaseDirector {
        public SessionManager getSessionManager();

        public void registerSender(Context cxt, int opcode);

        public void removeSender(int opcode);

        public PduUIHandler getPduUIHandler();

        public PduUIHandler.DocumentPduHandler getPdfUIHandler();

        public PduUIHandler.DocumentPduHandler getH5UIHandler();

        public WBPathBuffer getPdfWBPathBuffer();

        public WBPathBuffer getWBBPathBuffer();

        public H5WBPathBuffer getH5WBPathBuffer();

        public ReaderManager getReaderManager();

        public WriterManager getWriterManager();

        public CoursewareIni readCourseware(String filename);

        public MediaProvider getMediaProvider();
    }

    /**
     * Null until getDirector or setDirector assigns it.
     */
    private static IBaseDirector sBaseDirector = null;

    public static IBaseDirector getDirector() {
        if (sBaseDirector == null) {
            sBaseDirector = new BaseDirector();
        }
        return sBaseDirector;
    }

    /**
     * Replaces the director for all later getDirector calls, while objects already taken from the
     * old one are unaffected. Passing null makes the next getDirector build a fresh BaseDirector.
     */
    public static void setDirector(IBaseDirector director) {
        sBaseDirector = director;
    }

}
