/*
 * Builds an answer card from values given through chained setters and returns it as
 * AnswerCardInfo. create() first sets up a fresh QuestionImgViewWrap over the image container. It
 * then picks one of the root view's containers and, by work type, adds vote, discussion or
 * per-question answer panels, collecting each wrapper in the card's list. A counter shared by the
 * parse methods numbers the questions and is reset at the start of each panel-building branch. As
 * the ChatZoomInterface, the builder slides the image container and resizes the answer card; these
 * handlers rely on the discussion view that create builds for a talkstart command.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.model.AnswerCardInfo;
import com.iflytek.studentclasswork.model.InteractionType;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.model.WorkType;
import com.iflytek.studentclasswork.ui.view.widget.ChatZoomInterface;
import com.iflytek.studentclasswork.ui.view.widget.TalkPanelView;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.L;
import com.iflytek.studentclasswork.utils.PropertyAnimationUtils;
import com.iflytek.studentclasswork.utils.json.JsonHelperShare;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡生成工厂类
 *
 */
public class AnswerBuilder implements ChatZoomInterface{
	public static final String TAG = "AnswerBuilder";
	// answer card's context
	private Context mContext;
	private IContextDelegate mDelegate;
	
	private LinearLayout answerCarView;
	
	// questions
	private List<QuestionViewInfo> questions;
	private QuestionCmdInfo questionCmdInfo;
	private List<String> mPicUrl;
	private String mSenderId;
	private InteractionType mInteractionType;
	/**
	 * Running question number handed to each wrapper's create. It is incremented before use, so
	 * the first question gets 1.
	 */
	private int count = 0;
	private LayoutInflater mInflater;
	private View mRootView;
	private RelativeLayout questionImageContainer;
	private RelativeLayout mRootViewAnswerCard;
	/**
	 * Image wrapper from the latest create() call. It is replaced on each call and read by the
	 * zoom handlers and by AnswerCarManger.cleanStroke.
	 */
	public QuestionImgViewWrap questionsWrap;
	//消息页面
	private TalkPanelView mTalkPanelView;
	
	/**
	 * RootView must contain the image container, the answer-card root and the linear layouts that
	 * create() looks up by id.
	 */
	public AnswerBuilder(IContextDelegate delegate, View RootView){
		mContext = delegate.getContext();
		mDelegate = delegate;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = RootView;
	}
	
	public AnswerBuilder setQuestionCmdInfo(QuestionCmdInfo qInfo){
		questionCmdInfo = qInfo;
		return this;
	}
	
	/**
	 * add question info
	 * @param qInfo question's info
	 * @return
	 */
	public AnswerBuilder addQuestionInfo(QuestionViewInfo qInfo){
		if (questions == null){
			questions = new ArrayList<QuestionViewInfo>();
		}
		
		questions.add(qInfo);
		return this;
	}
	
	/**
	 * 
	 * @param arrayList
	 * @return
	 */
	public AnswerBuilder setQuestionInfo(List<QuestionViewInfo> arrayList){
		
		// Clearing acts on the list object the caller passed earlier, not on a copy.
		if (questions != null){
			questions.clear();
		}
		
		questions = arrayList;
		
		return this;
	}
	
	/**
	 * 
	 * @param pic_url
	 * @param senderid
	 * @return
	 */
	public AnswerBuilder setQuestionImgUrls(List<String> pic_url, String senderid){
		mPicUrl = pic_url;
		mSenderId = senderid;
		return this;
	}
	
	public AnswerBuilder setInteractionType(InteractionType interactionType){
		mInteractionType = interactionType;
		return this;
	}
	
	/**
	 * Empties the question list in place and removes the views added to the last chosen answer
	 * container. AnswerCarManger calls this before every build.
	 */
	public void clear(){
		if(questions != null){
			questions.clear();
		}
		
		if(answerCarView != null){
			answerCarView.removeAllViews();
		}
	}
	
