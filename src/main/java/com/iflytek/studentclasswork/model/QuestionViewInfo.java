/*
 * Describes one question: its id, type, display type, order, option count (five by default) and
 * correct result.
 */
package com.iflytek.studentclasswork.model;

/**
 * 问题信息
 * 
 *
 */
public class QuestionViewInfo {
	

	/**
	 * 问题ID
	 */
	public String     			qid;
	
	/**
	 * 问题类型
	 */
	public QuestionType         qtype;
	
	/**
	 * 题型
	 */
	public String      			stype;
	
	/**
	 * 问题所有者的阅读顺序
	 */
	public int                 	order;
	
	/**
	 * 选项数量
	 */
	public int                 	optionscount=5;
	
	/**
	 * 结果
	 */
	public  String              correctResult;
	
	/**
	 * 判断题型是否相同
	 * @param info 问题信息
	 * @return
	 */
	public  boolean isSameType(QuestionViewInfo info){
		boolean bIsSameType=false;
		
		if(info==null){
			return bIsSameType;
		}
		
		// The same instance always matches; otherwise the qtype values are compared by identity,
		// so two questions with a null qtype also match.
		bIsSameType=(info==this)? true: (info.qtype==qtype)? true: false;
		return bIsSameType;
	}
}
