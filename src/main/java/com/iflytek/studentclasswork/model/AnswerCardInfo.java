package com.iflytek.studentclasswork.model;

import android.view.View;

import com.iflytek.studentclasswork.ui.view.answercard.IAnswerViewWrap;
import com.iflytek.studentclasswork.ui.view.answercard.QuestionImgViewWrap;

import java.util.List;

/**
 *@description  答案卡描述信息
 */
public class AnswerCardInfo {
	/**答案卡View*/
	public View 						answerCardView;
	/**答案卡View包装类*/
	public List<IAnswerViewWrap> 		answerCardWraps;
	/**题目view*/
	public QuestionImgViewWrap          questionsWrap;
	
}
