/*
 * Carries a question or homework command: sender, command and sort types, picture URLs, bank,
 * group, anonymity flag and the list of questions it contains. It is serializable, and its helpers
 * look only at the first question.
 */
package com.iflytek.studentclasswork.model;

import com.iflytek.online.net.WebsocketControl;

import java.io.Serializable;
import java.util.List;

/**
 * 题目命令
 * 
 *
 */
public class QuestionCmdInfo implements Serializable{
	
	/**
	 * 是
	 */
	public static final String YES="yes";
	
	/**
	 * 否
	 */
	public static final String NO="no";
	
	/**
	 * 标志
	 */
	private static final long serialVersionUID = 2L;
	
	/**
	 * 版本
	 */
	public String                     		version;
	
	/**
	 * id列表（去掉，有风险，有多个的时候这个是最后一个title的id）
	 */
	public String                     		workid;
	
	/**
	 * 用户ID
	 */
	public String                                   userid;
	
	/**
	 * 提交人
	 */
	public String                                   senderid;
	
	/**
	 * 提交人名称
	 */
	public String                                sendername;
	
	/**
	 * 命令类型
	 */
	public WebsocketControl.COMMAND_TYPE         type;
	
	/**
	 * 图片URL
	 */
	public List<String>                          picUrls;
	
	/**
	 * sortID
	 */
	public SortIdType                            sortid;
	
	/**
	 * 时间
	 */
	public long                                  datecreated;
	
	/**
	 * 作业类型
	 */
	public WorkType                              wtype=WorkType.all;
	
	/**
	 * 题库Id
	 */
	public String                                bankid;

	/**
	 * 题库名称
	 */
	   public String                                bankname;
	
	/**
	 * 题目分组
	 */
	public int                                 groupnum;
	
	/**
	 * 是否匿名
	 */
	public String                              anonymity=NO;
	
	/**
	 * Only the first entry decides isSubjectQuestion and getFirstQuesId; this class never reads
	 * later entries.
	 */
	public List<QuestionViewInfo>              questions;

	@Override
	public String toString() {
		// Example: "workid = w1, type = null" when no command type is set.
		return String.format("workid = %s, type = %s", workid,type);
	}
	
	/**
	 * 判断是否是主观题
	 * @return
	 */
	public boolean isSubjectQuestion(){
		boolean bIsSubject=false;
		
		// A null list, an empty list or a null first entry all count as not subjective.
		if(questions==null||questions.size()==0
				||questions.get(0)==null){
			return false;
		}
		
		bIsSubject=(QuestionType.subject==questions.get(0).qtype)? true:false;
		return bIsSubject;
	}
	
	public String getFirstQuesId(){
		if(questions==null||questions.size()==0
				||questions.get(0)==null) {
			// The empty string marks a missing first question; a first question with no qid still
			// returns null.
			return "";
		}
		
		return questions.get(0).qid;
	}
}
