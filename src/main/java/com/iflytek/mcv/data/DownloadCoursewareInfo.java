/*
 * Data holder for a downloadable courseware's id, name, HTML5 path, HTML5 flag and type. It
 * extends BaseModel with itself as the type argument, which the BaseModel constructor needs in
 * order to find these declared fields.
 */
package com.iflytek.mcv.data;

public class DownloadCoursewareInfo extends BaseModel<DownloadCoursewareInfo>{
	
	private String id;
    
	private String name;
	
	private String html5path;
	
	/**
	 * No constructor sets this, so it stays 0 until setIshtml5 or setValueWithJson (under the key
	 * "ishtml5") fills it.
	 */
	private int ishtml5;
	
	private int type;
	
	public DownloadCoursewareInfo(){

	}
	
	/**
	 * This overload leaves id null.
	 */
	public DownloadCoursewareInfo(String name, String html5path, int type){
		
		this.name = name;
		this.html5path = html5path;
		this.type = type;
	}
	
	public DownloadCoursewareInfo(String name, String html5path, int type, String id){
		
		this.name = name;
		this.html5path = html5path;
		this.type = type;
		this.id = id;
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHtml5path() {
		return html5path;
	}

	public void setHtml5path(String html5path) {
		this.html5path = html5path;
	}

	public int getIshtml5() {
		return ishtml5;
	}

	public void setIshtml5(int ishtml5) {
		this.ishtml5 = ishtml5;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
