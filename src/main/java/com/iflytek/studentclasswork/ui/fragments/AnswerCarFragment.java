/*
 * Shows a student answer panel for a question command read through getSerializableExtra and lets
 * the student annotate, answer and submit it. initView runs from onCreateView and again on every
 * onHiddenChanged, but it rebuilds only when the command's workid differs from the one already
 * held. The command's work type and question shape are mapped to an InteractionType, which decides
 * which panels are visible, the default handwriting mode and the toast shown. Submission takes
 * JSON from AnswerCarManger, asks for confirmation when some questions are unanswered, and hands
 * the JSON to AnswerSubmit, whose state later drives isAnswer and the connection-close handling.
 * EventBus handlers are registered in onCreate and unregistered in onDestroy; the toolbar writes
 * the shared static HandWriteConstants.CURRENT_MODE.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.SwitchFragmentEvent;
import com.iflytek.mvc.umengs.UmengClient;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.opensdk.zhkt.StuClassWorkEvent;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StuUmeng;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.events.CleanStrokeEvent;
import com.iflytek.studentclasswork.events.ConnectServiceEvent;
import com.iflytek.studentclasswork.events.DeleteNotebookEvent;
import com.iflytek.studentclasswork.events.DestroyActivityEvent;
import com.iflytek.studentclasswork.events.FavoriteNoteEvent;
import com.iflytek.studentclasswork.events.HideAnswerCardEvent;
import com.iflytek.studentclasswork.events.SubmitEvent;
import com.iflytek.studentclasswork.model.AnswerCardInfo;
import com.iflytek.studentclasswork.model.GroupInfo;
import com.iflytek.studentclasswork.model.InteractionType;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.SubmitInfo;
import com.iflytek.studentclasswork.model.WorkType;
import com.iflytek.studentclasswork.net.BatchUpload;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.AnswerReportActivity;
import com.iflytek.studentclasswork.ui.PictureGalleryActivity;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;
import com.iflytek.studentclasswork.ui.dialog.EraserPopupWindow;
import com.iflytek.studentclasswork.ui.dialog.GroupSelectPopupWindow;
import com.iflytek.studentclasswork.ui.dialog.PenPopupWindow;
import com.iflytek.studentclasswork.ui.dialog.PicturePopWindow;
import com.iflytek.studentclasswork.ui.handwrite.HandWriteConstants;
import com.iflytek.studentclasswork.ui.handwrite.Paintable;
import com.iflytek.studentclasswork.ui.imagepaint.CommentViewPager;
import com.iflytek.studentclasswork.ui.view.answercard.AnswerCarManger;
import com.iflytek.studentclasswork.ui.view.answercard.IContextDelegate;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Answer panel
 */
public class AnswerCarFragment extends MyBaseFragment implements View.OnClickListener, GroupSelectPopupWindow.IClickGroupItem
{
    /**
     * Extra key under which checkNewQuestion reads the QuestionCmdInfo for the current question.
     */
    public static final String QUESTION_CMD_INFO = "question_cmd_info";
    
    /**
     * Same layout resource id that onCreateView inflates as the fragment's root.
     */
    public static final int INDEX = R.layout.fragment_answer_panel;
    
    /**
     * Created once per view in onCreateView; it builds the card from the command and supplies
     * submit JSON, photo infos, the result display and stroke clearing.
     */
    private AnswerCarManger mAnswerCarManger;
    
    /**
     * Its submit state is reset for each new question, forced to complete by the quick-answer
     * close button, cancelled on connection close, and read by isAnswer.
     */
    private AnswerSubmit mSubmit;
    
    /**
     * Toolbar entries; pen also anchors the group selection popup, and the pen, mouse and eraser
     * backgrounds mark the active handwriting mode.
     */
    private LinearLayout pen;
    
    private LinearLayout whiteboard;
    
    private LinearLayout mouse;
    
    private LinearLayout eraser;
    
    private LinearLayout camera;
    
    /**
     * Annotation pager, scrollable only in mouse (VIEW) mode so that pen and eraser strokes are
     * not taken as swipes.
     */
    private CommentViewPager commentViewPager;
    
    /**
     * Both submit buttons run the normal submit; the quick submit button is disabled after its own
     * submit succeeds.
     */
    private Button mBtnSubmit, mBtnQuickSubmit, mBtnSubmitNote;
    
    /**
     * Panel roots switched by initInteractionUI; mBtnBackReport only becomes visible after a
     * subjective question is submitted.
     */
    private View mRootViewAnswerCard, mRootQuickPanel, mRootOtherPanel, mBtnBackReport, mSubmitPanelNote;
    
    private LinearLayout mSubmitPanel;
    
    private TextView mTvActionTip, mAnswerCardTip, mAnswerCardMainTip;
    
    /**
     * Fresh random UUID per new question, used as the answer id in the submit JSON and as the key
     * for favoriting and un-favoriting.
     */
    private String mAnswerId;
    
    private View mRootView;
    
    /**
     * Result of buildAnswerCard; favoriteHandle needs its questionsWrap.
     */
    private AnswerCardInfo mCarInfo;
    
    /**
     * Last accepted command; its workid is compared with each incoming command to decide whether
     * to rebuild.
     */
    private QuestionCmdInfo mQuestionCmdInfo = null;
    
    /**
     * Chooses between favorite and cancelFavorite in favoriteHandle.
     */
    private boolean mIsFavorite = false;
    
