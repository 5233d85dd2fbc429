/*
 * Holds one row of upload records as DbManager reads and writes it through UploadInfoDao, with
 * every field boxed so any column may be null.
 */
package com.iflytek.loggerstatic.db;

public class UploadInfo {
    /**
     * Matched by DbManager's id queries and used by update to find the row to overwrite.
     */
    private Long id;
    /**
     * Matched exactly by DbManager's uuid queries and deletes; several rows may share one uuid,
     * which is why those methods return lists.
     */
    private String uuid;
    private String uid;
    private String pkg;
    private String filePath;
    /**
     * Matched exactly by contextId in DbManager; the single-row status update needs both this
     * value and the id to match.
     */
    private String contextids;
    private String host;
    private String params;
    /**
     * Overwritten by both updateAttachmentStatus methods; the codes it holds are chosen by
     * callers.
     */
    private Integer status;
    private String attachInfo;
    private Integer errorcode;
    private Long date;
    public UploadInfo() {
    }

    public UploadInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments are stored in this order, one per field; swapping two of the same type, such as
     * uid and pkg, still compiles but puts each in the other's field.
     */
    public UploadInfo(Long id, String uuid, String uid, String pkg, String filePath, String contextids, String host,
            String params, Integer status, String attachInfo, Integer errorcode, Long date) {
        this.id = id;
        this.uuid = uuid;
        this.uid = uid;
        this.pkg = pkg;
        this.filePath = filePath;
        this.contextids = contextids;
        this.host = host;
        this.params = params;
        this.status = status;
        this.attachInfo = attachInfo;
        this.errorcode = errorcode;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContextids() {
        return contextids;
    }

    public void setContextids(String contextids) {
        this.contextids = contextids;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
