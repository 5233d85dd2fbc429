/*
 * Holds one process-wide handler for content traffic over a socket channel and supplies a default
 * that does nothing. The IMircoConnHandler interface extends the socket-channel contract with
 * calls for pen, eraser, laser, scale, page, media, document, upload, download, presenter and
 * point handling. getInstance returns the handler installed by setMircoConnHandler, or lazily
 * creates a MircoConnHandlerProxy when none is stored. The proxy ignores almost every call and
 * returns neutral values. The exception is the File[] batch upload, which reports completion at
 * once.
 */
package com.iflytek.mcv.net;

import android.content.Context;
import android.graphics.PointF;

import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.WebsocketControl;

import java.io.File;

public class BaseMircoConnHandler {
    public static final int sendStrokeCount = 100; // 每条笔迹点的数目
    public static final int sendLaserCount = 20;
    public static String SUBCLEAR_OPEN = "open";
    public static String SUBCLEAR_CLOSE = "close";

    /**
     * Separate from the field in BaseMeetConnHandler despite the shared name: each class keeps its
     * own instance.
     */
    private static IMircoConnHandler sMeetHandler = null;

    /**
     * Creates the proxy only when nothing is stored, so the result is never null. A handler
     * installed later replaces it for every following call.
     */
    public static IMircoConnHandler getInstance() {
        if (sMeetHandler == null) {
            sMeetHandler = new MircoConnHandlerProxy();
        }
        return sMeetHandler;
    }

    /**
     * Storing null makes the next getInstance create a new proxy rather than return null.
     */
    public static void setMircoConnHandler(IMircoConnHandler h) {
        sMeetHandler = h;
    }

    /**
     * The sendSubsendCommand declared below has the same signature as the inherited one, so an
     * implementer writes a single method for both.
     */
    public interface IMircoConnHandler extends ISocketChannelHandler {
        //get content
        void sendPenContent(String content_id, int pageindex,
                            int step, int color, int strokeW, int w, int h,int page,boolean isLast);

        void sendEraserContent(String content_id, int pageindex, int step, int color,
                               int strokeW, int w, int h,int page,boolean isLast);

        void sendLaserContent(String content_id, int pageindex,
                              int step, String data, int action, int page);

        void sendHandscaleContent(String type, int pageIndex, int step,
                                  float scale, float centerX, float centerY, int w, int h, boolean isSingleMouse);

        void sendPrevOrNextPageContent(int action, String type, int pageCount,
                                       int step, String content_id);

        void sendInsertWhiteboardContent(String content_id, int step, int pageindex, int w, int h);

        void sendMediaContent(String content_id, int pageindex, int step,
                              int type);

        void sendInsertPageContent(String content_id, int step, int pageIndex,
                                   String userId, String filetype, String filename);

        void sendOpenContent(String type,String mid, String mfilename,
                             String userId, int count);

        void sendPptContent(String type, ImportedFileInfo fileinfo, String docid, String userId, int paintw, int paintH);

        void sendPlayContent(String type, int position, String fileName, String player);

        void sendPauseContent(String type, int position, String fileName, String player);

        void sendCloseContent(String type, String fileName, String player);

        void sendPenclearContent(String type, int pageIndex, int step);

        void sendPenshowContent(String type, int pageIndex, int step, int state);

        void sendSubsendCommand(String action, String data,boolean issend, String toClsId);

        void sendUploadStart(String docid, int pageIndex,String memid);

        void sendDownload(String classid, String userid, String docid, int offset);

        /**
         * Two overloads must both be supplied. This one takes an array of files; the next takes a
         * single file given by an md5 name and a file name.
         */
        void sendBatchUpload(Context context,File[] filepaths, String userid,
                             BatchUpload.BatchUploadCallBack callbak);

        void sendBatchUpload(Context context, String md5filename,
                             String filename, String userid, BatchUpload.BatchUploadCallBack callbak);

        void sendCurrentPresenterCommand(String bossname, String newbossname);

        void sendSwitchtab(String bossname, String toClsId,boolean isTab);

        void sendUploadFinish(String filepath, String title, String docid,
                              String usage, String source_type, String cliend_type, String mem_id, boolean background, String channelId);

        /**
         * May return null, as the proxy does, so callers must check the result before using it.
         */
        DownloadFileListener getDownloadSink();

        void sendSizeContent(String content_id, int pageindex, int step);

        void sendClearPageDatasCommand(String classId);

        void reset();

        void setContentSize(int w, int h);

        /**
         * In the proxy this stays 0 whatever addPointFs receives, because the proxy keeps no
         * points.
         */
        int getPointFsNum();

        void clearPointFs(boolean isGetData);

        void addPointFs(int mMode, PointF fs);

        void setDropPdu(boolean isDrop);

        void sendPlayCastContent(String content_id, String stream_name, String cover_url);
    }

    /**
     * Used until setMircoConnHandler installs another handler. It reports S_NONE, not alive and
     * empty ids, returns 0 or null from the queries, and ignores sends, except for the File[]
     * sendBatchUpload.
     */
    public static class MircoConnHandlerProxy implements IMircoConnHandler {
        @Override
        public void setConnectionState(WebsocketHelper.Connection_State value) {
            // do nothing
        }

        @Override
        public WebsocketHelper.Connection_State getConnectionState() {
            // Returning S_NONE rather than a connected state means callers see this handler as
            // never connected.
            return WebsocketHelper.Connection_State.S_NONE;
        }

        @Override
        public void disConnect() {
            // do nothing
        }

        @Override
        public void connect(WebsocketControl.ISubcribeCallBack callback) {
            // do nothing
        }

