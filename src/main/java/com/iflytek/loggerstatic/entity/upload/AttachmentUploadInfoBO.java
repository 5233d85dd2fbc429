package com.iflytek.loggerstatic.entity.upload;

import java.util.List;

/**
 * 获取附件上传地址的返回结果
 */
public class AttachmentUploadInfoBO {
    /**
     * If a field is absent from the parsed response, code stays 0 and data stays null.
     */
    private int code;
    private List<UploadAttachmentInfo> data;

    public int getCode() {
        return code;
    }

    public List<UploadAttachmentInfo> getData() {
        return data;
    }
}
