/*
 * Holds the conversion state of one document as a plain bean. The status int is meant to hold
 * ConvertOK, Converting or ConvertFail, and the rest are times, type, message, document id and two
 * path or url strings.
 */
package com.iflytek.real.model;

import com.iflytek.elpmobile.data.BaseModel;
import com.iflytek.elpmobile.data.rom.WebProp;

public class FileStatus extends BaseModel<FileStatus> {
	
	/**
	 * 转换成功
	 */
	public final static int ConvertOK = 1;
	
	/**
	 * 转换失败
	 */
	public final static int ConvertFail = -1;
	
	/**
	 * 正在转换
	 */
	public final static int Converting = 0;
	
	/**
	 * This is the only field marked WebProp, and it has no explicit name; code reads and writes it
	 * through getFtime and setFtime.
	 */
	@WebProp
	private long mtime;	
	
	private long ctime;
	
	/**
	 * Expected to be ConvertOK (1), Converting (0) or ConvertFail (-1); setStatus accepts any int
	 * without checking it.
	 */
	private int status;
	
	private String type;
	
	private String msg;
	
	private String docid;
	
	private String cpath;
	
	private String durl;

	public long getFtime() {
		return mtime;
	}

	public void setFtime(long ftime) {
		this.mtime = ftime;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String dtype) {
		this.type = dtype;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getCpath() {
		return cpath;
	}

	public void setCpath(String cpath) {
		this.cpath = cpath;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}
	

}
