package com.iflytek.loggerstatic.entity;

import com.iflytek.loggerstatic.db.UploadInfo;

/**
 * 上传队列中的一个任务
 */
public class UploadingQueueModel {
    private String uuid;
    private String uid;
    private String filePath;
    private boolean retry;
    /**
     * The reference is stored as given, so changes through getUploadInfo act on the same object.
     */
    private UploadInfo uploadInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }
}