    /**
     * True while the note panel is expanded; flipped by showOrHideAnswerPanel, kept across view
     * rebuilds, and checked by HideAnswerCardEvent so it only collapses.
     */
    private boolean isShow = true;
    
    /**
     * If either box is checked, the submission is tagged "rec".
     */
    private CheckBox mBtnRecommend, mBtnRecommendNote;
    
    private LinearLayout mBtnToggleShowCard;
    
    /**
     * Passed to getSumbmitJson as the anonymity flag.
     */
    private boolean isAnonymity = false;
    
    /**
     * Pen, eraser and picture popups are created on first use and reused afterwards.
     */
    private PenPopupWindow penPopupWindow;
    
    private EraserPopupWindow eraserPopupWindow;
    
    private PicturePopWindow picturePopWindow;
    
    // 训练终端切到答题卡使用
    private boolean mIsSwicth = false;
    
    /**
     * Read once after a successful submit: if set, it is cleared and SwitchFragmentEvent(1) is
     * posted.
     */
    public void setIsSwicth(boolean isSwicth)
    {
        mIsSwicth = isSwicth;
    }
    
    /**
     * 打开小组选择界面
     */
    private GroupSelectPopupWindow mGroupSelctPopupWindow;
    
    /**
     * Floating toolbar container plus its favorite and hand-up entries.
     */
    private LinearLayout mLinFavorite, mLinHandup, mLinFloat;
    
    /**
     * Only one of these is visible at a time; each hides the floating toolbar or shows it again.
     */
    private ImageView mImgHide, mImgExpand;
    
    /**
     * Looked up only in the QuickAnswer branch, so it stays null for other types and every user
     * checks it first.
     */
    private View mBtnClose;
    
    /**
     * Null until the first valid command arrives; isAnswer treats null as "no card shown".
     */
    private InteractionType currInteractionType;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // onCreateView casts the activity to IContextDelegate for AnswerCarManger, so a wrong host
        // fails here at creation instead.
        if (!(getActivity() instanceof IContextDelegate))
        {
            throw new ClassCastException("fragment 依附的activity必须是实现 IContextDelegate 接口");
        }
        
        // Registration is needed for the onEventMainThread handlers below to receive events;
        // onDestroy removes it.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater l = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the result can be returned as the fragment's own root view.
        mRootView = l.inflate(R.layout.fragment_answer_panel, null);
        mAnswerCarManger = new AnswerCarManger((IContextDelegate)getActivity(), mRootView);
        // The manager and the submitter must exist before initView, which resets the submitter and
        // builds the card through the manager.
        mSubmit = new AnswerSubmit(getActivity(), BatchUpload.instance());
        
