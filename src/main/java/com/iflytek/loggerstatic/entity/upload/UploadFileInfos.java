package com.iflytek.loggerstatic.entity.upload;

/**
 * 一个附件文件及其上传信息
 */
public class UploadFileInfos {
    private String fileName;
    private UploadAttachmentInfo beforeInfo;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * null until setBeforeInfo is called.
     */
    public UploadAttachmentInfo getBeforeInfo() {
        return beforeInfo;
    }

    public void setBeforeInfo(UploadAttachmentInfo beforeInfo) {
        this.beforeInfo = beforeInfo;
    }
}
