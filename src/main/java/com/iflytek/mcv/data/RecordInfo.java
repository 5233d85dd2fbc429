package com.iflytek.mcv.data;

/**
 * 用来记录那些在相应面板编辑命令用的数据(比如教学作业的userId)
 */
public class RecordInfo {
	
	/** 学生的微课token，如果要记录规范学生，这个是必须要有的 **/
	protected String mToken = "";
	
}
