package com.iflytek.real.photoselector.model;

import java.io.Serializable;

/**
 * 一张本地照片：原图路径和是否选中
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private boolean isChecked;

	public PhotoModel() {
	}

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * 路径相同即为同一张照片，预览返回的选中列表可与重新加载的列表匹配
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PhotoModel)) {
			return false;
		}
		PhotoModel other = (PhotoModel) obj;
		return originalPath == null ? other.originalPath == null : originalPath.equals(other.originalPath);
	}

	@Override
	public int hashCode() {
		return originalPath == null ? 0 : originalPath.hashCode();
	}
}
