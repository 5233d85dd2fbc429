/*
 * The contract between a question's answer card and its host: the view to show, the collected
 * answer, result display, reset, a pre-submit check and auto-commit.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.view.View;

import com.iflytek.studentclasswork.model.AnswerResultInfo;

/**
 * 题目作答界面封包接口
 *
 */
public interface IAnswerViewWrap {
	
	public View getAnswerView();
	
	/**
	 * 获取答题结果
	 * @return 为空则说明还有题目未作
	 */
	public AnswerResultInfo getAnswerResult();
	
	public void showResult();
	/**
	 * 重新作答题目
	 */
	public void clear();
	/**
	 * 检查是否可以提交，返回false，Toast说明原因
	 */
	public boolean checkCanSubmit();
	void autoCommit();
}
