package com.iflytek.loggerstatic.entity.upload;

import java.util.ArrayList;

/**
 * 服务器返回的一个附件的上传信息
 */
public class UploadAttachmentInfo {
    private int status;
    private String contextId;
    private String url;
    private ArrayList<UploadInfoItem> uploads;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the list itself, so changes made by a caller show through. It is null until set.
     */
    public ArrayList<UploadInfoItem> getUploads() {
        return uploads;
    }

    public void setUploads(ArrayList<UploadInfoItem> uploads) {
        this.uploads = uploads;
    }
}
