/*
 * Builds the answer card for a choice or vote question. createView inflates one checkbox per
 * option into a flow layout and keeps them in mChoiceList, whose order gives each option its
 * index. getAnswerResult turns the checked boxes into a comma-separated list of labels, and
 * showResult locks the boxes and shows the result icon. Any later change to a box hides that icon
 * again. For vote cards the boxes are numbered, the unknow checkbox is hidden and showResult only
 * locks the boxes.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.model.WorkType;
import com.iflytek.studentclasswork.ui.view.widget.FlowLayout;
import com.iflytek.studentclasswork.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAnswerViewWrap extends AbsAnswerViewWrap {
	private static final String TAG = "choice_answercard";

	private FlowLayout mLiChoiceGroup;
	/**
	 * Reused while building the options; after createView it refers to the last checkbox added.
	 */
	private CheckBox mCheckChoice;
	private CheckBox mUnknow;
	private View mRootView;
	private WorkType workType=WorkType.all;
	/**
	 * A single result icon for the whole question, not one per option.
	 */
	private ImageView ivResult;
	private List<CheckBox> mChoiceList = new ArrayList<CheckBox>();

	private ChoiceAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo) {
		super(delegate, qinfo);
	}
	
	private ChoiceAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo,WorkType workType) {
		super(delegate, qinfo);
		this.workType=workType;
	}
	public static ChoiceAnswerViewWrap create(int order, IContextDelegate delegate, QuestionViewInfo qinfo) {
		ChoiceAnswerViewWrap wrap = new ChoiceAnswerViewWrap(delegate, qinfo);
		wrap.createView(order);
		return wrap;
	}
	public static ChoiceAnswerViewWrap create(int order, IContextDelegate delegate, QuestionViewInfo qinfo,WorkType workType) {
		ChoiceAnswerViewWrap wrap = new ChoiceAnswerViewWrap(delegate, qinfo,workType);
		wrap.createView(order);
		return wrap;
	}

	public void createView(int order) {
		mRootView=this.inflate(R.layout.comm_choice_view, null);
		TextView txtOrder = (TextView) mRootView.findViewById(R.id.txt_order);
		txtOrder.setText(order + "");
		mLiChoiceGroup = (FlowLayout) mRootView.findViewById(R.id.li_choiceGroup);
		ivResult=(ImageView)mRootView.findViewById(R.id.iv_result);
		mLiChoiceGroup.setPadding(10, 10, 10, 10);
		int margin = mContext.getResources().getInteger(R.integer.choice_item_margin);
		// An optionscount of 0 yields no boxes, and getAnswerResult then returns a null answer.
		for (int i = 0; i < mQinfo.optionscount; i++) {
			mCheckChoice = (CheckBox) this.inflate(R.layout.view_question_checkbox, null);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dip2px(mContext, margin);
			params.rightMargin = DensityUtil.dip2px(mContext, margin);
			params.topMargin = 5;
			params.bottomMargin = 5;
			mCheckChoice.setLayoutParams(params);
			// Non-vote labels come from FormatUtils.getENByNumber with the 0-based index, the same
			// mapping getAnswerResult stores. Vote labels show 选项 and a 1-based number but are
			// stored the same way.
			if(workType==WorkType.vote){
				mCheckChoice.setText("选项"+(i+1));
				mCheckChoice.setTextSize(mContext.getResources().getDimension(R.dimen.vote_cotent_text_size));
			}else{
				mCheckChoice.setText(FormatUtils.getENByNumber(i));
			}
			// Any check change hides the result icon, so a shown result disappears once the
			// selection changes.
			mCheckChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					hideResult();
				}
			});
			mLiChoiceGroup.addView(mCheckChoice);
			mChoiceList.add(mCheckChoice);
		}

		mUnknow = (CheckBox) mRootView.findViewById(R.id.cbx_unknow);
		mUnknow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mUnknow.setChecked(isChecked);
				if(isChecked){
					askQuestion();
				}
			}

		});
		if(workType==WorkType.vote){
			mUnknow.setVisibility(View.GONE);
		}
	}

	@Override
	public View getAnswerView() {
		return mRootView;
	}

	@Override
	public AnswerResultInfo getAnswerResult() {
		AnswerResultInfo info = new AnswerResultInfo();
		info.questionId = mQinfo.qid;
		info.order = mQinfo.order;
		info.type = QuestionType.choice;
		// 返回答案为空，表示未作
		String result="";
		for(CheckBox box:mChoiceList){
			// indexOf gives the box's position in mChoiceList, so checked options appear in list
			// order. With boxes 0 and 2 checked the string is
			// ","+getENByNumber(0)+","+getENByNumber(2), and the leading comma is then cut.
			result=result+(box.isChecked()?","+FormatUtils.getENByNumber(mChoiceList.indexOf(box)):"");
		}
		// With no box checked the string stays empty and the answer is null.
		info.answer =result.length()>=2?result.substring(1):null;
		info.photos = null;
		info.unknow = mUnknow.isChecked() ? "yes"
				: "no";
		return info;
	}

	@Override
	public void showResult() {
		// Vote cards only lock the boxes, with no icon and no comparison.
		if(workType==WorkType.vote){
			for(CheckBox box:mChoiceList){
				box.setEnabled(false);
			}
		}else{
			AnswerResultInfo answerResultInfo = getAnswerResult();
			String answer = answerResultInfo.answer;
			ivResult.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(answer)&&answer.toLowerCase().equals(mQinfo.correctResult.toLowerCase())){
			}
			for(CheckBox box:mChoiceList){
				box.setEnabled(false);
			}
			if(!StringUtils.isEmpty(answer)){
				// The answer and the correct result are lowercased before splitting so the match
				// ignores case. Only pieces that FormatUtils.getIndexByEn maps to an index are
				// checked.
				String lowCaseAnswer[]=answer.toLowerCase().split(",");
				String lowCaseCorrectResult[]=mQinfo.correctResult.toLowerCase().split(",");
				for(String perAnswer:lowCaseAnswer){
					if(FormatUtils.getIndexByEn(perAnswer)!=-1){
						if(isRightChoice(perAnswer,lowCaseCorrectResult)){
						}
					}
				}
			}
			
			mUnknow.setVisibility(View.GONE);//提交作答后，不显示不会
		}
	}
	
	/**
	 * Linear scan with exact, case-sensitive equals; an empty array gives false.
	 */
	private boolean isRightChoice(String chioce,String coreectAnswer[]){
		for (int j = 0; j < coreectAnswer.length; j++) {
			if(chioce.equals(coreectAnswer[j])){
				return true;
			}
		}
		return false;
	}
	private void hideResult(){
		ivResult.setVisibility(View.GONE);
	}

	@Override
	public void clear() {
		// Unchecking a checked box fires its listener and hides the result icon. Boxes already
		// unchecked fire nothing, and the unknow box is left as it is.
		for(CheckBox box:mChoiceList){
			box.setChecked(false);
		}
		
	}
}