	public AnswerCardInfo create(){
		AnswerCardInfo cardInfo = new AnswerCardInfo();
		cardInfo.answerCardWraps = new ArrayList<IAnswerViewWrap>();
		
		// The image container is looked up on the first create and reused after that.
		if (questionImageContainer == null) {
			questionImageContainer = (RelativeLayout) mRootView
					.findViewById(R.id.image_container);
		}
		
		if (questionsWrap != null)
			questionsWrap.setCloseSmoothIamgeDialog();
		// Every create builds a new image wrapper, after calling setCloseSmoothIamgeDialog on the
		// previous one. The unfold button starts hidden.
		questionsWrap = new QuestionImgViewWrap(questionImageContainer, mDelegate);
		questionsWrap.setShowUnfoldBtn(View.GONE);
		questionsWrap.setChatZoomInterface(getChatZoomInterface());
		// A null questionCmdInfo selects the old style; only the version "1.6" selects the new style.
		boolean isNewStyle = questionCmdInfo != null && "1.6".equals(questionCmdInfo.version);
		// For share and rand work, the pictures shown are the cached history of shared pictures
		// with the current picture moved to the front. The reordered list is then written back to
		// the cache.
		if(questionCmdInfo != null && (questionCmdInfo.wtype ==  WorkType.share ||
				questionCmdInfo.wtype ==  WorkType.rand)){
			//从本地获取缓存picList
			String last_share = IniUtils.getString("last_share", "");
			List<String> picList = JsonHelperShare.parseLastSharePic(last_share);
			try {
				// Example: a cache of [a, b, c] with current picture b gives curIdx 1, so b is
				// removed and reinserted as [b, a, c]. A current picture d is absent (-1) and
				// gives [d, a, b, c].
				int curIdx = picList.indexOf(mPicUrl.get(0));
				if(curIdx < 0){
					picList.add(0, mPicUrl.get(0));
					questionsWrap.setData(picList, mSenderId, isNewStyle);
				} else {
					L.d(TAG, "contain pic : " + mPicUrl.get(0) + ", index " + curIdx);
					picList.add(0, picList.remove(curIdx));
					questionsWrap.setData(picList, mSenderId, isNewStyle);
				}
				String last_share_data = JsonHelperShare.sharePicList2Json(last_share, picList);
				IniUtils.putString("last_share", last_share_data);
				L.d(TAG, "PICS : " + CommUtils.toJsonArrayString(picList));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			questionsWrap.setData(mPicUrl, mSenderId, isNewStyle);
		}
		// Menus start hidden; the subject branches below may turn them on.
		questionsWrap.setShoudlShowMenu(false, false);
		cardInfo.questionsWrap = questionsWrap;
		
		// Container choice: a single subject question with a non-normal stype uses linear_note,
		// and a single normal subject question uses linear_subject. Anything else, including an
		// empty list, uses linear. The questions list must have been set before create.
		if (questions.size() == 1&&questions.get(0).qtype.equals(QuestionType.subject)&&!questions.get(0).stype.equals("normal")) {
			// 布局肯定是这个
			answerCarView = (LinearLayout) mRootView
					.findViewById(R.id.linear_note);
		} else if(questions.size() == 1&&questions.get(0).qtype.equals(QuestionType.subject)&&questions.get(0).stype.equals("normal")) {
			answerCarView = (LinearLayout) mRootView
					.findViewById(R.id.linear_subject);
		}else
			answerCarView = (LinearLayout) mRootView
							.findViewById(R.id.linear);
			
	
		// For vote work, every choice question is added to one panel that is inflated once, and
		// non-choice questions are skipped. The panel is attached only if at least one choice
		// question was found.
		if(questionCmdInfo != null && questionCmdInfo.wtype == WorkType.vote){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			View v= null;
			count = 0;
			LinearLayout linerar = (LinearLayout) mInflater.inflate(R.layout.comm_answer_panel, null);
			for(int i = 0; i < questions.size(); i++){
				if (QuestionType.choice.equals(questions.get(i).qtype)){
					v = parseVoteView(linerar, cardInfo, questions.get(i), WorkType.vote);
				}
			}
			
			if(v != null){
				answerCarView.addView(v, params);
			}
			
			// Every branch returns the whole root view as the card view.
			cardInfo.answerCardView = mRootView;
		}else if(questionCmdInfo != null && 
				(questionCmdInfo.wtype ==  WorkType.share ||
				questionCmdInfo.wtype ==  WorkType.rand)){
			// Share, rand and quick cards add no answer panels; only the image wrapper set up
			// above is shown.
			cardInfo.answerCardView = mRootView;
		}else if(questionCmdInfo != null && questionCmdInfo.wtype == WorkType.quick){
			cardInfo.answerCardView = mRootView;
		}else if(questionCmdInfo != null && questionCmdInfo.wtype == WorkType.talkstart){
			// A talkstart command overrides the container chosen above with linear_subject and
			// shows the unfold button. This is the only branch that sets mRootViewAnswerCard and,
			// through buildTalkView, mTalkPanelView, which the zoom handlers use.
			ToastUtil.showShort(mContext, "接收到开始讨论");
			//初始答题卡界面
			answerCarView = (LinearLayout) mRootView
					.findViewById(R.id.linear_subject);
			mRootViewAnswerCard = (RelativeLayout) mRootView.findViewById(R.id.root_view_answer_card);
			questionsWrap.setRootViewAnswerCard(mRootViewAnswerCard);
			questionsWrap.setShowUnfoldBtn(View.VISIBLE);
			//初始化讨论界面
			buildTalkView(answerCarView);

			//根布局的外层布局
			cardInfo.answerCardView = mRootView;
		}else{
			// Consecutive questions that isSameType treats as the same type share one inflated
			// panel. When the type changes, the finished panel is attached and a new one is
			// inflated. Example: choice, choice, judge gives two panels, the first holding
			// questions 1 and 2 and the second holding question 3.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			answerCarView.setOrientation(LinearLayout.VERTICAL);

			View v= null;
			count = 0;
			LinearLayout linerar = null;
			QuestionViewInfo lastQInfo = null;
			for(int i = 0; i < questions.size(); i++){
				QuestionViewInfo currQInfo = questions.get(i);
				
				// The first question is compared with a null lastQInfo.
				if(!currQInfo.isSameType(lastQInfo)){
					if(v != null){
						answerCarView.addView(v, params);
					}
					
					linerar=(LinearLayout) mInflater.inflate(R.layout.comm_answer_panel, null);
				}
				
				if (QuestionType.choice.equals(currQInfo.qtype)){
					v = parseChoiceView(linerar, cardInfo, currQInfo);
				}else if(QuestionType.judge.equals(currQInfo.qtype)){
					v = parseJudgemntView(linerar, cardInfo, currQInfo);
				}else if(QuestionType.blankfilling.equals(currQInfo.qtype)){
					v = parseBlankFillingView(linerar, cardInfo, currQInfo);
				}else if (QuestionType.subject.equals(currQInfo.qtype)){
					if(currQInfo.stype.equals("normal")){
						v = parseSubjectView(linerar,cardInfo,currQInfo);
					}else if(currQInfo.stype.equals("stusharescreen")){
						//接收到屏幕共享讨论
						
						QuestionImgViewWrap questionsWrap = cardInfo.questionsWrap;

						
						
						questionsWrap.setShoudlShowMenu(true, true);
					}else {
						// 布局肯定是这个
						v = parseSubjectNoteView(linerar,cardInfo,currQInfo);
						QuestionImgViewWrap questionsWrap = cardInfo.questionsWrap;
						//如果是批注 要显示菜单
						questionsWrap.setShoudlShowMenu(true, false);
					}

				}
				lastQInfo = currQInfo;
			}
			
			// The loop attaches a panel only when the type changes, so the last panel is attached
			// here.
			if(v != null){
				answerCarView.addView(v, params);
			}
			
			cardInfo.answerCardView = mRootView;
		}
		
		return cardInfo;
	}

	/**
	 * Marks discussion as started in TalkMsgManager and removes the container's left margin. It
	 * then appends the inflated talk layout, wrapped by a TalkPanelView that sends zoom requests
	 * back to this builder. The container's layout params must be FrameLayout params, or the cast
	 * throws.
	 */
	private void buildTalkView(LinearLayout answerCardView) {

		TalkMsgManager.instance().setStartTalk(true);

		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) answerCardView
				.getLayoutParams();
		frameLayoutParams.leftMargin = 0;
		RelativeLayout linerar = (RelativeLayout) mInflater
				.inflate(R.layout.activity_talk, null);
		//评论编辑
		mTalkPanelView = new TalkPanelView(linerar);
		mTalkPanelView.setChatZoomInterface(getChatZoomInterface());

		answerCardView.addView(linerar);

	}

