/*
 * Shows the students of the current session with their hands-up state, and lets the teacher praise
 * selected students. The container mRlOnlineAndHandsup holds either the hands-up view or the
 * praise view. The praise button swaps in the praise view on its first press and sends praise on
 * the next, while the back text swaps the hands-up view back in. A spinner lists a free-class
 * entry first, then the classes loaded by ClassNameListManger; picking an entry either clears both
 * views (free class) or refills them with that class's students. Session changes reported by
 * StuHandUpHelper update the online counts and the hands-up list.
 */
package com.iflytek.real.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.ClassInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.controller.ClassNameListManger;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.utils.ServerUtils;
import com.iflytek.real.view.GoodToStuView;
import com.iflytek.real.view.ViewHandsUp;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：学生状态弹框
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class StudentStatusDialog extends BaseDialog implements MeetInfoController.IWebUserListener, View.OnClickListener, StuHandUpHelper.SessionChangerListener {

    private Context mContext;
    private ImageView mIvReturnWhiteBoard = null;
    private ClassNameListManger mManger = null;
    private Spinner mSpinClass;
    private ArrayAdapter<ClassInfo> mArrayAdapter;
    private RelativeLayout mRlOnlineAndHandsup = null;
    private ViewHandsUp mViewHandsUp = null;
    private GoodToStuView mGoodToStuView=null;
    private RelativeLayout mStatusBtn;
    private View mStatusChoose;
    private TextView mStatusText;
    private TextView mBack;
    private TextView mSendGood;
    private ImageView mBackImage;
    private View mViewSeptalLine = null;
    public boolean isFloatWindowExpand = true;
    /**
     * True while the praise view is in the container; both click handlers flip it.
     */
    private boolean isSelect=false;
    /**
     * True when the selected spinner entry's class id is "freeclass"; it decides how counts are
     * labelled and is passed to refreshItems.
     */
    private boolean isFreeClass=true;
    /**
     * Last valid spinner index; 0 is always the free-class entry, because it is added first.
     */
    private int mPosition = 0;
    /**
     * Only ever cleared and passed on as an empty list in free-class mode.
     */
    List<UserInfo> onlineUserinfos=new ArrayList<UserInfo>();
    List<UserInfo> offLineUserinfos=new ArrayList<UserInfo>();
    private boolean mIsGoClass;
    private MeetInfoController mMeetInfoController;

    /**
     * 构造函数
     *
     * @param context
     * @param isGoClass
     */
    public StudentStatusDialog(Context context, boolean isGoClass) {
        super(context, R.style.DialogMircoTheme);
        mContext = context;
        mIsGoClass = isGoClass;
    }

    @Override
    protected void bindViews() {
        // mBackImage is assigned in findViews, so findViews has to run first; a click reaches
        // onClick and dismisses the dialog.
        mBackImage.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        mRlOnlineAndHandsup = (RelativeLayout) findViewById(R.id.rl_online_and_handsup);
        mStatusBtn = (RelativeLayout) findViewById(R.id.status_btn);
        mStatusChoose = findViewById(R.id.status_choose);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mBackImage = (ImageView) findViewById(R.id.iv_return_white_board);
        mBack = (TextView) findViewById(R.id.top_back);
        mSendGood = (TextView) findViewById(R.id.send_good);
        mViewSeptalLine = findViewById(R.id.view_septal_line);
        // In local mode the separator is hidden whatever mIsGoClass is.
        if(MircoGlobalVariables.isLocaltype()){
         mViewSeptalLine.setVisibility(View.GONE);
        }
        mSendGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press: fill the praise view with all users known to StuHandUpHelper,
                // relabel the button as the confirm action, and show the back text.
                if (isSelect == false){//选中goodToStuView
                    mRlOnlineAndHandsup.removeAllViews();
                    mRlOnlineAndHandsup.addView(mGoodToStuView);
                    mGoodToStuView.refreshItems(StuHandUpHelper.getInstance().getUserInfoAll(), true);
                    ((TextView) v).setText("立即表扬");
                    mBack.setVisibility(View.VISIBLE);
                    mStatusText.setVisibility(View.GONE);
                    mStatusChoose.setVisibility(View.GONE);
                    isSelect = isSelect ? false : true;
                } else if (mGoodToStuView.getUserIds().size() == 0) {
                    ToastUtil.showLong(mContext, "请选择一个或多个学生进行表扬");
                } else {
                    ServerUtils.sendGoodToStuAction(mContext, convertListToJson(mGoodToStuView.getUserIds()));
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while the praise view is shown; clearing its selection makes the next
                // praise start empty.
                if (isSelect){
                    mSendGood.setText("表  扬");
                    mBack.setVisibility(View.GONE);
                    mStatusText.setVisibility(View.VISIBLE);
                    mStatusChoose.setVisibility(View.GONE);
                    if (mGoodToStuView != null){
                        mGoodToStuView.removeSelectUser();
                    }
                    mRlOnlineAndHandsup.removeAllViews();
                    mRlOnlineAndHandsup.addView(mViewHandsUp);
                    isSelect = isSelect ? false : true;
                }
            }
        });

        mArrayAdapter = new ArrayAdapter<ClassInfo>(getContext(), R.layout.simple_spinner_item);
        mArrayAdapter.setDropDownViewResource(R.layout.my_drop_down_item);
        mSpinClass = (Spinner) findViewById(R.id.spin_class);
        mSpinClass.setAdapter(mArrayAdapter);
        // Puts the free-class entry at index 0 before any classes load; setClassInfos keeps it
        // there on every rebuild.
        mArrayAdapter.add(ClassInfo.createFreeClass());
        mSpinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectClass(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
   }
    /**
     * An out-of-range index is only logged. Free class rebuilds the spinner list and empties both
     * views; any other class loads that class's students for the current user's uid and sends them
     * through getMeetUsersSuccess.
     */
    private void selectClass(int position){
        if (position >= 0 && position < mArrayAdapter.getCount()) {
            mPosition = position;
            ClassInfo classinfo = mArrayAdapter.getItem(position);
            String classid = classinfo.getClassid();
            isFreeClass = setFreeClass(classid);
            if(isFreeClass){
                setFreeClassView();
            } else {
                ArrayList<UserInfo> students = (ArrayList<UserInfo>) mManger.getClassStudents(MircoGlobalVariables.getCurrentUser().getUid(), classid);
                getMeetUsersSuccess(students);
            }
        } else {
            ManageLog.A("TAG", "超过索引");
        }

    }

    /**
     * Refills the adapter with the free-class entry plus the current user's classes, then
     * refreshes both views with an empty list.
     */
    private void setFreeClassView(){
        setClassInfos(mManger.getClassInfos(MircoGlobalVariables.getCurrentUser().getUid()));
        onlineUserinfos.clear();
        mGoodToStuView.refreshItems(onlineUserinfos, isFreeClass);
        mViewHandsUp.refreshItems(onlineUserinfos, isFreeClass);

    }

    /**
     * For ["a","b"] this returns [{"uid":"a"},{"uid":"b"}]; an empty list gives "[]".
     */
    private String convertListToJson(List<String> data) {
        JSONArray jsonArray = new JSONArray();
        int length = data.size();
        for (int i = 0; i < length; i++) {
            JSONObject tmpObj = new JSONObject();
            try {
                tmpObj.put("uid", data.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(tmpObj);
        }
        return jsonArray.toString();
    }

    @Override
    protected void initSize() {
        // Width and height come from dimension resources, truncated to int pixels.
        getWindow().setLayout((int) mContext.getResources().getDimension(R.dimen.wb_student_width),
                (int) mContext.getResources().getDimension(R.dimen.wb_student_height));
    }

    public void setMemberStateListener(memeberStateListener listener) {
        mListener = listener;
    }

    @Override
    protected void initControll() {
        // Both views share the container, and the hands-up view also writes into mStatusText; the
        // hands-up view is the one shown first.
        mViewHandsUp = new ViewHandsUp(this, mContext, mRlOnlineAndHandsup,mStatusText);
        mGoodToStuView = new GoodToStuView(this,mContext,mRlOnlineAndHandsup);
        mViewHandsUp.init();
        mGoodToStuView.init();
        mRlOnlineAndHandsup.removeAllViews();
        mRlOnlineAndHandsup.addView(mViewHandsUp);
        // Registers this dialog, so session changes call onSessioninfoChanger and
        // onSessioninfoOnlineNum.
        StuHandUpHelper.getInstance().setSessionChangerListener(this);
        beforeGoClass();
        mMeetInfoController = new MeetInfoController();
        mMeetInfoController.setWebUserListener(this);
        mManger = new ClassNameListManger();
        // When the class list is loaded, the dialog returns to free-class mode and the spinner is
        // filled from it; a failure is only logged.
        mManger.loadClassNameList(new ClassNameListManger.ILoadClassNameListener() {

            @Override
            public void onLoadComplete() {
                isFreeClass = true;
                setFreeClassView();
            }

            @Override
            public void onLoadFail(String fail) {
                ManageLog.A("StudentStatusDialog", "Open the list of students to fail");
            }
        });


    }

    /**
     * A null or empty list leaves just the free-class entry.
     */
    private void setClassInfos(List<ClassInfo> classInfos) {
        mArrayAdapter.clear();
        mArrayAdapter.add(ClassInfo.createFreeClass());
        if (classInfos != null && !classInfos.isEmpty()) {
            mArrayAdapter.addAll(classInfos);
        }
    }

    /**
     * 是否是上课前点击表扬按钮
     */
    private void beforeGoClass() {
        // Opened before class starts, the separator line is hidden.
        if (mIsGoClass == false) {
            mViewSeptalLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createRootView() {
        View view = View.inflate(mContext, R.layout.dialog_student_status, null);
        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the helper's hand-up state each time the dialog closes.
        StuHandUpHelper.getInstance().reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_white_board:
                this.dismiss();
                break;

        }
    }

    public void setViewHeight(View view, int viewH) {
        // The view's layout params must be RelativeLayout.LayoutParams, or this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        linearParams.height = viewH;
        view.setLayoutParams(linearParams);

    }

    private boolean setFreeClass(String classid) {
        // Needs an exact match with "freeclass"; a null classid throws NullPointerException.
        boolean isFreeClass = classid.equals("freeclass") ? true : false;
        return isFreeClass;
    }


    public interface memeberStateListener {
        public void onStateChange(SessionManager.SessionInfo changedSession);
    }


    private memeberStateListener mListener;

    /**
     * The JSON-string variant does nothing; only the list variant refreshes the views.
     */
    @Override
    public void getMeetUsersSuccess(String jsonst) {

    }

    @Override
    public void getMeetUsersSuccess(ArrayList<UserInfo> parseUsers) {
        mGoodToStuView.refreshItems(parseUsers, isFreeClass);
        mViewHandsUp.refreshItems(parseUsers, isFreeClass);

    }

    @Override
    public void getMeetUsersFail() {
        ToastUtil.showShort(mContext, "获取班级成员失败!");
    }

    /**
     * 更新举手view
     */
    public void updateHandsUpView() {
        if (mViewHandsUp != null) {
            // Index 0 is the free class, so re-selecting it runs setFreeClassView again; for a
            // real class only the hands-up status of both views is updated.
            if (mPosition == 0) {
                selectClass(mPosition);
            } else {
                mViewHandsUp.updateStuHandsUpStatus();
                mGoodToStuView.updateStuHandsUpStatus();
            }
        }
    }


    @Override
    public void onSessioninfoOnlineNum(int allNum, int offLineNum, int handUpNum) {
        // Free class with allNum 3 shows "3人在线", and the empty placeholder shows only when allNum
        // <= 0.
        if (isFreeClass) {
            mStatusText.setText(allNum + "人在线");
            mViewHandsUp.showmViewEmpty(allNum<=0?true:false);
            mGoodToStuView.showmViewEmpty(allNum<=0?true:false);
        } else {
            // A class with allNum 2 and offLineNum 5 shows "2人在线,5人不在线"; the empty placeholder
            // shows only when both counts are 0 or less.
            mStatusText.setText(allNum + "人在线," + offLineNum + "人不在线");
            mViewHandsUp.showmViewEmpty(allNum <= 0 && offLineNum <= 0);
            mGoodToStuView.showmViewEmpty(allNum > 0 || offLineNum > 0?false:true);
        }
        // The hands-up count goes into the title in both modes.
        mViewHandsUp.setViewTitle(handUpNum);
    }


    @Override
    public void onSessioninfoChanger() {
         updateHandsUpView();
    }

}
