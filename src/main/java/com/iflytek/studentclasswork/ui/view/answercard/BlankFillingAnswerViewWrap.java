/*
 * Builds the answer card for a fill-in-the-blank question. createView inflates the layout, adds
 * one blank row to mEditTextList and wires the unknow checkbox to askQuestion. getAnswerResult
 * reads every row and joins the URL-encoded texts with commas. showResult reuses that string to
 * lock the rows, clear unlocks and empties them, and checkCanSubmit rejects emoji. The create
 * factories run createView at once, since every other method reads fields it sets.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.model.WorkType;
import com.iflytek.studentclasswork.utils.FilterEmojiUtil;
import com.iflytek.studentclasswork.utils.L;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BlankFillingAnswerViewWrap extends AbsAnswerViewWrap {
	private static final String TAG = "BlankFillingAnswerViewWrap";

	private EditText mEditText;
	private LinearLayout mLiBlankFillingGroup;
	private CheckBox mUnknow;
	private View mRootView;
	private WorkType workType=WorkType.all;
	/**
	 * Holds the inflated rows, not the EditTexts themselves. Each method finds the EditText (id
	 * et) and the icon (id iv_result) inside a row, and list order fixes the position of each
	 * answer piece.
	 */
	private List<View> mEditTextList= new ArrayList<>();

	private BlankFillingAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo) {
		super(delegate, qinfo);
	}
	
	private BlankFillingAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo,WorkType workType) {
		super(delegate, qinfo);
		this.workType=workType;
	}

	/**
	 * Both factories build the views straight after construction, so a caller never holds an
	 * instance whose view fields are still null.
	 */
	public static BlankFillingAnswerViewWrap create(int order, IContextDelegate delegate,
			QuestionViewInfo qinfo) {
		BlankFillingAnswerViewWrap wrap = new BlankFillingAnswerViewWrap(delegate, qinfo);
		wrap.createView(order);
		return wrap;
	}
	
	public static BlankFillingAnswerViewWrap create(int order, IContextDelegate delegate,
			QuestionViewInfo qinfo,WorkType workType) {
		BlankFillingAnswerViewWrap wrap = new BlankFillingAnswerViewWrap(delegate, qinfo,workType);
		wrap.createView(order);
		return wrap;
	}

	public void createView(int order) {
		mRootView=this.inflate(R.layout.comm_blank_filling_view, null);
		TextView txtOrder = (TextView) mRootView.findViewById(R.id.txt_order);
		txtOrder.setText(order + "");
		mLiBlankFillingGroup = (LinearLayout) mRootView.findViewById(R.id.li_blank_filling_group);
		mLiBlankFillingGroup.setPadding(10, 10, 10, 10);
		// The side margins come from an integer resource treated as dp and converted by dip2px,
		// while the padding and the top and bottom margins are raw pixels.
		int margin = mContext.getResources().getInteger(R.integer.choice_item_margin);
		View view2=this.inflate(R.layout.view_question_edittext, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtil.dip2px(mContext, margin);
		params.rightMargin = DensityUtil.dip2px(mContext, margin);
		params.topMargin = 5;
		params.bottomMargin = 5;
		view2.setLayoutParams(params);
		mLiBlankFillingGroup.addView(view2);
		mEditTextList.add(view2);
		mUnknow = (CheckBox) mRootView.findViewById(R.id.cbx_unknow);
		mUnknow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mUnknow.setChecked(isChecked);
				if(isChecked){
					// Checking the box calls the base class askQuestion; unchecking it does
					// nothing more.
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
		info.type = QuestionType.blankfilling;
		// 返回答案为空，表示未作
		String result="";
		for(View view:mEditTextList){
			EditText et=(EditText)view.findViewById(R.id.et);
			String content = et.getText().toString();
			if(content==null){
				content="";
			}else{
				content=content.trim();//去除字符串前后空格，不去除中间的
			}
			// An empty blank adds ", " and a filled one adds "," plus its UTF-8 URL-encoding with
			// + turned into %20, so a typed comma becomes %2C and cannot pass for a separator.
			try {
				result=result+(StringUtils.isEmpty(content)?", ":","+URLEncoder.encode(content,"UTF-8").replace("+", "%20"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cuts the leading comma and trims. One row holding "a b" gives ",a%20b" and the answer
		// "a%20b"; one empty row gives ", ", which becomes "" rather than null. Null comes only
		// from an empty list.
		info.answer =result.length()>=2?result.substring(1).trim():null;
		info.photos = null;
		info.unknow = mUnknow.isChecked() ? "yes"
				: "no";
		return info;
	}

	@Override
	public void showResult() {
		// Vote cards leave the rows editable and skip the comparison.
		if(workType!=WorkType.vote){
			AnswerResultInfo answerResultInfo = getAnswerResult();
			String answer = answerResultInfo.answer;
			if(!StringUtils.isEmpty(answer)){
				// Lowercasing both sides makes the match ignore case. Split drops trailing empty
				// pieces, so the piece count never exceeds the number of rows and get(i) stays in
				// range.
				String lowCaseAnswer[]=answer.toLowerCase().split(",");
				String lowCaseCorrectResult[]=mQinfo.correctResult.toLowerCase().split(",");
				for(int i=0;i<lowCaseAnswer.length;i++){
					EditText	et=(EditText)mEditTextList.get(i).findViewById(R.id.et);
					ImageView ivResult=(ImageView)mEditTextList.get(i).findViewById(R.id.iv_result);
					et.setEnabled(false);
					boolean isRight=false;
					for (int j = 0; j < lowCaseCorrectResult.length; j++) {
						if(lowCaseCorrectResult[j].equals(lowCaseAnswer[i])){
							isRight=true;
						}
					}
				}
			}
			mUnknow.setVisibility(View.GONE);//提交作答后，不显示不会
		}
	}
	
	/**
	 * True when chioce exactly equals any entry, compared case-sensitively and without trimming;
	 * an empty array gives false.
	 */
	private boolean isRightChoice(String chioce,String coreectAnswer[]){
		for (int j = 0; j < coreectAnswer.length; j++) {
			if(chioce.equals(coreectAnswer[j])){
				return true;
			}
		}
		return false;
	}

	@Override
	public void clear() {
		// Empties and re-enables every row, undoing the lock from showResult; the unknow checkbox
		// keeps its state.
		for(View view:mEditTextList){
			EditText	et=(EditText)view.findViewById(R.id.et);
			et.setText("");
			et.setEnabled(true);
		}
	}

	@Override
	public boolean checkCanSubmit() {
		for(View view:mEditTextList){
			EditText	et=(EditText)view.findViewById(R.id.et);
			String content = et.getText().toString();
			try {
				// Stops at the first row containing emoji and shows a toast. If the check itself
				// throws, the exception is only logged and that row counts as acceptable.
				if(FilterEmojiUtil.containsEmoji(content)){
					ToastUtil.showShort(et.getContext(),"命名中含有非法字符，请重新输入!");
					return false;
				}
			} catch (Exception e) {
				L.e(TAG, "iscansubmit exception : "+e);
			}
		}
		return true;
	}

}