	/**
	 * This builder is the zoom callback for both the image wrapper and the talk panel.
	 */
	private ChatZoomInterface getChatZoomInterface(){
		return this;
	}
	
	/**
	 * 构建投票视图
	 * @param answerPanelView
	 * @param cardWraps
	 * @param qinfo
	 * @param flag
	 * @return
	 */
	public View parseVoteView(LinearLayout answerPanelView, AnswerCardInfo cardWraps, 
			QuestionViewInfo qinfo,WorkType flag){
		// Every parse method follows the same steps: increment the shared counter, create the
		// wrapper with that number, add its view to the given panel, and record the wrapper in the
		// card. It returns the panel so that the caller attaches it once.
		count++;
		IAnswerViewWrap wrap = ChoiceAnswerViewWrap.create(count, mDelegate, qinfo, flag);
		answerPanelView.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return answerPanelView;
	}
	
	/**
	 * 构建选择题视图
	 * @param answerPanelView
	 * @param cardWraps
	 * @param qinfo
	 * @return
	 */
	public View parseChoiceView(LinearLayout answerPanelView, AnswerCardInfo cardWraps, QuestionViewInfo qinfo){
		count++;
		// Same steps as the vote path, but through the create overload that takes no work type.
		IAnswerViewWrap wrap = ChoiceAnswerViewWrap.create(count, mDelegate, qinfo);
		answerPanelView.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return answerPanelView;
	}

