package com.iflytek.real.app.localview;

import java.io.Serializable;

/**
 * 本地课件数据
 */
public class LocalCoursewareData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 数据库id
     */
    private String id;
    /**
     * 资源id
     */
    private String fileId;
    /**
     * 文件名(不含扩展名)
     */
    private String name;
    /**
     * 扩展名
     */
    private String extension;
    /**
     * 本地路径
     */
    private String path;
    /**
     * 缩略图地址
     */
    private String thumbnailUrl;
    /**
     * 最后修改时间
     */
    private long lastModifiedTime;
    /**
     * 是否选中
     */
    private boolean checked;
    /**
     * 上传状态
     */
    private ItemState itemState = ItemState.INIT;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ItemState getItemState() {
        return itemState;
    }

    public void setItemState(ItemState itemState) {
        this.itemState = itemState;
    }

    /**
     * 同一路径视为同一课件，重新加载列表后选中状态仍可匹配
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalCoursewareData)) {
            return false;
        }
        LocalCoursewareData other = (LocalCoursewareData) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
