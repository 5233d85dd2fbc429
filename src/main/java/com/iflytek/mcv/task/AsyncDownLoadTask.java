/*
 * Downloads a list of URLs one after another through a single DownloadRequest and reports each
 * stage to a Handler with the FILE_* codes. startDownLoad resets the shared DataInfo and starts at
 * index 0. Each onSuccess records url to local path in DataInfo's map and moves on through
 * httpNextDL, which posts FILE_DL_FIN once the last index is done. Progress from 0 to 100 is
 * forwarded as FILE_DL_PRO and failures as FILE_DL_FAI; after a failure nothing moves on until
 * downLoadSingle retries the current file or skips to the next. Most messages carry the same live
 * DataInfo object, which later callbacks keep changing.
 */
package com.iflytek.mcv.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.asynhttp.DownloadRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步下载封装
 *
 */

public class AsyncDownLoadTask implements DownloadRequest.IDownloadCallback {

    //文件路径为空
    public final static int FILE_PATH_NULL = 256;
    //文件下载中
    public final static int FILE_DL_ING = FILE_PATH_NULL + 1;
    //文件下载失败
    public final static int FILE_DL_FAI = FILE_DL_ING + 1;
    //文件下载完毕
    public final static int FILE_DL_FIN = FILE_DL_FAI + 1;
    //文件下载进度
    public final static int FILE_DL_PRO = FILE_DL_FIN + 1;
    // 文件异常下载
    public final static int FILE_DL_UNUSUAL = FILE_DL_PRO + 1;

    /**
     * Held weakly so this task does not keep the Context reachable; it is read only when the
     * DownloadRequest is first built, and if the Context has been collected by then, get() yields
     * null and that is what gets passed on.
     */
    private WeakReference<Context> mContextWf = null;
    // 通知handler
    private Handler myHandler = null;
    //下载地址
    private List<String> mUrlList = null;
    //数据信息
    private DataInfo mDataInfo = null;
    //异步下载
    private DownloadRequest mDownLoad = null;

    // 下载文件的根目录
    private String mDesRootPath = null;
    // 是否使用较短路径名称
    private boolean mIsSmallName = false;
    // 是否取消下载
    private boolean mIsCancel = false;

    /**
     * 数据信息
     *
     */
    public class DataInfo {
        //总共个数
        private int mTotalCount = 0;
        //当前下载到索引
        private int mCurIndex = 0;
        //当前下载文件路径
        private String mCurPath = null;
        /**
         * Maps each finished source URL to the path it was saved under; it is cleared on every
         * startDownLoad, and a URL listed twice keeps only the path of its later copy.
         */
        private Map<String, String> mSucUrlList = null;

        public DataInfo() {
            setSucUrlList(new HashMap<String, String>());
        }

        public int getTotalCount() {

            return mTotalCount;
        }

        public void setTotalCount(int mTotalCount) {

            this.mTotalCount = mTotalCount;
        }

        public int getCurIndex() {

            return mCurIndex;
        }

        public void setCurIndex(int mCurIndex) {

            this.mCurIndex = mCurIndex;
        }

        public Map<String, String> getSucUrlList() {

            return mSucUrlList;
        }

        public void setSucUrlList(Map<String, String> mSucUrlList) {

            this.mSucUrlList = mSucUrlList;
        }

        public String getCurPath() {

            return mCurPath;
        }

        public void setCurPath(String mCurPath) {

            this.mCurPath = mCurPath;
        }

    }

    /**
     * The list is stored by reference, so later changes by the caller shift what each index points
     * to; desrootpath is prefixed verbatim to file names in getDesPath with no separator added, so
     * it needs a trailing one.
     */
    public AsyncDownLoadTask(List<String> urllist, String desrootpath, Handler handler, Context context) {

        mUrlList = urllist;
        mDesRootPath = desrootpath;
        myHandler = handler;
        mContextWf = new WeakReference<Context>(context);
    }

    /**
     * getDesPath reads this flag per file, so changing it mid-run affects only files that have not
     * started yet.
     */
    public void setIsSmallName(boolean isSmallName) {

        mIsSmallName = isSmallName;
    }

    /**
     * 启动下载
     */
    public void startDownLoad() {

        // With a null or empty list only FILE_PATH_NULL is posted and no DataInfo or
        // DownloadRequest is created; the handler must be non-null on every path.
        if (mUrlList == null || mUrlList.isEmpty())
            myHandler.sendEmptyMessage(FILE_PATH_NULL);
        else {

            // DataInfo and DownloadRequest are reused across repeated startDownLoad calls; only
            // the count, index and success map are reset.
            if (mDataInfo == null) {

                mDataInfo = new DataInfo();
            }
            // 设置总数量
            mDataInfo.setTotalCount(mUrlList.size());
            // 清空
            mDataInfo.getSucUrlList().clear();
            if (mDownLoad == null)
                mDownLoad = new DownloadRequest(mContextWf.get());
            // 支持断点续传
            mDownLoad.setRangeDownload(true);
            // Registers this task as the IDownloadCallback, so the request reports progress,
            // success, failure and the cancel check to the methods below.
            mDownLoad.setIDownloadCallback(this);
            httpDownLoad(true);

            // msg.obj is the shared DataInfo, so a receiver can read CurIndex and TotalCount to
            // show "file n of m".
            Message msg = new Message();
            msg.what = FILE_DL_ING;
            msg.obj = mDataInfo;
            myHandler.sendMessage(msg);
        }

    }