        @Override
        public void sendSubClear(String subClear, String action) {
            // do nothing
        }

        @Override
        public boolean isAlive() {
            // do nothing
            return false;
        }

        @Override
        public String getUId() {
            // do nothing
            return "";
        }

        @Override
        public String getClsId() {
            // do nothing
            return "";
        }

        @Override
        public void sendSubsendCommand(String action, String data,boolean issend, String toClsId) {
            // do nothing
        }

        @Override
        public void sendPenContent(String content_id, int pageindex, int step, int color, int strokeW, int w, int h,int pageKey, boolean isLast) {
            // do nothing

        }

        @Override
        public void sendEraserContent(String content_id, int pageindex, int step, int color, int strokeW,
                                      int paintw, int paintH,int pageKey, boolean isLast) {
            // do nothing

        }

        /**
         * Arguments bind by position: the parameter named strokeW receives the interface's action,
         * and the one named isShow receives its page.
         */
        @Override
        public void sendLaserContent(String content_id, int pageindex, int step, String status,
                                     int strokeW, int isShow) {
            // do nothing

        }

        /**
         * By position, the parameter named x receives the interface's scale, y receives centerX,
         * and scale receives centerY.
         */
        @Override
        public void sendHandscaleContent(String type, int pageIndex, int step, float x, float y, float scale,
                                         int paintw, int paintH, boolean isStroke) {

            // do nothing

        }

        /**
         * Names differ from the interface. By position, currentIndex gets the action code, action
         * the type, currentAninmtion the page count, isInitPpt the step and mid the content id.
         */
        @Override
        public void sendPrevOrNextPageContent(int currentIndex, String action, int currentAninmtion, int isInitPpt, String mid) {
            // do nothing

        }

        @Override
        public void sendInsertWhiteboardContent(String name, int currentAninmtion, int currentIndex, int paintw, int paintH) {
            // do nothing

        }

        @Override
        public void sendMediaContent(String name, int currentIndex, int currentAninmtion, int isInsertMedia) {
            // do nothing

        }

        @Override
        public void sendInsertPageContent(String name, int currentAninmtion, int currentIndex, String filepath, String userid, String docid) {
            // do nothing

        }

        @Override
        public void sendOpenContent(String type,String mid, String mfilename, String filetype, int currentAninmtion) {
            // do nothing

        }

        /**
         * By position, filetype receives the document id, imgName the user id, and the last two
         * parameters the paint width and height.
         */
        @Override
        public void sendPptContent(String type, ImportedFileInfo localFile, String filetype, String imgName, int currentIndex, int currentAninmtion) {
            // do nothing

        }

        @Override
        public void sendPlayContent(String type, int position, String fileName, String player) {

        }

        @Override
        public void sendPauseContent(String type, int position, String fileName, String player) {

        }

        @Override
        public void sendCloseContent(String type, String fileName, String player) {

        }

        @Override
        public void sendPenclearContent(String type, int pageIndex, int step) {

        }

        @Override
        public void sendPenshowContent(String type, int pageIndex, int step, int state) {

        }

        @Override
        public void sendUploadStart(String docid, int pageIndex, String memid) {
            // do nothing

        }

        /**
         * Returns null, so code reaching the download sink through this handler gets nothing and
         * must not dereference it.
         */
        @Override
        public DownloadFileListener getDownloadSink() {
            // do nothing
            return null;
        }

        @Override
        public void sendDownload(String classid, String userid, String docid, int offset) {
            // do nothing

        }

        /**
         * The only proxy method with an effect. It calls onAllFinish at once with 0,
         * "upload_finish" and null, without reading the files, so a caller waiting for that
         * callback still gets it. A null callback is skipped.
         */
        @Override
        public void sendBatchUpload(Context context, File[] filepaths, String userid, BatchUpload.BatchUploadCallBack callbak) {
            if (callbak != null) {
                callbak.onAllFinish(0, "upload_finish", null);
            }
        }

        /**
         * Unlike the array overload, this one never calls the callback, so a caller waiting on it
         * gets no answer from the proxy.
         */
        @Override
        public void sendBatchUpload(Context context, String md5filename,
                                    String filename, String userid, BatchUpload.BatchUploadCallBack callbak) {
            // do nothing

        }

        @Override
        public void sendCurrentPresenterCommand(String bossname, String newbossname) {
            // do nothing

        }

        @Override
        public void sendSwitchtab(String bossname, String toClsId, boolean isTab) {
            // do nothing

        }

        @Override
        public void sendUploadFinish(String filepath, String title, String docid,
                                     String usage, String source_type, String cliend_type, String mem_id, boolean background, String channelId) {
            // do nothing
        }

        @Override
        public void sendSizeContent(String name, int currentIndex, int currentAninmtion) {
            // do nothing

        }

        /**
         * The interface names this argument classId; calling it pageIndex here does not change
         * what is passed.
         */
        @Override
        public void sendClearPageDatasCommand(String pageIndex) {

        }

        @Override
        public void reset() {

        }

        @Override
        public void setContentSize(int w, int h) {

        }

        /**
         * Always 0, since addPointFs stores nothing in the proxy.
         */
        @Override
        public int getPointFsNum() {
            return 0;
        }

        @Override
        public void clearPointFs(boolean b) {

        }

        @Override
        public void addPointFs(int mMode, PointF fs) {

        }

        @Override
        public void setDropPdu(boolean isDrop) {

        }

        @Override
        public void sendPlayCastContent(String content_id, String stream_name, String cover_url) {

        }

    }
}
