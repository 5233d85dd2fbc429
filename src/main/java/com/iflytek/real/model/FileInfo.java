/*
 * Describes one remote entry, either a directory ("d") or a file ("f"), as received from the
 * server, with local download state added on top. The name, type, size and time are filled from
 * the web keys name, t, s and d through WebProp. The remaining fields are set only by callers: a
 * second name, folder and local paths, a FileStatus, a progress percent, a message and an
 * EnumStatus stage. compareTo sorts by kind alone, so a sorted list puts directories first and
 * keeps no order inside each kind.
 */
package com.iflytek.real.model;

import com.iflytek.elpmobile.data.BaseModel;
import com.iflytek.elpmobile.data.rom.WebProp;

import java.io.Serializable;

public class FileInfo extends BaseModel<FileInfo> implements Serializable,
		Comparable<FileInfo> {

	private static final long serialVersionUID = 36084901813399915L;

	/**
	 * 文件夹，目录
	 */
	public static final String DIR = "d";

	/**
	 * 文件
	 */
	public static final String FILE = "f";

	@WebProp(name = "name")
	private String name;

	@WebProp(name = "t")
	private String type;

	@WebProp(name = "s")
	private long size;

	@WebProp(name = "d")
	private long mtime;

	/**
	 * getName and setName use this field, not the web-bound name; the web value is reached only
	 * through getNameEncode, and the two stay separate unless a caller copies one into the other.
	 */
	private String name_r;

	private String folderPath;

	private String localPath;

	private FileStatus status;
	
	/**
	 * Stage of the local action on the entry; it starts at before and nothing in this class moves
	 * it forward.
	 */
	public enum EnumStatus{
		before, download, openfile
	}
	
	private EnumStatus enumStatus = EnumStatus.before;

	public FileStatus getStatus() {
		return status;
	}

	public void setStatus(FileStatus status) {
		this.status = status;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getNameEncode() {
		return name;
	}

	public void setNameEncode(String n) {
		this.name = n;
	}

	public String getName() {
		return name_r;
	}

	public void setName(String name) {
		this.name_r = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getTime() {
		return mtime;
	}

	public void setTime(long time) {
		this.mtime = time;
	}

	private int fileIco;

	/**
	 * Defaults to the text "0" rather than null.
	 */
	private String showInfo = "0";

	public int getFileIco() {
		return fileIco;
	}

	public void setFileIco(int fileIco) {
		this.fileIco = fileIco;
	}

	public String getShowInfo() {
		return showInfo;
	}

	public void setShowInfo(String showInfo) {
		this.showInfo = showInfo;
	}

	private int percent = 0;

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	
	private String msg;
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public EnumStatus getEnumStatus() {
		return enumStatus;
	}

	public void setEnumStatus(EnumStatus enumStatus) {
		this.enumStatus = enumStatus;
	}

	/**
	 * Orders only by kind: a directory sorts before a file, and two entries of the same kind
	 * compare as equal. A null type on this object throws a NullPointerException.
	 */
	@Override
	public int compareTo(FileInfo another) {
		int mine = getType().equals(FileInfo.DIR) ? 0 : 1;
		int theirs = FileInfo.DIR.equals(another.getType()) ? 0 : 1;
		// Example: this type "d" and another "f" gives 0 - 1 = -1, and the reverse gives 1;
		// another entry with a null type counts as a file.
		return mine - theirs;
	}

}
