package com.iflytek.studentclasswork.model;

/**
 * 白名单信息
 * 
 *
 */

public class WhiteListInfo {
	//名称
	public String          name;
	
	//包名
	public String          packagename;
}
