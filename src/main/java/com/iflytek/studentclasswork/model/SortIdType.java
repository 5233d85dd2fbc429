/*
 * Names the sort ids carried by commands, each tied to its dotted wire string.
 */
package com.iflytek.studentclasswork.model;

/**
 * sortId类型
 * 
 *
 */
public enum SortIdType {
	
	/**
	 * 问题类型
	 */
	ra_savequestion("ra.savequestion"),
	
	/**
	 * 作业类型
	 */
	ra_savework("ra.savework"),
	
	/**
	 * 控制类型
	 */
	control("control"),
	
	/**
	 * 作业结果
	 */
	ra_saveworkanswer("ra.saveworkanswer"),
	
	/**
	 * 学生结果
	 */
	ra_saveanswer("ra.saveanswer"),
	
	/**
	 * 没有任何类型
	 */
	none("none");
	
	private String mId;
	
	private SortIdType(String id){
		mId=id;
	}
	
	/**
	 * Returns the wire form, for example "ra.savequestion" rather than the constant name
	 * ra_savequestion.
	 */
	public String toString(){
		return mId;
	}
	
	/**
	 * 解析SortId类型
	 * @param str  字符串
	 * @return
	 */
	public static SortIdType parse(String str){
		
		// Only the first three wire strings are recognized here; "ra.saveanswer",
		// "ra.saveworkanswer", null or anything else return none.
		if("ra.savequestion".equals(str)){
			return ra_savequestion;
		}
		else if("ra.savework".equals(str)){
			return ra_savework;
		}else if("control".equals(str)){
			return control;
		}else {
			return none;
		}
	}
}
