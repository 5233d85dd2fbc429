/*
 * A serializable photo reference with an id and a path; AnswerResultInfo uses the id when it
 * builds its photo JSON.
 */
package com.iflytek.studentclasswork.model;

import java.io.Serializable;

/**
 * 图片
 * 
 *
 */
public class PhotoInfo implements Serializable{
	
	/**
	 * 版本ID
	 */
	private static final long serialVersionUID = 1L;
	
	public PhotoInfo(){
		
	}
	
	public PhotoInfo(String iId, String iPath) {
		mId = iId;
		mPath = iPath;
	}

	/**
	 * 图片Id
	 */
	public String 		 	  mId;
	
	/**
	 * 图片路径
	 */
	public String 		 	  mPath;
}
