package com.iflytek.loggerstatic.entity.requestModel;

/**
 * 附件的描述信息(随上传任务以JSON保存)
 */
public class FeedAttachmentModel {
    private String fileName;
    private String fileUrl;
    private String thumbUrl;
    private String description;
    private int fileType;
    private long duration;

    /**
     * There are no getters, so the field names are the JSON keys a reflection-based serializer
     * such as Gson writes. Renaming a field changes the stored JSON.
     */
    public FeedAttachmentModel(String fileName, String fileUrl, String thumbUrl, String description, int fileType, long duration) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.thumbUrl = thumbUrl;
        this.description = description;
        this.fileType = fileType;
        this.duration = duration;
    }
}
