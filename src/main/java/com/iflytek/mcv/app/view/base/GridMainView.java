/*
 * Hosts a tabbed main screen that embeds activities in its container through the owning
 * ActivityGroup's local activity manager. onCreateView inflates the layout, finds the views, lets
 * an extension factory build the logout and chat parts and, when stored or configured user info
 * exists, starts a login and opens the main tab. Each tab switch destroys the embedded activities,
 * starts the chosen one into the container, records the tab index that the button handlers check,
 * and then sets the status bar style or fullscreen. The context must be an Activity, and an
 * ActivityGroup for any tab switch.
 */
package com.iflytek.mcv.app.view.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.ClassNoteActivity;
import com.iflytek.mcv.app.CourseRecorderActivity;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.app.MainActivity;
import com.iflytek.mcv.app.MyMcvActivity;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.helper.SmartClassHelper;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.mcv.utility.MyDisplayImageHelper;
import com.iflytek.mcv.utility.UiUtils;
import com.iflytek.mcv.utility.Utils;
import com.calnolix.apps.iemaker.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

public class GridMainView extends BaseLinearLayout {

    /**
     * Module ids serve both as local activity ids given to the local activity manager and as keys
     * that changeStatusColor compares.
     */
    public static final String MODULE_LOGIN = "Login";
    public static final String MODULE_LOGINOUT = "Loginout";
    public static final String MODULE_IMPORTEDFILES = "ImportedFiles";
    private static final String MODULE_COURSEWARES = "Coursewares";
    private static final String MODULE_CLASSNOTE = "classNote";
    private static final String MODULE_MYMCV = "mymcv";
    private static final String MODULE_USERINFOLIST = "userInfoList";

    /**
     * Request code that createEmptyMirco passes to startActivityForResult when it opens the
     * recorder.
     */
    public static final int ACTIVITY_RESULT_CREATE_MCV       = 100;
    public static final int ACTIVITY_RESULT_WS_SETTING       = 200;

    private View     mLoginBtn        = null;
    private TextView mLoginText       = null;
    private View     mImportedShowBtn = null;
    private View     mCoursewareShowBtn = null;
    private View     mBtnClassNote    = null;
    private View     mBtnMyMcv        = null;
    private LinearLayout mContainer   = null;
    private CircleImageView mBtnUserAvator = null;

    private View     mTopMenu         = null;

    /**
     * Current tab index: 1 main, 2 imported grid, 4 class note, 6 MyMcv; the click handlers
     * compare against it so that tapping the open tab does not reload it.
     */
    private int                   mCurrentTabIndex = 0;
    /**
     * Read by toggleLogin and changed only through setLoginBtnType.
     */
    private BaseGridActivity.LOGINBTN_TYPE mLoginBtnType = BaseGridActivity.LOGINBTN_TYPE.LOGIN;
    private HttpReqestFactory.IHttpReqestHandler mHttpReqHandler;
    private boolean               mIsPause         = false;
    private String                mVersionName     = null;

    private Activity             mGridActivity     = null;

    public GridMainView(Context context) {
        super(context);
        // Fails with a ClassCastException if the context is not an Activity; releaseLocalActivity
        // and switchGrid further cast the context to ActivityGroup.
        mGridActivity = (Activity)context;
    }

    /**
     * Must run after the layout is inflated in onCreateView, because every lookup searches this
     * view's inflated children.
     */
    private void findViews() {

        mTopMenu         = findViewById(R.id.grid_top);
        mLoginBtn        = findViewById(R.id.login_btn);
        mLoginText       = (TextView)findViewById(R.id.tv_user_name);
        mImportedShowBtn = findViewById(R.id.imported_btn);
        mCoursewareShowBtn = findViewById(R.id.courseware_btn);
        mBtnClassNote    = findViewById(R.id.btn_ClassNote);
        mBtnMyMcv        = findViewById(R.id.btn_MyMcv);
        mContainer       = (LinearLayout)findViewById(R.id.containerBody);
        mBtnUserAvator   = (CircleImageView) findViewById(R.id.img_user_avator);
        // The root view is handed to the factory as the parent for the chat UI, while the logout
        // UI is built onto this view itself.
        View parent = findViewById(R.id.root);

        // init LoginOut UI
        MircoDirector.getDirector().getMircoExtFactory()
                .buildUI(MircoFactoryProxy.TAG_LOGOUT_VIEW, this);

        //init chat ui
        MircoDirector.getDirector().getMircoExtFactory()
                .buildUI(MircoFactoryProxy.TAG_MAIN_CHAT_UI, (ViewGroup) parent);
    }

    public boolean isPause() {
        return mIsPause;
    }

    /**
     * The version name is looked up once and cached; a failed lookup returns null and leaves the
     * cache empty, so the next call tries again.
     */
    public String getVersion() {
        if (mVersionName == null) {
            mVersionName = getVersionName();
        }
        return mVersionName;
    }

