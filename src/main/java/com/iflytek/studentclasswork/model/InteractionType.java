package com.iflytek.studentclasswork.model;

/**
 * 答案卡一览项情况
 *
 */

public enum InteractionType{
	//无
	None(0x00),
	//快速回答
	QuickAnswer(0x01),
	//分组问答
	GroupAnswer(0x02),
	//投票
	Vote(0x03),
	
	//选择题答案
	ChoiceAnswer(0x04),
	//判断题答案
	JudgeAnswer(0x05),
	//主观题答案（图片）
	SubjectAnswerWithPhoto(0x06),
	//主观题答案（截图）
	SubjectAnswerWithShot(0x07),
	//主观题答案（单张截图）
	SubjectAnswerWithShotSingle(0x0e),
	//填空题
	BlankfillingAnswer(0x08),
	//打开截屏
	OpenScreenShare(0x09),
	
	//关闭截屏
	CloseScreenShare(0x0a),
	//开始说话
	TalkStart(0x0b),
	//结束说话
	TalkEnd(0x0c),
	//分享
	Share(0x0d),
	//随机抽取
	Rand(0x0e);


	private int nCode;

	private InteractionType(int _nCode) {
		this.nCode = _nCode;
	}
}
