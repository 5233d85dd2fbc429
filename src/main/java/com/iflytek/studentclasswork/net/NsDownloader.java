/*
 * Downloads images by id over the homework websocket sender and shows them in ImageViews through
 * the image loader. The lazily created singleton registers itself as the sender's download
 * listener. displayImage shows a finished file from its local path, or requests block 0 once per
 * id and remembers the view to fill. downloadNextBlock forwards requests for later blocks.
 * onDownloadFinsh records the path and fills the waiting view. The two maps are plain HashMaps
 * with no locking.
 */
package com.iflytek.studentclasswork.net;

import android.text.TextUtils;
import android.widget.ImageView;

import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.online.net.FileDownloader;
import com.iflytek.online.net.JSonParser;
import com.iflytek.online.net.MeetSender;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;

/**
 * 下载器
 */
public class NsDownloader implements FileDownloader.IDownloadLister {

    /**
     * Download states; displayImage treats only DOWNLOAD_FINSH as available locally.
     */
    public static final int INIT = 0;
    public static final int UPLOAD_FINISH = 1;
    public static final int DOWNLOAD_FINSH = 2;
    protected static final String TAG = "NsDownloader";

    private MeetSender mSender;
    /**
     * Id to download record; entries stay after display, so later requests for the same id load
     * from the local file.
     */
    private HashMap<String, DownloadInfo> mMap;
    private static NsDownloader mInstance;

    /**
     * 图片ID与ImageView映射表
     */
    private HashMap<String, ImageViewAware> mWaitingDownloadMap;


    public interface IDownloadListener {
        public void loadSuccess(String filePath);

        public void loadFail(String id, String filePath);
    }

    public static class DownloadInfo {
        public String id;
        public String filePath;
        public int state = 0;

        public DownloadInfo(String id, String filePath, int state) {
            this.id = id;
            this.filePath = filePath;
            this.state = state;
        }
    }


    public NsDownloader(MeetSender sender) {
        mSender = sender;
        mMap = new HashMap<>();
        mSender.setOnDownloadLister(this);

    }

    /**
     * Not synchronized, and binds to whatever sender MeetHandler.getSender() returns on first use.
     */
    public static NsDownloader instance() {
        if (mInstance == null) {
            mInstance = new NsDownloader(MeetHandler.getSender());
        }

        return mInstance;
    }


    protected void handleUploadFinish(String id, String filePath) {
    }

    /**
     * Reuses the record for the id or creates one, then overwrites all its fields.
     */
    private void setDownloadInfo(int state, String id, String filePath) {
        DownloadInfo si = mMap.get(id);
        if (si == null) {
            si = new DownloadInfo(id, filePath, state);
        }

        si.id = id;
        si.filePath = filePath;
        si.state = state;

        mMap.put(id, si);
    }

    /**
     * When the id is already waiting, no second request is sent but the view is replaced. Only the
     * most recent ImageView for an id receives the image when the download finishes.
     */
    public void displayImage(String id, ImageView img, String userid) {
        DownloadInfo si = mMap.get(id);
        if (si != null && si.state == DOWNLOAD_FINSH) {
            ImageLoader.getInstance().displayImage("file:///" + si.filePath, img, Config.QUETION_IMAGE_OPTIONS);
            L.d("NsDownloader", "load sdcard image id=%s, filePath=%s", id, si.filePath);
        } else {

            if (mWaitingDownloadMap == null) {
                mWaitingDownloadMap = new HashMap<>();
            }

            if(mWaitingDownloadMap.get(id) == null) {
                mSender.sendDownload(mSender.WS_ID, userid, id, 0);
                L.d(TAG, "start download image id=%s, ws_id=%s", id, mSender.WS_ID);
            }

            mWaitingDownloadMap.put(id, new ImageViewAware(img));
        }

    }

    @Override
    public void onDownloadFinsh(Param pdu, JSonParser parser, int bIsError, String filePath) {
        // The image id is read from position 2 of the finished PDU. An empty id is only logged,
        // and nothing is recorded.
        String id = pdu.getString(2);

        L.i(TAG, String.format("onDownloadFinsh id=%s filepath=%s", id + "", filePath + ""));

        if(TextUtils.isEmpty(id)) {
            L.e(TAG, "download fail id is null");
        } else {

            setDownloadInfo(DOWNLOAD_FINSH, id, filePath);

            if(mWaitingDownloadMap.get(id) != null) {
                ImageLoader.getInstance().displayImage("file:///" + filePath, mWaitingDownloadMap.get(id), Config.QUETION_IMAGE_OPTIONS);
                // The waiting entry is removed after display, while the DOWNLOAD_FINSH record
                // remains for later cache hits.
                mWaitingDownloadMap.remove(id);
                L.d(TAG, "down finish display image id=%s", id);
            }
        }

    }

    @Override
    public void onUploadFinish(Param pdu, JSonParser parser, String filePath) {

        String id = pdu.getString(2);
        L.i(TAG, String.format("onUploadFinish id=%s filepath=%s", id + "", filePath + ""));
    }

    @Override
    public void downloadNextBlock(String ws_id, String userid, String id, int block) {
        mSender.sendDownload(ws_id, userid, id, block);
    }
}
