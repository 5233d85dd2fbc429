package com.iflytek.loggerstatic.entity.upload;

import com.iflytek.loggerstatic.db.UploadInfo;

/**
 * 一个分片的上传地址与参数
 */
public class UploadInfoItem {
    private String host;
    private UploadInfoItemParam params;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the same object that was set, so changes show through.
     */
    public UploadInfoItemParam getParams() {
        return params;
    }

    public void setParams(UploadInfoItemParam params) {
        this.params = params;
    }
}
