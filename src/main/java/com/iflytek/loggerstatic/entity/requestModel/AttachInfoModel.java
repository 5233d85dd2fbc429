/*
 * Holds the descriptive fields of one attachment: a type, a homework attachment type, a long
 * duration, its position index and its question index. A file name is kept alongside and is set
 * separately.
 */
package com.iflytek.loggerstatic.entity.requestModel;

public class AttachInfoModel {
    private int type;
    private String fileName;
    private int homeworkAttachType;
    private long duration;
    private int index;
    private int questionIndex;  // 题目序号

    /**
     * Sets every field except fileName, which stays null until setFileName is called.
     */
    public AttachInfoModel(int type, int homeworkAttachType, long duration, int index, int questionIndex) {
        this.type = type;
        this.homeworkAttachType = homeworkAttachType;
        this.duration = duration;
        this.index = index;
        this.questionIndex = questionIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHomeworkAttachType() {
        return homeworkAttachType;
    }

    public void setHomeworkAttachType(int homeworkAttachType) {
        this.homeworkAttachType = homeworkAttachType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
