/*
 * Holds the string fields of one batch download on top of what it inherits from BaseFileInfo: a
 * directory URL, a starting page index, a page count, the full batch URL and a thumbnail
 * directory. Each field starts as an empty string rather than null. clearAll sets these fields,
 * plus the inherited fileId, accountName and titleName, back to that empty state so one instance
 * can be reused.
 */
package com.iflytek.mcv.dao;

/**
 * 批量下载的文件信息对象
 */
public class BatchDownloadFileInfo extends BaseFileInfo
{
	public static final String SUFFIX_STR = "0.0.1.png";
	public BatchDownloadFileInfo()
	{
		
	}
	
	/** 下载路径*/
	private String dirUrl = "";
	
	/**起始页码*/
	private String pageIndex = "";
	
	/** 共有多少页*/
	private String count = "";
	
	/** 批量下载的完整路径*/
	private String batchloadUrl = "";
	
	/**缩略图路径*/
	private String dirThumbnail = "";
	
	
	public String getDirUrl() {
		return dirUrl;
	}

	public void setDirUrl(String dirUrl) {
		this.dirUrl = dirUrl;
	}

	/**
	 * Reads and writes the batchloadUrl field; the accessor name differs from the field name.
	 */
	public String getBatchDownloadUrl() {
		return batchloadUrl;
	}

	public void setBatchDownloadUrl(String downloadUrl) {
		this.batchloadUrl = downloadUrl;
	}
	
	

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDirThumbnail()
	{
		return dirThumbnail;
	}

	public void setDirThumbnail(String dirThumbnail)
	{
		this.dirThumbnail = dirThumbnail;
	}
	

	public void clearAll() 
	{
		this.fileId = "";
		this.accountName = "";
		this.dirUrl = "";
		this.titleName = "";
		this.pageIndex =  "";
		this.count ="";
		this.batchloadUrl = "";
		this.dirThumbnail = "";
	}
}
