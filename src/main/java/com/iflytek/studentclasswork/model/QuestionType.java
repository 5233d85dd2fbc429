/*
 * Lists the question types with a numeric code for each, and converts between them and their
 * lowercase wire names.
 */
package com.iflytek.studentclasswork.model;

/**
 * 题目类型
 * 
 *
 */
public enum QuestionType {
	
	/**
	 * 选择题
	 */
	choice(0X00),
	
	/**
	 * 判断题
	 */
	judge(0X01),
	
	/** 
	 * 主观题
	 */
	subject(0X02),
	
	/**
	 * 填空题
	 */
	blankfilling(0X03),
	
	/**
	 * 讲解
	 */
	explain(0X04),
	
	/**
	 * 无
	 */
	none(-1);
	
	private int nCode;
	private QuestionType(int _nCode){
		this.nCode=_nCode;
	}
	
	/**
	 * Maps the code back to the constant's name, so the result equals name() for each constant;
	 * none, with code -1, falls to the default.
	 */
	public String toString(){
		String strDesc="none";
		switch(nCode){
			case 0x00:strDesc=QuestionType.choice.name();break;
			case 0x01:strDesc=QuestionType.judge.name();break;
			case 0x02:strDesc=QuestionType.subject.name();break;
			case 0x03:strDesc=QuestionType.blankfilling.name();break;
			case 0x04:strDesc=QuestionType.explain.name();break;
		default:
			strDesc="none";
		}
		
		return strDesc;
	};
	
	/**
	 * 解析题目字符串
	 * @param str
	 * @return
	 */
	public static QuestionType parse(String str){
		
		// Matches the name exactly and case-sensitively; null, "Choice" or any unknown text gives
		// none.
		if(choice.name().equals(str)){
			return choice;
		}else if(judge.name().equals(str)){
			return judge;
		}else if(subject.name().equals(str)) {
			return subject;
		}else if(blankfilling.name().equals(str)){
			return blankfilling;
		}else if(explain.name().equals(str)){
			return explain;
		}else{
			return none;
		}
	}
}