	/**
	 * 构建判断题视图
	 * @param linerar
	 * @param cardWraps
	 * @param qinfo
	 * @return
	 */
	public View parseJudgemntView(LinearLayout linerar, AnswerCardInfo cardWraps,QuestionViewInfo qinfo){
		count++;
		IAnswerViewWrap wrap = JudgeAnswerViewWrap.create(count, mDelegate, qinfo);
		linerar.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return linerar;
	}
	
	/**
	 * 主观题--书写答案
	 * @param linerar
	 * @param cardWraps
	 * @param qinfo
	 * @return
	 */
	public View parseSubjectView(LinearLayout linerar, AnswerCardInfo cardWraps, 
			QuestionViewInfo qinfo){
		count++;
		IAnswerViewWrap wrap = SubjectAnswerWrap.create(count, mDelegate, qinfo);
		linerar.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return linerar;
	}
	public View parseSubjectNoteView(LinearLayout linerar, AnswerCardInfo cardWraps, 
			QuestionViewInfo qinfo){
		count++;
		SubjectNoteAnswerWrap wrap = SubjectNoteAnswerWrap.create(count, mDelegate, qinfo);
		//注册界面截图回调类，用于抠图
		wrap.setOnCropImageListener(cardWraps.questionsWrap);
		linerar.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return linerar;
	}
	
	/**
	 * 构建填空题视图
	 * @param answerPanelView
	 * @param cardWraps
	 * @param qinfo
	 * @return
	 */
	public View parseBlankFillingView(LinearLayout answerPanelView, AnswerCardInfo cardWraps, QuestionViewInfo qinfo){
		count++;
		IAnswerViewWrap wrap = BlankFillingAnswerViewWrap.create(count, mDelegate, qinfo);
		answerPanelView.addView(wrap.getAnswerView());
		cardWraps.answerCardWraps.add(wrap);
		return answerPanelView;
	}

	@Override
	public void setUnfoldView() {
		// Slides the image container left by its own width over 300 ms. After the same 300 ms it
		// shows the shrink button and widens the answer card to the display width, so the widening
		// follows the slide. new Handler() binds to the calling thread's Looper, so these handlers
		// must run on a thread that has one, such as the UI thread.
		PropertyAnimationUtils.startAnimtors(questionImageContainer,
				"translationX", 0, -getThemeWidth(), 300);

		//延迟300毫秒执行
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//操作聊天区域
				setShowBtn(true);
				setDiscussArea(true);
			}
		},300);

	}

	@Override
	public void setShrinkView() {
		// This reverses the unfold order: the answer card goes back to its panel width and the
		// buttons swap first, then after 300 ms the container slides from -width back to 0.
		setDiscussArea(false);
		setShowBtn(false);
		//延迟300毫秒执行
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PropertyAnimationUtils.startAnimtors(questionImageContainer,
						"translationX", -getThemeWidth(), 0, 300);
			}
		},300);

	}

	private void setShowBtn(boolean isShowShrinkChatBtn) {

		// Exactly one of the two buttons is visible: the talk panel's shrink button when unfolded,
		// the image wrapper's unfold button otherwise.
		mTalkPanelView.getShrinkChatBtn().setVisibility(isShowShrinkChatBtn
				? View.VISIBLE : View.GONE);

		questionsWrap.getBtnUnfoldChat().setVisibility(!isShowShrinkChatBtn
				? View.VISIBLE : View.GONE);

	}

	/**
	 * The width is read at call time, so it is 0 before the container has been laid out.
	 */
	private int getThemeWidth() {
		return questionImageContainer.getWidth();
	}

	private void setDiscussArea(boolean isUnfold) {
		int width = 0;
		if (isUnfold) {
			// Unfolded uses the full display width; folded uses the answer_panel_width dimension
			// in pixels, truncated to int.
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
		} else {
			width = (int) mContext.getResources().getDimension(R.dimen.answer_panel_width);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRootViewAnswerCard.getLayoutParams();
		lp.width = width;
		mRootViewAnswerCard.setLayoutParams(lp);
	}

}
