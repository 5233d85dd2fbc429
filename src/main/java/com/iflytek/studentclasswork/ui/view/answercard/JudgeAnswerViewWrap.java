/*
 * Builds the answer card for a true/false question from two radio buttons, an unknow checkbox and
 * a result icon. Clicks on either button are handled here, so exactly one ends up checked and the
 * icon is hidden. getAnswerResult encodes the choice as "1" or "0", and showResult shows the icon
 * and locks the card.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.QuestionViewInfo;

public class JudgeAnswerViewWrap extends AbsAnswerViewWrap implements View.OnClickListener{

	private View mRootView;
	private ImageView ivResult;
	private CheckBox mUnknow;
	private RadioButton mRadRight;
	private RadioButton mRadError;

	private JudgeAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo) {
		super(delegate, qinfo);
	}

	/**
	 * The only factory; it builds the views at once, since every other method reads fields set in
	 * createView.
	 */
	public static JudgeAnswerViewWrap create(int order, IContextDelegate delegate,
			QuestionViewInfo qinfo) {
		JudgeAnswerViewWrap wrap = new JudgeAnswerViewWrap(delegate, qinfo);
		wrap.createView(order);
		return wrap;
	}

	public void createView(int order) {
		mRootView=this.inflate(R.layout.comm_judge_view, null);
		ivResult=(ImageView)mRootView.findViewById(R.id.iv_result);
		TextView txtOrder = (TextView) mRootView.findViewById(R.id.txt_order);
		mRadRight=(RadioButton)mRootView.findViewById(R.id.rad_right);
		mRadError=(RadioButton)mRootView.findViewById(R.id.rad_error);
		mRadRight.setOnClickListener(this);
		mRadError.setOnClickListener(this);
		txtOrder.setText(order + "");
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
	}

	@Override
	public AnswerResultInfo getAnswerResult() {
		AnswerResultInfo info = new AnswerResultInfo();
		info.questionId = mQinfo.qid;
		info.order = mQinfo.order;
		// Unlike the other cards, the type comes straight from the question info.
		info.type = mQinfo.qtype;
		// 返回答案为空，表示未作
		info.answer = "";
		info.photos = null;
		// Stays an empty string only if either button was not found; with both present, an
		// unanswered card gives null.
		String result="";
		if(mRadRight!=null&&mRadError!=null){
			if(mRadRight.isChecked()){
				result="1";
			}else if(mRadError.isChecked()){
				result="0";
			}else{
				result=null;
			}
		}
		info.answer=result;
		info.unknow = mUnknow.isChecked() ? "yes"
				: "no";
		return info;
	}

	@Override
	public View getAnswerView() {
		return mRootView;
	}

	@Override
	public void showResult() {
		AnswerResultInfo answerResultInfo = getAnswerResult();
		String answer = answerResultInfo.answer;
		
		ivResult.setVisibility(View.VISIBLE);
		if(answer!=null&&answer.toLowerCase().equals(mQinfo.correctResult.toLowerCase())){
		}
		// Disabled buttons no longer deliver clicks to onClick, so the icon stays shown after
		// this.
		mRadRight.setEnabled(false);
		mRadError.setEnabled(false);
		mUnknow.setVisibility(View.GONE);//提交作答后，不显示不会
	}
	
	private void hideResult(){
		ivResult.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		hideResult();
		// Sets both buttons explicitly so that choosing one clears the other. For example,
		// clicking rad_error after rad_right leaves only rad_error checked.
		switch (v.getId()) {
		case R.id.rad_right:
			mRadRight.setChecked(true);
			mRadError.setChecked(false);
			break;
		case R.id.rad_error:
			mRadRight.setChecked(false);
			mRadError.setChecked(true);
			break;
		default:
			break;
		}
		
	}
}
