/*
 * Collects an answer card's submit JSON with the total question count and the unanswered count,
 * which starts at -1.
 */
package com.iflytek.studentclasswork.model;

import org.json.JSONObject;

/**
 *@description  答案卡上的提交结果
 */
public class SubmitInfo {
	
	public JSONObject      	mSubmitJson=null;	
	/**总的问题数量*/
	public int              mQuestionTotalNum;
	/**没有回答的问题数量*/
	public int				mNotAnswerCount=-1;
	
}
