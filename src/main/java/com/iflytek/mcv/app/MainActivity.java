/*
 * Hosts a logged-in screen whose body is built by a UI helper placed in the container view, and
 * passes lifecycle calls, framework message 4098 and some activity results to that helper. On
 * creation it registers with the app module shell and with EventBus, and onDestroy unregisters
 * both. Upload events outside local mode store the course name, meeting id and record path, which
 * other code reads through the getters. Logout ends the HTTP session, closes every socket channel
 * and stops the room IP helper. Results carrying a picture are broadcast as a cover image path.
 */
package com.iflytek.mcv.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.AlbumBitmapUtils;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.RoomIpHelper;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.event.MEvent;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.mcv.task.CourseDownloader;
import com.iflytek.mcv.utility.Utils;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseMicroActivity implements IMsgHandler, View.OnClickListener {

    private static final String TAG = "LogoutActivity";

    /**
     * Request code compared in onActivityResult: results with this code skip the picture-path
     * branch but still go through record deletion and the cover broadcast.
     */
    public static final int FROM_PLAY_MICRO = 0X01;
    public static final int FROM_WITEBOARD_ACTIVITY = 0X02;

    private View mBtnLogout;

    private HttpReqestFactory.IHttpReqestHandler mHttpReqHandler;
    private MircoFactoryProxy.IUIHelper mUIHelper = null;

    private String picturePath = "";

    private String mcoursename = null;
    private String mmeetIdString = null;
    private String mmeetrecordpath = null;
    /**
     * Set to true only by an upload event carrying both a course name and a meeting id; this class
     * clears it only through the setter.
     */
    private boolean bUploadCourse = false;

    public   String getmeetRcordPath(){return  mmeetrecordpath;}

    public  String getLastCourseName(){
        return mcoursename;
    }
    public  String getLastCourseId(){
        return mmeetIdString;
    }

    public boolean getbUploadCourse(){
        return bUploadCourse;
    }
    public void setbUploadCourse(boolean value){
        bUploadCourse = value;
    }

    /**
     * Static, so it is shared by every instance and outlives the activity; logout sets it back to
     * true.
     */
    private static boolean mIsSelectClassUI = true;
    public static void setSelectClassUI(boolean value){
        mIsSelectClassUI = value;
    }
    public static boolean isSelectClassUI(){
        return mIsSelectClassUI;
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        // Paired with UnRegisterShell in onDestroy.
        AppModule.instace().RegisterShell(this);


        HttpReqestFactory reqFactory = new HttpReqestFactory(this);
        mHttpReqHandler = reqFactory.createHttpReqHandler();


        initUI();

        //注册event_bus
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        mBtnLogout = findViewById(R.id.logout_btn);
        mBtnLogout.setOnClickListener(this);

        ViewGroup vg = (ViewGroup)findViewById(R.id.containerBody);
        // The helper built here is used without a null check in onBackPressed, logout and
        // handleMessage, so those depend on initUI having run in onCreate.
        mUIHelper = MircoDirector.getDirector().getMircoExtFactory().buildUI(MircoFactoryProxy.TAG_LOGINING_VIEW, vg);

        mUIHelper.onCreateView();

        // 隐藏顶部菜单时同时隐藏退出登录按钮
        if(MircoGlobalVariables.isHideTopMenu()){
            mBtnLogout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // mIsExit comes from the base activity; when it is set, the helper is torn down and told
        // to exit before the base back handling runs.
        if( mIsExit ) {
            mUIHelper.onDestroyView();
            mUIHelper.onExit();
        }
        super.onBackPressed_i();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logout_btn:
                logout();
                break;
        }
    }

    /**
     * 注销
     */
    private void logout() {
        if(mHttpReqHandler != null)
            mHttpReqHandler.loginout();

        // The HTTP logout request is issued first, then the socket channels are closed and the
        // room IP helper is stopped, and only after that is the helper notified.
        MircoDirector.getDirector().getSocketChannelHandler().disConnectAll();
        RoomIpHelper.getInstance().setIsStop(true);

        mIsSelectClassUI = true;

        mUIHelper.onDone(4101);
        Utils.isFirstReceiveFlag = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if( mUIHelper != null ){
            mUIHelper.onResumeView();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("multicast","onPause stop multicast listener");

        if( mUIHelper != null ){
            mUIHelper.onPauseView();
        }

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if( mUIHelper != null ){
            mUIHelper.onDestroyView();
        }

        AppModule.instace().UnRegisterShell(this);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Context ctx, int msgType, Object arg0) {
        switch (msgType) {
            case 4098:
                mUIHelper.onDone(4098,arg0);
                break;
        }
        // Always reports the message as not consumed, even for 4098.
        return false;
    }

    /**
     * 当线程非UI线程时，使用EventBus.getDefault().post(event)将改事件发送出去，在对应的注册
     *为EventBus的UI线程中可调用此方法响应该事件进行更新,非UI线程可用
     * @param event
     */
    public void onEventMainThread(MEvent event){
        if(!MircoGlobalVariables.isLocaltype()) // 本地模式不响应该消息
        {
            if (event.getKey().equals("com.iflytek.mcv.event.MSG_UPLOADCLASSINFOR")) {
                mcoursename = ((MEvent.UpLoadClassInfor)event.getData()).mCoursename;
                mmeetIdString = ((MEvent.UpLoadClassInfor)event.getData()).mMeetid;
                mmeetrecordpath = ((MEvent.UpLoadClassInfor)event.getData()).mRecordfilepath;
                // The record path may still be null here; the flag depends only on the name and
                // the id.
                if(mcoursename!=null&&mmeetIdString!=null)  bUploadCourse = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: requestCode 200 is handed to the helper and returns at once; requestCode 5 with
        // RESULT_OK stores the path of the returned image URI, which is then broadcast below; 2001
        // and FROM_PLAY_MICRO never set a picture path.
        if( requestCode != FROM_PLAY_MICRO ){
            if( requestCode == 200 ){
                mUIHelper.onDone("onActivityResult", requestCode, resultCode, data);
                return;
            }
            if (resultCode==RESULT_OK && requestCode!=2001) {
                Uri uri = data.getData();
                picturePath = AlbumBitmapUtils.getPath(this, uri);
            }
        }

        if(resultCode==RESULT_OK){
            int fromTag = data.getIntExtra("result", 0);
            String coursename = data.getStringExtra("roomName");
            // A result extra of 1 together with a room name deletes that course from the record
            // folder.
            if(fromTag == 1/*FROM_SHOWRECORD*/  && coursename != null){
                CourseDownloader.deleteCourseware(Utils.RECORD_FOLDER, coursename);
            }
        }

        if (picturePath != null && !picturePath.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction("com.ifiltek.cover");
            intent.putExtra("ImgPath", picturePath);
            sendBroadcast(intent);
            // Cleared after sending so a later result without an image does not broadcast the same
            // path again.
            picturePath = "";
        }
    }
}
