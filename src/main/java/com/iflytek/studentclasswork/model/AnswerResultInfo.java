/*
 * Holds one answer to one question, which can be text, photos or both.
 */
package com.iflytek.studentclasswork.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 答案结果
 */
public class AnswerResultInfo {
	/** 题目类型 */
	public QuestionType        	type;
	public int 					order;
	public String				questionId;
	
	/** 答案 */
	public String       	 	answer;
	/** 图片 */
	public List<PhotoInfo> 		photos;
	/** 未知 */
	public String  				unknow;
	
	/**
	 * 获取照片字符串
	 */
	public String getPhotoJsonString(){
		// Null or empty photos give "[]"; photo ids a and b give ["a","b"], a quoted,
		// comma-separated list of each photo's mId.
		String strResult="[]";
		if(photos==null||photos.size()==0){
			return strResult;
		}
		StringBuilder srf=new StringBuilder();
		srf.append("[");
		for(int i=0;i<photos.size();i++){
			srf.append(""+((i==0)?"":",")+"\""+photos.get(i).mId+"\"");
		}
		srf.append("]");
		strResult=srf.toString();
		
		return strResult;
	}
	
	public void clear() {
		type = null;
		// clear marks the order as unset with -1 rather than 0.
		order = -1;
		questionId = null;
		answer = null;
		photos = null;
		unknow = null;
	}
	
	/**
	 * Counts as answered when the text is non-empty or at least one photo is attached.
	 */
	public boolean isAnswer(){
		if (!TextUtils.isEmpty(answer)) {
			return true;
		}
		if ((photos != null) && (photos.size() > 0)) {
			return true;
		}
		return false;
	}
}
