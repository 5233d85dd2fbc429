/*
 * Describes a failed upload: text content, a numeric id, its source (one of the two UPLOAD_FROM
 * constants), the related UploadInfo record and a status code. It can be built empty and filled
 * through setters, or filled at once by the four-argument constructor.
 */
package com.iflytek.loggerstatic.entity.upload;

import com.iflytek.loggerstatic.db.UploadInfo;

/**
 * 上传失败信息
 */
public class UploadFailInfoBO {
    public static final int UPLOAD_FROM_TWEET = 1;
    public static final int UPLOAD_FROM_HOMEWORK = 2;

    /**
     * The id arrives as int and is widened to the long field; status is not set here and stays 0.
     */
    public UploadFailInfoBO(String content, int id, int uploadFrom, UploadInfo homeworkInfo) {
        this.content = content;
        this.id = id;
        this.uploadFrom = uploadFrom;
        this.homeworkInfo = homeworkInfo;
    }

    public UploadFailInfoBO() {
    }

    /**
     * Defaults seen after the no-argument constructor: empty content and id -1, while uploadFrom
     * and status start at 0 and homeworkInfo at null.
     */
    private String content = "";

    private long id = -1;
    private int uploadFrom;
    private UploadInfo homeworkInfo;
    //0:等待上传,1:正在上传,2：上传成功； 3：上传失败
    private int status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUploadFrom() {
        return uploadFrom;
    }

    public void setUploadFrom(int uploadFrom) {
        this.uploadFrom = uploadFrom;
    }

    public UploadInfo getHomeworkInfo() {
        return homeworkInfo;
    }

    public void setHomeworkInfo(UploadInfo homeworkInfo) {
        this.homeworkInfo = homeworkInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
