package com.iflytek.mcv.data;

/**
 * U盘中的一项（文件或目录）。
 */
public class DiskInfo {
	/**
	 * All fields stay null or false until set.
	 */
	private String mName;
	private String mPath;
	private boolean mIsDirectory;
	/** 是否为列表开头的项（如盘符） */
	private boolean mIsLead;

	public void setName(String name) {
		mName = name;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public boolean isDirectory() {
		return mIsDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		mIsDirectory = isDirectory;
	}

	public void setLead(boolean isLead) {
		mIsLead = isLead;
	}
}
