package com.iflytek.loggerstatic.entity.upload;

/**
 * 本地附件文件: 文件名与绝对路径
 */
public class LocalFileInfo {
    private String fileName;
    private String fileAbsolutePath;

    /**
     * Both values are stored as given. Nothing checks that the path exists or matches the name.
     */
    public LocalFileInfo(String fileName, String fileAbsolutePath) {
        this.fileName = fileName;
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }
}