    public void setupViews() {

        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Each tab handler switches only when its tab is not already current, so a second tap
        // leaves the embedded activity running.
        mImportedShowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentTabIndex != 1) {
                    switchtoMain();
                }
            }
        });

        mBtnClassNote.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mCurrentTabIndex != 4) {
                    switchToClassNote();
                }

            }
        });

        mCoursewareShowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The courseware button opens the ImportedGrid activity under tab index 2.
                if (mCurrentTabIndex != 2) {
                    switchtoImportedGrid();
                }
            }
        });

        mBtnMyMcv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Needs a current user, because getUserAvator reads it without a null check, unlike
     * switchGrid.
     */
    public void setUserAvatorAndName() {
        getUserAvator();
    }

    @Override
    public void onCreateView() {
        // Inflates into this view before findViews, so that the lookups find the children.
        inflate(getContext(), R.layout.activity_grid, this);

        HttpReqestFactory factory = new HttpReqestFactory(getContext());
        mHttpReqHandler = factory.createHttpReqHandler();

        ManageLog.Action("设备型号" + Utils.GetDeviceModel());
        findViews();
        UserInfo userinfo = SmartClassHelper.getInstance().readUserInfo(getContext());
        // Falls back to user info from a config file when none was read from storage; with
        // neither, no login is started and no tab is opened.
        if (userinfo == null) {
            userinfo = SmartClassHelper.getInstance().tryGetUserInfoByConfigFile();
        }
        if (userinfo != null) {

            mHttpReqHandler.smartclassLogin(getContext(), userinfo);
            // The main tab is opened straight after smartclassLogin returns.
            switchtoMain();

        }

    }

    @Override
    public void onResumeView() {
        mIsPause = false;

    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onPauseView() {
        mIsPause = true;

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Appending a random UUID as a query string makes every avatar request URL different, so a
     * cache keyed by URL cannot return an earlier image.
     */
    private void getUserAvator() {
        MyDisplayImageHelper.getInstance().displayImage(
                MircoGlobalVariables.getCurrentUser().getAvator()+
                "?"+UUID.randomUUID().toString(), mBtnUserAvator);
        mLoginText.setText(MircoGlobalVariables.getCurrentUser().getDisplayName());

    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersionName() {
        try {
            PackageManager manager = ((Activity)this.getContext()).getPackageManager();
            // Flags 0 asks for the basic package info only; a NameNotFoundException makes the
            // method return null.
            PackageInfo info = manager.getPackageInfo(this.getContext().getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the presenter state and then starts the recorder for a result with the extra doc set to
     * pdf; it is static so any activity can call it.
     */
    public static void createEmptyMirco(Activity context) {
        MircoGlobalVariables.setPresenterState(true);
        Intent it = new Intent(context, CourseRecorderActivity.class);
        it.putExtra("doc", "pdf");
        context.startActivityForResult(it, ACTIVITY_RESULT_CREATE_MCV);
    }

    public void toggleLogin() {

        // Any login button state other than LOGIN reopens the main tab; in the LOGIN state nothing
        // happens.
        if (!mLoginBtnType.equals(BaseGridActivity.LOGINBTN_TYPE.LOGIN)) {
            switchtoMain();

        }

    }

    /**
     * Destroys the local activities registered under the imported-files and coursewares ids,
     * finishing them, and then removes all views so the container is empty for the next tab.
     */
    private void releaseLocalActivity() {
        ((ActivityGroup)getContext()).getLocalActivityManager()
                .destroyActivity(MODULE_IMPORTEDFILES, true);
        ((ActivityGroup)getContext()).getLocalActivityManager().destroyActivity(MODULE_COURSEWARES, true);

        mContainer.removeAllViews();
        System.gc();
    }

    public void switchtoMain() {
        switchGrid();

    }

    public void switchGrid() {
        // The main tab is index 1, hosted under the Loginout id; in local mode the top menu is
        // shown again.
        switchGrid(1, MODULE_LOGINOUT, MainActivity.class);
        if (MircoGlobalVariables.isLocaltype()) {
            showTop();
        }
        // A resource of 0 clears a button's background, so only the imported button is marked
        // active.
        mLoginBtn.setBackgroundResource(0);
        mImportedShowBtn.setBackgroundResource(R.drawable.microclass_bg_tab_active);
        mCoursewareShowBtn.setBackgroundResource(0);
        mBtnMyMcv.setBackgroundResource(0);
        mBtnClassNote.setBackgroundResource(0);
        UserInfo userinfo = MircoGlobalVariables.getCurrentUser();
        if (userinfo != null) {
            getUserAvator();
            // Teachers get the login view built by the extension factory; others get the student
            // tab set, with the imported and class note buttons shown and the courseware and MyMcv
            // buttons hidden.
            if (userinfo.isTeacher()) {
                MircoDirector.getDirector().getMircoExtFactory()
                        .buildUI(MircoFactoryProxy.TAG_LOGIN_VIEW, this);
            }
            else {
                showStudentTab();
            }
        }
    }

    protected void switchToClassNote() {

        switchGrid(4, MODULE_CLASSNOTE, ClassNoteActivity.class);
        mBtnClassNote.setBackgroundResource(R.drawable.microclass_bg_tab_active);
        mLoginBtn.setBackgroundResource(0);
        mImportedShowBtn.setBackgroundResource(0);

    }

    public void switchMyMcv() {
        switchGrid(6, MODULE_MYMCV, MyMcvActivity.class);
        mCoursewareShowBtn.setBackgroundResource(0);
        mLoginBtn.setBackgroundResource(0);
        mImportedShowBtn.setBackgroundResource(0);
        mBtnMyMcv.setBackgroundResource(R.drawable.microclass_bg_tab_active);

    }

    public void switchtoImportedGrid() {
        switchGrid(2, MODULE_IMPORTEDFILES, ImportedGrid.class);
        mCoursewareShowBtn.setBackgroundResource(R.drawable.microclass_bg_tab_active);
        mLoginBtn.setBackgroundResource(0);
        mImportedShowBtn.setBackgroundResource(0);
        mBtnMyMcv.setBackgroundResource(0);
    }

    /**
     * Replaces the container content with the given local activity.
     *
     * @param type tab index to select
     * @param activityId id of the local activity
     * @param desView activity class to start
     */
    public void switchGrid(int type, String activityId, Class<?> desView) {

        // The index is recorded before the container is rebuilt.
        mCurrentTabIndex = type;
        // Releasing first empties the container, so the activity started next is the only view
        // added to it by this switch.
        releaseLocalActivity();
        // The started activity's decor view is added to fill the container in both width and
        // height.
        mContainer.addView(((ActivityGroup)getContext()).getLocalActivityManager()
                .startActivity(activityId,
                        new Intent(getContext(), desView).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        changeStatusColor(type, activityId);
    }

    private void changeStatusColor(int type, String activityId){
        // Status styling applies only when UiUtils.getScreenSizeOfDevice(7, ...) returns true,
        // local mode is off and neither Utils device check matches; in every other case the window
        // is made fullscreen.
        if (UiUtils.getScreenSizeOfDevice(7, mGridActivity.getResources()) && !MircoGlobalVariables.isLocaltype()
                 && !Utils.isEeEnEben()  && !Utils.isLenovo()) {
            // Types 0 to 2 choose by module id: Login gets the image, while Loginout, imported
            // files or coursewares get a solid color; type 3 always gets the image, and types 4
            // and 6 change nothing. For example switchtoMain passes 1 and Loginout, so the color
            // is set.
            switch (type) {
                case 0:
                case 1:
                case 2:
                    if(activityId.equals(MODULE_LOGIN)) {
                        UiUtils.setImage(mGridActivity, R.drawable.login_top_bg);
                    } else if(activityId.equals(MODULE_LOGINOUT)
                            || activityId.equals(MODULE_IMPORTEDFILES)
                            || activityId.equals(MODULE_COURSEWARES)
                            ){
                        UiUtils.setColor(mGridActivity, Color.parseColor("#4b9eff"));
                    }
                    break;
                case 3:
                    UiUtils.setImage(mGridActivity, R.drawable.login_top_bg);
                    break;
            }
        }else {
            mGridActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The type is always stored, but the text is set only once findViews has filled mLoginText.
     */
    public void setLoginBtnType(BaseGridActivity.LOGINBTN_TYPE type, String btn_string) {
        mLoginBtnType = type;
        if (mLoginText != null) {
            mLoginText.setText(btn_string);
        }

    }

    private void showStudentTab() {
        mImportedShowBtn.setVisibility(View.VISIBLE);
        mCoursewareShowBtn.setVisibility(View.GONE);
        mBtnClassNote.setVisibility(View.VISIBLE);
        mBtnMyMcv.setVisibility(View.GONE);
    }
    public void updateLogoutUI() {

        mImportedShowBtn.setVisibility(View.GONE);
        mCoursewareShowBtn.setVisibility(View.GONE);
        mBtnClassNote.setVisibility(View.GONE);
        mBtnMyMcv.setVisibility(View.GONE);
    }

    /**
     * Leaves the MyMcv button's visibility as it was.
     */
    public void updateLoginUI() {
        mImportedShowBtn.setVisibility(View.VISIBLE);
        mCoursewareShowBtn.setVisibility(View.VISIBLE);
        mBtnClassNote.setVisibility(View.GONE);
    }

    public void setCurrentTabIndex(int tabIndex) {
        mCurrentTabIndex = tabIndex;

    }

    public int getCurrentTabIndex() {

        return mCurrentTabIndex;
    }

    /**
     * Does nothing when no view with that id is found under this view.
     */
    public void setOnClickListener(int id, OnClickListener l) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    /**
     * The null check covers calls made before findViews has set mTopMenu.
     */
    public void hideTop() {
        if (mTopMenu != null) {
            mTopMenu.setVisibility(View.GONE);
        }
    }

    public void showTop() {
        if (mTopMenu != null) {
            mTopMenu.setVisibility(View.VISIBLE);
        }
    }

}
