package com.iflytek.loggerstatic.entity.upload;

import java.util.List;

/**
 * 获取附件上传地址的返回结果
 */
public class AttachmentUploadInfoBO {
    private int code;
    private String msg;
    private List<UploadAttachmentInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<UploadAttachmentInfo> getData() {
        return data;
    }

    public void setData(List<UploadAttachmentInfo> data) {
        this.data = data;
    }
}
