/*
 * Manages an answer card from build to submission. buildAnswerCard clears the builder, feeds it
 * the command's pictures, questions and type, and keeps the resulting AnswerCardInfo. The other
 * methods walk that card's wrappers to check, auto-commit, show results, collect photos and build
 * the submission, so buildAnswerCard must run first. getSumbmitJson uses the draft format for
 * ra_savework commands and the older single-answer format otherwise, and reports the unanswered
 * count computed while building the payload.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.view.View;

import com.iflytek.studentclasswork.SubmitJsonParser;
import com.iflytek.studentclasswork.model.AnswerCardInfo;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.InteractionType;
import com.iflytek.studentclasswork.model.PhotoInfo;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.model.SortIdType;
import com.iflytek.studentclasswork.model.SubmitInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 答题卡总管理类
 *
 */
public class AnswerCarManger {
	
	private QuestionCmdInfo mQuestionJson;
	private AnswerCardInfo mCardInfo;
	private int mQuestionTotalNum = 0;
	/**
	 * 可能未答题目数量
	 */
	private int mNotAnswerCount = 0;
	/**
	 * Filled once per answer. answer, qid, unknow and qtype become quoted strings, order is an
	 * integer, and pic_url is inserted as it is, so getPhotoJsonString must already produce JSON
	 * text.
	 */
	private String jsontemplate = "{\"answer\":\"%s\",\"qid\":\"%s\",\"unknow\":\"%s\",\"qtype\":\"%s\",\"order\":%d,\"pic_url\":%s}";
	private AnswerBuilder mBuilder;
	
	public AnswerCarManger(IContextDelegate delegate, View rootView){
		mBuilder = new AnswerBuilder(delegate, rootView);
	}
	
	/**
	 * 构建答题卡
	 * @param questionJson
	 * @param interactionTyp
	 * @return
	 */
	public AnswerCardInfo buildAnswerCard(QuestionCmdInfo questionJson, InteractionType interactionTyp){
		mQuestionJson = questionJson;
		mBuilder.clear();//先清空，再生成答题卡
		mBuilder.setQuestionImgUrls(questionJson.picUrls, questionJson.senderid);
		mBuilder.setQuestionInfo(questionJson.questions);
		mBuilder.setQuestionCmdInfo(questionJson);
		mBuilder.setInteractionType(interactionTyp);
		// The total counts the command's questions, not the wrappers that create produced.
		mQuestionTotalNum = questionJson.questions.size();
		mCardInfo = mBuilder.create();
		return mCardInfo;
	}
	
	private SubmitInfo submitInfo;
	
	/**
	 * 获取提交给服务器的json结构
	 * @param answerId
	 * @param workid
	 * @param actionType
	 * @param groupnum
	 * @param isQuick
	 * @param isAnonymity
	 * @return
	 */
	public SubmitInfo getSumbmitJson(String answerId, String workid, String actionType, 
			int groupnum, boolean isQuick, boolean isAnonymity){
		// One SubmitInfo is reused and overwritten on every call.
		if(submitInfo == null){
			submitInfo = new SubmitInfo();
		}
		
		if(mQuestionJson.sortid == SortIdType.ra_savework){
			submitInfo.mSubmitJson = SubmitJsonParser.getDraftSubmitJson(answerId, workid, 
					actionType, getDraftAnswerResultJson(), groupnum, isQuick, isAnonymity);
		}else{//老版本协议
			submitInfo.mSubmitJson = SubmitJsonParser.getOldSubmitJson(answerId, workid, 
				actionType, getOldPicUrl(), getOldAnswerResult(), isQuick);
		}
		
		// mNotAnswerCount was just recomputed by whichever result builder ran above, so it matches
		// this submission.
		submitInfo.mNotAnswerCount = mNotAnswerCount;
		submitInfo.mQuestionTotalNum = mQuestionTotalNum;
		
		return submitInfo;
	}
	
	/**
	 * 所有题目的答案拼成json数组，同时统计未答题目数量
	 * @return
	 */
	private Object getDraftAnswerResultJson(){
		// Example: three wrappers with the second unanswered give a three-element array and
		// mNotAnswerCount 1. If cards is null the string stays empty, parsing fails, and null is
		// returned.
		mNotAnswerCount = 0;
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		StringBuilder sBuilder = new StringBuilder();
		if(null != cards) {
			sBuilder.append("[");
			for(int i = 0; i < cards.size(); i++){
				AnswerResultInfo result = cards.get(i).getAnswerResult();
				String json = String.format(jsontemplate, result.answer, result.questionId,
						result.unknow, result.type, result.order, result.getPhotoJsonString());
				
				sBuilder.append((i == 0 ? "" : ",") + json);
				mNotAnswerCount += result.isAnswer() ? 0 : 1;
				
			}	
			sBuilder.append("]");
		}
		
		JSONArray jsonData = null;
		try {
			jsonData = new JSONArray(sBuilder.toString());
		} catch (JSONException e) {
		}
		return jsonData;
	}
	
	/**
	 * 第一题答案的照片地址
	 * @return
	 */
	private Object getOldPicUrl(){
		// The old format uses only the first wrapper's photos; a null return means the photo JSON
		// did not parse.
		AnswerResultInfo result =  mCardInfo.answerCardWraps.get(0).getAnswerResult();
		JSONArray jsonData = null;
		try {
			jsonData = new JSONArray(result.getPhotoJsonString());
		} catch (JSONException e) {
		}
		
		return jsonData;
	}
	
	/**
	 * The old format counts and returns only the first wrapper's answer, so the unanswered count
	 * is 0 or 1.
	 */
	private Object getOldAnswerResult(){
		mNotAnswerCount = 0;
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		AnswerResultInfo result = cards.get(0).getAnswerResult();
        mNotAnswerCount += result.isAnswer() ? 0 : 1;
		return result.answer;
	}
	
	/**
	 * 获取答案照片
	 * @return
	 */
	public List<PhotoInfo> getAnswerPhotoInfos(){
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		for(int i = 0; i < cards.size(); i++){
			AnswerResultInfo resultInfo = cards.get(i).getAnswerResult();
			// Wrappers with no result or no photos are skipped, and the photos keep wrapper order.
			if(resultInfo != null && resultInfo.photos != null && resultInfo.photos.size() > 0){
				photos.addAll(resultInfo.photos);
			}
		}
		
		return photos;
	}
	
	/**
	 * 显示结果
	 */
	public void showResult(){
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		for(int i = 0; i < cards.size(); i++){
			AnswerResultInfo resultInfo = cards.get(i).getAnswerResult();
			// A wrapper shows its result only when it has one; autoCommit below uses the same
			// check.
			if(resultInfo != null){
				cards.get(i).showResult();
			}
		}
	}
	
	/**
	 * 验证是否可以提交
	 * @return
	 */
	public boolean checkCanSubmit(){
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		for(int i = 0; i < cards.size(); i++){
			// Stops at the first wrapper that refuses, so a card with no wrappers can always be
			// submitted.
			if(!cards.get(i).checkCanSubmit()){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 发起答题的动作时，执行的操作
	 */
	public void autoCommit() {
		List<IAnswerViewWrap> cards = mCardInfo.answerCardWraps;
		for(int i = 0; i < cards.size(); i++){
			AnswerResultInfo resultInfo = cards.get(i).getAnswerResult();
			if(resultInfo != null){
				cards.get(i).autoCommit();
			}
		}
	}
	public void cleanStroke(){
		if (mBuilder!=null){
			// Acts on the image wrapper from the latest build, so a card must have been built
			// first.
			mBuilder.questionsWrap.cleanCurrPageStroke();
		}
	}
}