        initView();
        return mRootView;
    }
    
    private void initView()
    {
        // Also false when there is no activity or no usable command; in those cases the current
        // panel stays as it is.
        boolean bNewQuestion = checkNewQuestion();
        if (bNewQuestion == false)
        {
            // 不是新题目，无需重建答题卡
            return;
        }
        
        // 1.清除谈话数据
        TalkMsgManager.instance().cleanData();
        
        // 2. 第一次点击锁屏是执行业务 没点击锁屏进入答题卡不执行业务
        MircoGlobalVariables.ForceLock isLock = MircoGlobalVariables.ForceLock.DEFAULT;
        // Only LOCK and UNLOCK are carried over; any other value becomes DEFAULT. The saved flag
        // is written back after the rebuild.
        if (MircoGlobalVariables.getIsForceLock().equals(MircoGlobalVariables.ForceLock.LOCK))
        {
            isLock = MircoGlobalVariables.ForceLock.LOCK;
        }
        else if (MircoGlobalVariables.getIsForceLock().equals(MircoGlobalVariables.ForceLock.UNLOCK))
        {
            isLock = MircoGlobalVariables.ForceLock.UNLOCK;
        }
        else
        {
            isLock = MircoGlobalVariables.ForceLock.DEFAULT;
        }
        // Held at DEFAULT while the card is rebuilt, so any work triggered during the rebuild sees
        // no forced lock.
        MircoGlobalVariables.setForceLock(MircoGlobalVariables.ForceLock.DEFAULT);
        // 下发新的题目命令，就打开锁屏黑名单
        PhoneLockManager.postEndBlacklockActivity(getActivity());
        // 下发新的题目命令，关闭已经打开的批注页面
        EventBus.getDefault().post(new DestroyActivityEvent(PictureGalleryActivity.class));
        // 下发新的题目命令，关闭已经打开的答题报告页面
        EventBus.getDefault().post(new DestroyActivityEvent(AnswerReportActivity.class));
        
        // A new id per question keeps submissions and favorites from being tied to the previous
        // question.
        mAnswerId = UUID.randomUUID().toString();
        // The new question starts unsubmitted, so isAnswer returns false again for answerable
        // types.
        mSubmit.resetSubmitState();
        if (mRootView != null)
        {
            mRootView.invalidate();
        }
        
        // initMainView resets the widgets and applies the layout for currInteractionType; the card
        // is then built from the same command and type.
        initMainView();
        buildAnswerCarView();
        // The previous question's group popup is closed and its group cleared, so submissions send
        // group number 0 until a group is chosen.
        closeGroupSelectPopupWindow();
        mCurrentGroupInfo = null;
        // 如果是小组回答 调用小组选择接口 方便隐藏更多面板
        if (mQuestionCmdInfo.wtype == WorkType.groups)
        {
            // The popup is anchored to pen, which initToolView has just looked up during
            // initMainView.
            showGroupSelctPopupWindow();
        }
        
        // 3. 将改标记重新设置到mirco
        MircoGlobalVariables.setForceLock(isLock);
        
        // Hidden for every new question; showCloseBtn reveals it again.
        if (mBtnClose != null)
        {
            mBtnClose.setVisibility(View.GONE);
        }
    }
    
    /**
     * @Description: 关闭小组选择界面
     */
    private void closeGroupSelectPopupWindow()
    {
        if (mGroupSelctPopupWindow != null)
        {
            // 关闭小组答题
            mGroupSelctPopupWindow.closeGroupPage();
        }
    }
    
    /**
     * @Description:显示小组选择界面
     */
    private void showGroupSelctPopupWindow()
    {
        // A new popup is built for each group question; the chosen group returns through
        // setSelectedGroupInfo.
        mGroupSelctPopupWindow = new GroupSelectPopupWindow(getActivity(), mQuestionCmdInfo, this);
        mGroupSelctPopupWindow.showAtLocation(pen, Gravity.NO_GRAVITY, 0, 0);
    }
    
    /**
     * Returns true for the first valid command and for any command with a different workid.
     * Example: held workid "A" and incoming "A" gives false, so no rebuild; incoming "B" gives
     * true.
     */
    private boolean checkNewQuestion()
    {
        boolean bNewQuestion = true;
        if (getActivity() == null)
        {
            return false;
        }
        QuestionCmdInfo info = (QuestionCmdInfo)getSerializableExtra(QUESTION_CMD_INFO);
        // A command without a workid is treated as no command.
        if (info == null || TextUtils.isEmpty(info.workid))
        {
            L.e("check answer", "question cmd info null " + info);
            return false;
        }
        
        L.i("testnewui", "checkNewQuestion : " + mQuestionCmdInfo + ", " + info);
        
        if (mQuestionCmdInfo != null)
        {
            bNewQuestion = !info.workid.equals(mQuestionCmdInfo.workid);
        }
        // Stored even when the workid is unchanged, so submission and favoriting use the latest
        // copy of the command.
        mQuestionCmdInfo = info;
        
        currInteractionType = getInteractionType(mQuestionCmdInfo);
        
        L.i("testnewui", "checkNewQuestion : " + bNewQuestion);
        
        return bNewQuestion;
    }
    
    /** 获取互动类型 */
    private InteractionType getInteractionType(QuestionCmdInfo questionCmdInfo)
    {
        // Reads the field mQuestionCmdInfo, which checkNewQuestion has just set to this same
        // object. Work types are tested first; after that only a single subject question is
        // classified, by stype. For example, one subject question with stype "normal" gives
        // SubjectAnswerWithPhoto, and two questions of any kind give None.
        InteractionType interactionType = InteractionType.None;
        if (mQuestionCmdInfo.wtype == WorkType.share)
        {
            interactionType = InteractionType.Share;
        }
        else if (mQuestionCmdInfo.wtype == WorkType.rand)
        {
            interactionType = InteractionType.Rand;
        }
        else if (mQuestionCmdInfo.wtype == WorkType.quick)
        {
            interactionType = InteractionType.QuickAnswer;
        }
        else if (mQuestionCmdInfo.wtype == WorkType.vote)
        {
            interactionType = InteractionType.Vote;
        }
        else if(mQuestionCmdInfo.wtype == WorkType.talkstart)
        {
            interactionType = InteractionType.TalkStart;
        }
        else if (mQuestionCmdInfo.questions.size() == 1
            && mQuestionCmdInfo.questions.get(0).qtype.equals(QuestionType.subject)
            && mQuestionCmdInfo.questions.get(0).stype.equals("stusharescreen"))
        {
            interactionType = InteractionType.OpenScreenShare;
        }
        else if (mQuestionCmdInfo.questions.size() == 1
            && mQuestionCmdInfo.questions.get(0).qtype.equals(QuestionType.subject)
            && !mQuestionCmdInfo.questions.get(0).stype.equals("normal"))
        {
            // Exactly one picture URL gives the single-shot variant; zero or several give
            // SubjectAnswerWithShot.
            if (mQuestionCmdInfo.picUrls.size() == 1)
            {
                interactionType = InteractionType.SubjectAnswerWithShotSingle;
            }
            else
            {
                interactionType = InteractionType.SubjectAnswerWithShot;
            }
        }
        else if (mQuestionCmdInfo.questions.size() == 1
            && mQuestionCmdInfo.questions.get(0).qtype.equals(QuestionType.subject)
            && mQuestionCmdInfo.questions.get(0).stype.equals("normal"))
        {
            interactionType = InteractionType.SubjectAnswerWithPhoto;
        }
        return interactionType;
    }
    
    private void initMainView()
    {
        commentViewPager = (CommentViewPager)mRootView.findViewById(R.id.viewpager_question); // 批注

        mBtnRecommend = (CheckBox)mRootView.findViewById(R.id.btn_recommend);
        mBtnRecommendNote = (CheckBox)mRootView.findViewById(R.id.btn_recommend_note);
        mBtnSubmit = (Button)mRootView.findViewById(R.id.btn_submit);
        mBtnSubmitNote = (Button)mRootView.findViewById(R.id.btn_submit_note);
        mBtnQuickSubmit = (Button)mRootView.findViewById(R.id.btn_quick_submit);
        mSubmitPanel = (LinearLayout)mRootView.findViewById(R.id.submit_panel);
        mSubmitPanelNote = mRootView.findViewById(R.id.root_view_answer_card_note);
        mTvActionTip = (TextView)mRootView.findViewById(R.id.action_tip);
        mAnswerCardTip = (TextView)mRootView.findViewById(R.id.answer_card_tips);
        mAnswerCardMainTip = (TextView)mRootView.findViewById(R.id.answer_card_main_tips);
        mBtnBackReport = mRootView.findViewById(R.id.btn_back_report);
        
        mBtnRecommend.setOnClickListener(this);
        mBtnRecommendNote.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnSubmitNote.setOnClickListener(this);
        mBtnQuickSubmit.setOnClickListener(this);
        
        // Clears state left over from the previous question: submit labels, the quick submit
        // button's enabled state, and both recommend boxes.
        mSubmitPanel.setVisibility(View.VISIBLE);
        mAnswerCardTip.setVisibility(View.VISIBLE);
        
        mBtnSubmit.setText("提交");
        mBtnSubmitNote.setText("提交");
        mBtnQuickSubmit.setEnabled(true);
        mBtnRecommend.setChecked(false);
        mBtnRecommendNote.setChecked(false);
        mBtnRecommendNote.setVisibility(View.GONE);
        
        mBtnToggleShowCard = (LinearLayout)mRootView.findViewById(R.id.btn_toggle_show);
        mIvToggleShowCard = (ImageView)mRootView.findViewById(R.id.iv_toggle_show);
        mRootViewAnswerCard = mRootView.findViewById(R.id.root_view_answer_card);
        mRootQuickPanel = mRootView.findViewById(R.id.root_view_quick_answer_card);
        mRootOtherPanel = mRootView.findViewById(R.id.root_view_other_answer_card);
        mBtnToggleShowCard.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                showOrHideAnswerPanel();
            }
        });
        
        // 保持原来的状态
        // 防止因为锁屏因素使得答题卡重新绘制后该答题卡被隐藏
        if (!isShow)
        {
            showOrHideAnswerPanel();
        }
        
        // Default is mouse mode with paging allowed; the subject and screen-share branches of
        // initInteractionUI switch this to drawing.
        commentViewPager.setScrollable(true);
        // 答题卡显示后，工具条默认为鼠标工具
        HandWriteConstants.CURRENT_MODE = Paintable.Mode.VIEW;
        
        // Hidden by default; only the QuickAnswer branch shows it.
        mRootQuickPanel.setVisibility(View.GONE);
        
        // Must come before initInteractionUI, which sets backgrounds on pen, mouse and eraser.
        initToolView();
        
        initInteractionUI(currInteractionType);
    }
    
    private void initToolView()
    {
        pen = (LinearLayout)mRootView.findViewById(R.id.comment_pen);
        pen.setOnClickListener(this);
        mouse = (LinearLayout)mRootView.findViewById(R.id.comment_mouse);
        mouse.setOnClickListener(this);
        eraser = (LinearLayout)mRootView.findViewById(R.id.comment_eraser);
        eraser.setOnClickListener(this);
        whiteboard = (LinearLayout)mRootView.findViewById(R.id.comment_whiteboard);
        whiteboard.setOnClickListener(this);
        camera = (LinearLayout)mRootView.findViewById(R.id.comment_camera);
        camera.setOnClickListener(this);
        
        mLinFloat = (LinearLayout)mRootView.findViewById(R.id.float_layout);
        
        mLinFavorite = (LinearLayout)mRootView.findViewById(R.id.favorite_layout);
        mLinFavorite.setOnClickListener(this);
        
        mLinHandup = (LinearLayout)mRootView.findViewById(R.id.handup_layout);
        mLinHandup.setOnClickListener(this);
        
        mImgHide = (ImageView)mRootView.findViewById(R.id.hide_icon);
        mImgHide.setOnClickListener(this);
        // The floating toolbar starts expanded: the hide icon is visible and the expand icon is
        // gone.
        mImgHide.setVisibility(View.VISIBLE);
        
        mImgExpand = (ImageView)mRootView.findViewById(R.id.expand_icon);
        mImgExpand.setOnClickListener(this);
        mImgExpand.setVisibility(View.GONE);
    }
    
    private void buildAnswerCarView()
    {
        // Builds the card views for the command and keeps the card info for favoriting.
        mCarInfo = mAnswerCarManger.buildAnswerCard(mQuestionCmdInfo, currInteractionType);
    }
    
    private void initInteractionUI(InteractionType interactionType)
    {
        // Hidden for each new question until a subjective submission succeeds.
        mBtnBackReport.setVisibility(View.GONE);
        // Share and Rand only show content: the card, the note panel and the toggle are all
        // hidden.
        if( interactionType == InteractionType.Share || interactionType == InteractionType.Rand)
        {
            mBtnToggleShowCard.setVisibility(View.GONE);
            mRootViewAnswerCard.setVisibility(View.GONE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mTvActionTip.setText("点击下方查看老师分享的内容");
            if (interactionType == InteractionType.Share)
            {
                ToastUtil.showLong(getActivity(), "分享内容来啦，快快查看吧～～～");
            }
            else
            {
                ToastUtil.showLong(getActivity(), "来新题目啦，快快答题吧～～～");
            }
        }
        else if (interactionType == InteractionType.QuickAnswer)
        {
            // Quick answer shows the quick panel instead of the general one and wires its close
            // button.
            mRootViewAnswerCard.setVisibility(View.VISIBLE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mRootQuickPanel.setVisibility(View.VISIBLE);
            mRootOtherPanel.setVisibility(View.GONE);
            mBtnToggleShowCard.setVisibility(View.GONE);
            // 快速答疑初始化关闭按钮
            mBtnClose = mRootQuickPanel.findViewById(R.id.btn_close);
            mBtnClose.setOnClickListener(this);
        }
        else if(interactionType == InteractionType.Vote)
        {
            // Vote reuses the general card, retitled as a vote card.
            mTvActionTip.setText("点击下方可查看投票内容并投票");
            ToastUtil.showLong(getActivity(), "老师发起了投票，快来投票吧～～～");
            mAnswerCardTip.setText("（请选择相应选项进行投票）");
            mAnswerCardMainTip.setText("投票卡");
            mRootViewAnswerCard.setVisibility(View.VISIBLE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mRootOtherPanel.setVisibility(View.VISIBLE);
            mBtnToggleShowCard.setVisibility(View.GONE);
        }
        else if(interactionType == InteractionType.TalkStart)
        {
            // Discussion hides the submit panel and the card tips but keeps the general panel.
            ToastUtil.showLong(getActivity(), "老师发起讨论了，快来畅所欲言吧～～～");
            mAnswerCardTip.setVisibility(View.GONE);
            mAnswerCardMainTip.setVisibility(View.GONE);
            mSubmitPanel.setVisibility(View.GONE);
            mRootViewAnswerCard.setVisibility(View.VISIBLE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mRootOtherPanel.setVisibility(View.VISIBLE);
            mBtnToggleShowCard.setVisibility(View.GONE);
        }
        else if(interactionType == InteractionType.SubjectAnswerWithShot || interactionType == InteractionType.SubjectAnswerWithShotSingle )
        {
            // Screenshot answers start in pen mode with paging disabled and show the slidable note
            // panel with its own submit and recommend controls.
            mBtnRecommendNote.setVisibility(View.VISIBLE);
            commentViewPager.setScrollable(false);
            ToastUtil.showLong(getActivity(), "来新题目啦，快快答题吧～～～");
            HandWriteConstants.CURRENT_MODE = Paintable.Mode.DRAW;
            
            mouse.setBackgroundResource(R.drawable.toolbar_slector);
            pen.setBackgroundResource(R.drawable.toolbar_selected_bg);
            eraser.setBackgroundResource(R.drawable.toolbar_slector);
            
            mRootViewAnswerCard.setVisibility(View.GONE);
            mSubmitPanelNote.setVisibility(View.VISIBLE);
            mBtnToggleShowCard.setVisibility(View.VISIBLE);
        }
        else if (interactionType == InteractionType.OpenScreenShare)
        {
            // Same drawing setup as the screenshot case, but no answer panel, no toggle and no
            // toast.
            mBtnRecommendNote.setVisibility(View.VISIBLE);
            commentViewPager.setScrollable(false);
            HandWriteConstants.CURRENT_MODE = Paintable.Mode.DRAW;
            
            mouse.setBackgroundResource(R.drawable.toolbar_slector);
            pen.setBackgroundResource(R.drawable.toolbar_selected_bg);
            eraser.setBackgroundResource(R.drawable.toolbar_slector);
            
            mRootViewAnswerCard.setVisibility(View.GONE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mBtnToggleShowCard.setVisibility(View.GONE);
        }
        else
        {
            // Default card, used for None, SubjectAnswerWithPhoto and any other type.
            mTvActionTip.setText("点击下方可查看题面并答题");
            ToastUtil.showLong(getActivity(), "来新题目啦，快快答题吧～～～");
            mAnswerCardTip.setText("（点亮题后的问号请教老师）");
            mAnswerCardMainTip.setText("答题卡");
            mRootViewAnswerCard.setVisibility(View.VISIBLE);
            mSubmitPanelNote.setVisibility(View.GONE);
            mRootOtherPanel.setVisibility(View.VISIBLE);
            mBtnToggleShowCard.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both normal submit buttons share the non-quick path.
            case R.id.btn_submit:
            case R.id.btn_submit_note:
                
                submitHandle();

                break;
            case R.id.comment_mouse:
                // 鼠标状态下--允许滑动
                HandWriteConstants.CURRENT_MODE = Paintable.Mode.VIEW;
                
                mouse.setBackgroundResource(R.drawable.toolbar_selected_bg);
                pen.setBackgroundResource(R.drawable.toolbar_slector);
                eraser.setBackgroundResource(R.drawable.toolbar_slector);
                
                commentViewPager.setScrollable(true);
                break;
            case R.id.comment_pen:

                // The first tap only switches to draw mode; a tap while already drawing opens the
                // pen settings popup. The eraser works the same way with CLEAN.
                if (HandWriteConstants.CURRENT_MODE == Paintable.Mode.DRAW)
                {
                    if (penPopupWindow == null)
                    {
                        penPopupWindow = new PenPopupWindow(getActivity());
                    }
                    penPopupWindow.showPopupWindow(pen);
                }
                HandWriteConstants.CURRENT_MODE = Paintable.Mode.DRAW;
                
                mouse.setBackgroundResource(R.drawable.toolbar_slector);
                pen.setBackgroundResource(R.drawable.toolbar_selected_bg);
                eraser.setBackgroundResource(R.drawable.toolbar_slector);
                
                commentViewPager.setScrollable(false);
                break;
            case R.id.comment_eraser:


                if (HandWriteConstants.CURRENT_MODE == Paintable.Mode.CLEAN)
                {
                    if (eraserPopupWindow == null)
                    {
                        eraserPopupWindow = new EraserPopupWindow(getActivity());
                    }
                    eraserPopupWindow.showPopupWindow(eraser);
                }
                HandWriteConstants.CURRENT_MODE = Paintable.Mode.CLEAN;
                
                mouse.setBackgroundResource(R.drawable.toolbar_slector);
                pen.setBackgroundResource(R.drawable.toolbar_slector);
                eraser.setBackgroundResource(R.drawable.toolbar_selected_bg);
                
                commentViewPager.setScrollable(false);
                break;
            case R.id.comment_whiteboard:

                // An installed check comes first; the explicit component launch is still wrapped,
                // and if it throws the same install toast is shown.
                if (!AppInfoUtils.isAppInstalled(getActivity(), "com.iflytek.whiteboard"))
                {
                    Toast.makeText(getActivity(), "请安装\"白板\"应用", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        Intent intent = new Intent();
                        ComponentName mcvComponetName =
                            new ComponentName("com.iflytek.whiteboard", "com.iflytek.whiteboard.ui.MCVActivity");
                        intent.setComponent(mcvComponetName);
                        getActivity().startActivity(intent);
                        
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "请安装\"白板\"应用", Toast.LENGTH_SHORT).show();
                    }
                    
                }
                
                break;
            case R.id.comment_camera:

                if (picturePopWindow == null)
                {
                    picturePopWindow = new PicturePopWindow(getActivity());
                }
                picturePopWindow.showPopupWindow(camera);
                
                break;
            // This listener is attached only after a successful subjective submit.
            case R.id.btn_back_report:
                
                AnswerReportActivity.goAnswerReport(getActivity(), mQuestionCmdInfo);
                
                break;
            case R.id.favorite_layout:

                favoriteHandle();
            
                break;
            case R.id.handup_layout:
                
                handupHandle();
                
                break;
            case R.id.expand_icon:
                
                mLinFloat.setVisibility(View.VISIBLE);
                mImgHide.setVisibility(View.VISIBLE);
                mImgExpand.setVisibility(View.GONE);
                
                break;
            case R.id.hide_icon://收起
                
                mLinFloat.setVisibility(View.GONE);
                mImgHide.setVisibility(View.GONE);
                mImgExpand.setVisibility(View.VISIBLE);
                
                break;
            case R.id.btn_close://关闭
                // Marking the submission complete makes isAnswer return true before the switch
                // event is posted.
                mSubmit.setSubmitState(IAnswerSubmit.SubmitState.SUBMIT_COMPLETE);
                //切到答题卡
                EventBus.getDefault().post(new SwitchFragmentEvent(1));
                break;
            case R.id.btn_quick_submit:
                // 快速答疑，不需要判断是否答题
                submitHandle(true);
                break;
            default:
                break;
        }
    }
    
    private boolean isRecommond()
    {
        // Either recommend box counts, since the card and the note panel each have one.
        return mBtnRecommend.isChecked() || mBtnRecommendNote.isChecked() ;
    }
    
    private void submitHandle()
    {
        submitHandle(false);
    }
    
    /**
     * Builds the submit JSON before checkCanSubmit; if that check fails, nothing else happens.
     * With no group chosen the group number is 0. Example: 5 questions with 2 unanswered shows a
     * confirm dialog, 0 unanswered submits at once, and 5 unanswered never submits through this
     * path.
     */
    private void submitHandle(final boolean isQuick)
    {
        // 点击提交答案按钮，发送消息10021106，捕捉提交答案jsonObj
        OpenSDK.writeBigDataLog("10021106", "10021003");
        final SubmitInfo submitInfo =
            mAnswerCarManger.getSumbmitJson(mAnswerId,
                mQuestionCmdInfo.workid,
                isRecommond() ? "rec" : "",
                mCurrentGroupInfo == null ? 0 : mCurrentGroupInfo.getGroupnum(),isQuick,isAnonymity);
        
        if (mAnswerCarManger.checkCanSubmit())
        {
            // 全没做
            if (submitInfo.mNotAnswerCount == submitInfo.mQuestionTotalNum)
            {
               // With nothing answered, a single-shot question is committed by the manager itself,
               // a multi-shot question asks for a screenshot, and every other type asks the
               // student to answer first.
               if( currInteractionType == InteractionType.SubjectAnswerWithShotSingle )
               {
                   mAnswerCarManger.autoCommit();
               }else if(currInteractionType == InteractionType.SubjectAnswerWithShot )
               {
                   ToastUtil.showShort(getActivity(), "请将批注内容截图后再提交!");
               }else
               {
                   ToastUtil.showShort(getActivity(), "请先答题后再提交!");   
               }
            }
            else
            {
                // 识别未回答问题并弹窗提示
                if (submitInfo.mNotAnswerCount != 0)
                {
                    DialogUtils.showOkCancelDialog(getActivity(),
                        getSubmitStringInfo(submitInfo.mNotAnswerCount),
                        new DialogUtils.IDialogCallback()
                        {

                            @Override
                            public void ok()
                            {
                                submitAnswerResult(submitInfo.mSubmitJson, isQuick);
                            }

                            @Override
                            public void cancel()
                            {
                            }
                        });
                }
                else
                {
                    submitAnswerResult(submitInfo.mSubmitJson, isQuick);
                }
            }
        }
    }
    
    private String getSubmitStringInfo(int notAnswerCount)
    {
        // For 2 unanswered the message is "还有2题未做,确认提交吗?"; a count of 0 leaves only "确认提交吗?".
        String ret =
            String.format("%s确认提交吗?", (notAnswerCount == 0) ? "" : ("还有" + notAnswerCount + "题未做,"));
        return ret;
    }
    
    private void submitAnswerResult(JSONObject jsonObject, final boolean isQuick)
    {
        // Start time for the duration written to the log file when the submit succeeds.
        final long submit_start_time = System.currentTimeMillis();
        
        // Photo infos are read from the manager at submit time and sent together with the JSON;
        // the callback below runs only on success.
        mSubmit.execue(jsonObject, mAnswerCarManger.getAnswerPhotoInfos(), new IAnswerSubmit.OnSubmitSuccess()
        {
            
            @Override
            public void onSuccess()
            {
                // After success the submit panels and tips are hidden, so the student cannot
                // submit the same question again from them.
                mSubmitPanel.setVisibility(View.GONE);
                mSubmitPanelNote.setVisibility(View.GONE);
                mAnswerCardTip.setVisibility(View.GONE);
                L.write_file("submit", "submit total time: "
                    + (System.currentTimeMillis() - submit_start_time));
                // A quick submit only disables its button; a normal submit relabels the button and
                // shows a toast.
                if (isQuick)
                {
                    mBtnQuickSubmit.setEnabled(false);
                }
                else
                {
                    mBtnSubmit.setText("已提交");
                    
                    // 提交成功
                    ToastUtil.showLong(getActivity(), "已提交");
                }
                
                // 显示答题结果
                mAnswerCarManger.showResult();
                
                // Subjective questions open the report at once and enable the back-to-report
                // button for later visits.
                if (mQuestionCmdInfo != null && mQuestionCmdInfo.isSubjectQuestion())
                {
                    // 主观题目
                    // 跳转到答题报告页面
                    AnswerReportActivity.goAnswerReport(getActivity(), mQuestionCmdInfo);
                    mBtnBackReport.setVisibility(View.VISIBLE);
                    mBtnBackReport.setOnClickListener(AnswerCarFragment.this);
                }
                
                // 训练终端切换
                if(mIsSwicth)
                {
                    setIsSwicth(false);
                    EventBus.getDefault().post(new SwitchFragmentEvent(1));
                }
            }
        });
    }
    
    private void handupHandle()
    {
        // Hand-up control command sent to the teacher; any exception while building or sending it
        // is printed and dropped.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("sortid", "control");
            jsonObject.put("type", "cls");
            jsonObject.put("action", "handup");
            jsonObject.put("stuid", UserInfoManger.getUserInfo().getUserId());
            MsgDirector.instance().getMeetSender().sendSubsendCommand(jsonObject, false, "teacher");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void favoriteHandle()
    {
        // The analytics event is sent on every tap, even when the card info is missing and nothing
        // is favorited.
        UmengClient.sendEvent(StuClassWorkEvent.CLICK_SHORTHAND);
        if (mCarInfo != null && mCarInfo.questionsWrap != null)
        {
            if (!mIsFavorite)
            {
                // Stores the question under mAnswerId with a draft picture URL built from the
                // sender id, then tells other screens through FavoriteNoteEvent(true).
                mCarInfo.questionsWrap.favorite(mAnswerId, Config.getUserDraftPicUrl(mQuestionCmdInfo.senderid, ""),mQuestionCmdInfo);
                // 收藏发送到我的笔记
                ToastUtil.showShort(getActivity(), "已收藏到课堂笔记");
                EventBus.getDefault().post(new FavoriteNoteEvent(true));
                StuUmeng.getInstance().favorite();
            }
            else
            {
                mCarInfo.questionsWrap.cancelFavorite(mAnswerId);
                EventBus.getDefault().post(new FavoriteNoteEvent(false));
                ToastUtil.showShort(getActivity(), "取消收藏");
            }
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // initView runs on both hide and show but rebuilds only when a new workid has arrived;
        // hiding also closes any open picture gallery.
        initView();
        if (hidden)
        {
            EventBus.getDefault().post(new DestroyActivityEvent(PictureGalleryActivity.class));
        }
    }

    /**
     * 答题卡是否无需再提示提交：只有待答题且未提交时返回false
     */
    public boolean isAnswer()
    {
        // 如果当前未接受过答题卡，则返回false--未显示答题卡，不用弹Dialog
        if (currInteractionType == null)
        {
            // Returns true when the card no longer needs a leave prompt. Example: Vote unsubmitted
            // gives false; Vote submitted gives true; TalkStart before the talk starts gives true;
            // Share, Rand and OpenScreenShare always give true.
            return false;
        }
        
        if (currInteractionType == InteractionType.QuickAnswer
            || currInteractionType == InteractionType.GroupAnswer
            || currInteractionType == InteractionType.Vote
            || currInteractionType == InteractionType.ChoiceAnswer
            || currInteractionType == InteractionType.JudgeAnswer
            || currInteractionType == InteractionType.SubjectAnswerWithPhoto
            || currInteractionType == InteractionType.SubjectAnswerWithShot
            || currInteractionType == InteractionType.SubjectAnswerWithShotSingle
            || currInteractionType == InteractionType.BlankfillingAnswer
            || currInteractionType == InteractionType.None         //老师只是出题，没有切换题型
            || currInteractionType == InteractionType.TalkStart //添加主题讨论
            )
        {
            // A discussion counts as pending only after the talk has started; other listed types
            // go straight to the submit-state check.
            if(currInteractionType != InteractionType.TalkStart || TalkMsgManager.instance().isStartTalk())
            {
                // 如果答题卡状态为已提交
                if (mSubmit != null && mSubmit.isSubmitComplete())
                {
                    return true;
                }
                // 答题卡处于未提交状态
                return false;
            }
            else
            {
                // 老师没开启讨论，不需要弹窗询问是否离开讨论
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Arrow icon on the toggle; set when each slide animation ends.
     */
    private ImageView mIvToggleShowCard;
    
    private void showOrHideAnswerPanel()
    {
        // Does nothing, and leaves isShow unchanged, when the note panel is absent or gone, so
        // only the screenshot layouts can slide.
        if (mSubmitPanelNote == null || mSubmitPanelNote.getVisibility() == View.GONE)
        {
            return;
        }
        
        // Slides the panel down by its own height minus the toggle's height, so the toggle stays
        // on screen. Example: a 400px panel with a 60px toggle moves 340px.
        int translationY = mSubmitPanelNote.getHeight() - mBtnToggleShowCard.getHeight();
        
        ObjectAnimator tranQuestionCardView =
            isShow ? ObjectAnimator.ofFloat(mSubmitPanelNote, "translationY", 0, translationY)
                : ObjectAnimator.ofFloat(mSubmitPanelNote, "translationY", translationY, 0);
        tranQuestionCardView.setDuration(500);
        tranQuestionCardView.start();
        
        tranQuestionCardView.addListener(new Animator.AnimatorListener()
        {
            
            @Override
            public void onAnimationStart(Animator animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // isShow has already been flipped when this runs, so after a collapse (isShow
                // false) the expand icon is shown.
                mIvToggleShowCard.setImageResource(isShow ? R.drawable.ic_collapse : R.drawable.ic_expansion);
            }
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });
        
        // Flipped right after the animation starts, so a second tap during the 500 ms reverses
        // from the full offset, not from the current position.
        isShow = !isShow;
    }
    
    public void onEventMainThread(SubmitEvent event)
    {
        if (event == null)
        {
            return;
        }
        
        // Only action 1 starts a submit, and always the non-quick one; other actions are ignored.
        if (event.action == 1)
        {
            submitHandle();
        }
    }
    
    public void onEventMainThread(HideAnswerCardEvent event)
    {
        // 答题报告中动画结束，收起答题卡
        // 如果未收起，则收起；否则不做任何处理
        if (event == null || !isShow)
        {
            return;
        }
        // Only collapses; an already collapsed panel is left alone by the check above.
        showOrHideAnswerPanel();
    }
    
    public void onEventMainThread(CleanStrokeEvent event)
    {
        if (event == null)
            return;
        
        // After the strokes are cleared, the pen click runs onClick: it switches to draw mode, or
        // opens the pen popup if already drawing.
        mAnswerCarManger.cleanStroke();
        pen.performClick();
    }
    
    public void onEventMainThread(DeleteNotebookEvent event)
    {
        if (event == null || event.mInfo == null)
            return;
        
        if (TextUtils.isEmpty(mAnswerId) || mLinFavorite == null)
            return;
    }
    
    /**
     * @Description: 连接中断
     * @Param: @param e
     * @Return: void
     */
    
    public void onEventMainThread(ConnectServiceEvent e)
    {
        if (e == null)
        {
            return;
        }
        // Only STATE_CONNECT_CLOSE is handled. An upload in progress is cancelled and reported as failed,
        // while other states are ignored.
        switch (e.mConnectState)
        {
            case ConnectServiceEvent.STATE_CONNECT_CLOSE:
                // 中断连接时，正在提交
                if (mSubmit != null && mSubmit.getSubmitState() == IAnswerSubmit.SubmitState.SUBMITING)
                {
                    // 取消提交，提示答题失败
                    mSubmit.cancel();
                    ToastUtil.showLong(getActivity(), "连接断开,提交失败!");
                }
                break;
            
            default:
                break;
        }
    }
    
    public void showCloseBtn()
    {
        // Has an effect only after a quick-answer layout has looked up the close button; each new
        // question hides it again.
        if(mBtnClose != null)
        {
            mBtnClose.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate, so a destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Set by the group popup callback and cleared for each new question; its group number goes
     * into the submit JSON.
     */
    private GroupInfo mCurrentGroupInfo;
    
    @Override
    public void setSelectedGroupInfo(GroupInfo info)
    {
        mCurrentGroupInfo = info;
        // The popup reference is dropped once a group is chosen, so closeGroupSelectPopupWindow
        // afterwards has nothing to close.
        mGroupSelctPopupWindow = null;
    }
}