    /**
     * isfirst resets the index to 0; otherwise it advances by one, and httpNextDL calls this only
     * when the index is below TotalCount - 1, so the get stays in range.
     */
    private void httpDownLoad(boolean isfirst) {

        if (isfirst) {

            mDataInfo.setCurIndex(0);

        } else {

            mDataInfo.setCurIndex(mDataInfo.getCurIndex() + 1);

        }

        // startDownLoad rejects an empty list, so index 0 exists when isfirst is true.
        String url = mUrlList.get(mDataInfo.getCurIndex());
        String path = getDesPath(url);
        // The path is stored before the request starts so onSuccess can record it against the URL
        // at the same index.
        mDataInfo.setCurPath(path);
        mDownLoad.setUrlAndDesPath(url, path);
        mDownLoad.HttpDownLoad();
    }

    /**
     * 下载单文件
     *
     * @param isNext 是否下载下一个，否则 false表示启动当前下载
     */
    public void downLoadSingle(boolean isNext) {

        // Both branches need startDownLoad to have run first, since they use mDownLoad and
        // mDataInfo; skipping with true leaves the failed URL out of the success map.
        if (isNext)
            httpNextDL();

        else {

            // Retries with the request's own current URL and destination, which after a failure is
            // the file that failed; DataInfo's index is left unchanged.
            String path = mDownLoad.getDesPath();
            mDownLoad.setUrlAndDesPath(mDownLoad.getCurrentUrl(), path);
            mDownLoad.HttpDownLoad();

            Message msg = new Message();
            msg.what = FILE_DL_ING;
            msg.obj = mDataInfo;
            myHandler.sendMessage(msg);
        }

    }

    /**
     * 获取文件路径
     *
     * @param sourceurl
     * @return
     */
    private String getDesPath(String sourceurl) {
        // 起始根目录
        String path = mDesRootPath;
        sourceurl = sourceurl.trim();
        if (sourceurl.lastIndexOf("?") > -1
                && sourceurl.lastIndexOf("?") < sourceurl.length())
            sourceurl = sourceurl.substring(0, sourceurl.lastIndexOf("?"));
        if (mIsSmallName) {

            // Short names use the last segment, "b.png"; a trailing '/' gives the segment before
            // it, because split drops trailing empty strings, and two URLs ending in the same
            // segment share one path.
            String[] urlarray = sourceurl.split("/");
            path += urlarray[urlarray.length - 1];
        } else {

            String nameex = ".jpg";
            if (sourceurl.lastIndexOf(".") > sourceurl.lastIndexOf("/")
                    && sourceurl.lastIndexOf(".") < sourceurl.length())
                nameex = sourceurl.substring(sourceurl.lastIndexOf("."));

            // The extension is taken from the last '.' only when it lies after the last '/'.
            path += System.currentTimeMillis() + nameex;
        }
        return path;
    }

    /**
     * The cancel flag is only set from outside through this method; nothing in this class resets
     * it, so it carries over into later startDownLoad calls.
     */
    @Override
    public void setDownloadState(boolean value) {
        mIsCancel = value;
    }

    @Override
    public boolean cancelDownLoad() {
        return mIsCancel;
    }

    @Override
    public void onSuccess() {

        // Any exception while recording or starting the next file is reported as FILE_DL_UNUSUAL
        // instead of escaping into the request that called back.
        try {

            // 记录当前下载ok
            mDataInfo.getSucUrlList().put(
                    mUrlList.get(mDataInfo.getCurIndex()),
                    mDataInfo.getCurPath());
            httpNextDL();
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = FILE_DL_UNUSUAL;
            msg.obj = mDataInfo;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * 下载下一个数据
     */
    private void httpNextDL() {
        // 最后一个
        if (mDataInfo.getCurIndex() == mDataInfo.getTotalCount() - 1) {
            // With 3 URLs, index 2 posts FIN and issues no request; at index 0 or 1 the next file
            // starts and ING is posted; an index past the end matches neither branch and posts
            // nothing.
            Message msg = new Message();
            msg.what = FILE_DL_FIN;
            msg.obj = mDataInfo;
            myHandler.sendMessage(msg);
        } else if (mDataInfo.getCurIndex() < mDataInfo.getTotalCount() - 1) {
            httpDownLoad(false);

            Message msg = new Message();
            msg.what = FILE_DL_ING;
            msg.obj = mDataInfo;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void onProcess(int process) {
        // 只转发0到100之间的进度
        if (process >= 0 && process <= 100) {

            // Unlike the other messages, obj here is the boxed Integer percentage, not DataInfo.
            Message msg = new Message();
            msg.what = FILE_DL_PRO;
            msg.obj = process;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(int errcode, String error) {
        // errcode and error are not forwarded; receivers identify the failed file from DataInfo's
        // CurIndex and CurPath.
        Message msg = new Message();
        msg.what = FILE_DL_FAI;
        msg.obj = mDataInfo;
        myHandler.sendMessage(msg);
    }

}
