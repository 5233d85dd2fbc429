/*
 * Sets up the main grid screen and the app-wide services it depends on, then embeds the current
 * child activity. onCreate finishes at once when the activity is brought to front from recents;
 * otherwise it runs a fixed setup sequence. That sequence covers the restart marker, image loader,
 * DAO, director context, main view, folders, socket reset, temp cleanup, shell registration, the
 * optional extension handler, a first-launch database update and a default config file. The
 * activity re-registers itself with the application on create, focus change and resume, and clears
 * that registration on destroy. Messages toggle login, close the activity or parse room addresses.
 * Destroy disconnects every socket and exits when the embedded activity is in exit status.
 */
package com.iflytek.mcv.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.service.ConstDef;
import com.iflytek.elpmobile.utils.BaseApplication;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.view.base.GridMainView;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.RoomIpHelper;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.mcv.utility.MyDisplayImageHelper;
import com.iflytek.mcv.utility.UpdateImportedDatabaseUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mvc.umengs.UmengClient;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GridActivity extends BaseGridActivity implements IMsgHandler {

	public static final int MSG_CLOSE_ACTIVITY_INT = 0x2000;
	public static final String MSG_CLOSE_ACTIVITY_STRING = "close_activity";

	public static final int MSG_UPDATE = 3;
	public static final int MSG_UPDATE_AUTO = 4;

	private static final String TAG = "extapp-grid_activity";
	private GridMainView mGridMainView = null;
	private ProgressDialog mProgressDialogHorizontal;
	private MircoFactoryProxy.IExtAppHandler mExtAppHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relaunch from recent apps sets this flag. Finishing here prevents a second running
		// instance, and none of the setup below runs.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 防止从Recent Apps进入应用重复启动
			this.finish();
		} else {
			// The marker file signals an abnormal previous end. It is deleted after setting the
			// flag, so only this launch treats the start as a restart.
			if (FileUtils.isFileExist(MircoGlobalVariables.ERROR_END_FILEPATH)) {
				ManageLog.Action("异常重启, 微课堂2.0 老师 链接socket之前需要清空指令");
				MircoGlobalVariables.isErrorEnd = true;
				FileUtils.deleteFile(MircoGlobalVariables.ERROR_END_FILEPATH);
			}

			// Must precede setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			MyDisplayImageHelper.initImageLoader(this);

			ManageLog.Action("开启微课堂");
			NetworkUtils.onInitActivity(this);

			Utils.isFirstReceiveFlag = false;
			getActivityIntent();
			mGridMainView = new GridMainView(this);
			setContentView(mGridMainView);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			McvDaoManager.initMcvDao(this);
			
			// The Handler is created on the main thread here, so it posts to the main looper.
			MircoDirector.getDirector().setContext(this,new Handler());
			
			((MyApplication) getApplication()).setGridActivityInstances(this);
			
			// Runs after setContentView so the main view is attached before its setup.
			mGridMainView.onCreateView();
			
			Utils.createLocalDiskPath(Utils.APP_FOLDER);
			// A .nomedia file makes the media scanner skip the folder, keeping app images out of
			// the gallery.
			Utils.createLocalFile(Utils.APP_FOLDER + "/.nomedia"); // 设置不让应用的图片等文件在相册中显示

			mProgressDialogHorizontal = new ProgressDialog(this);
			initProgressDialogHorizontal();
			// Needs the content view in place because it looks up the top bar by id.
			initTopH();
			reSetWs();
			cleanup();
			AppModule.instace().RegisterShell(this);

			// When the factory is absent, mExtAppHandler stays null and every later use is
			// guarded.
			if (MircoDirector.getDirector().getMircoExtFactory() != null)
				mExtAppHandler = MircoDirector.getDirector().getMircoExtFactory().createExtAppHandler(this);

			if (mExtAppHandler != null) {
				mExtAppHandler.sendOpenMicroAppBroadcast();
			}

			initTask();
			// 启动之后在本地创建config.txt文件
			writeConfigTxt();

			// Stays "" when no user is logged in, and is passed to the analytics client as is.
			String coachID = "";
			if (MircoGlobalVariables.getCurrentUser() != null) {
				coachID = MircoGlobalVariables.getCurrentUser().getUid();
			}
			UmengClient.setContext(getApplicationContext(), coachID, Utils.GetDeviceModel());
		}
	}

	/**
	 * Stores the "name" extra globally; it is null when the extra is absent, and any exception is
	 * only logged.
	 */
	private void getActivityIntent() {
		try {
			String name = getIntent().getStringExtra("name");
			MircoGlobalVariables.setIntentFileName(name);
			ManageLog.Action("getActivityIntent name:"+name);
		} catch (Exception e) {
			e.printStackTrace();
			ManageLog.Exception(e);
		}
	}
	
	/**
	 * Writes the default address only when the config file is missing, so an existing file is
	 * never overwritten. An IOException is printed and may leave an empty file behind.
	 */
	private void writeConfigTxt () {
		File file = new File(MircoGlobalVariables.getUrlConfigPath());
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(file);
				byte[] defaultUrl = "http://www.school-portal.example/".getBytes();
				fos.write(defaultUrl);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		((MyApplication) getApplication()).setGridActivityInstances(this);
		// Content size is refreshed on every focus change, picking up any change in recording
		// dimensions.
		MircoConnHandler.getInstance().setContentSize(Utils.getCurrentRecordW(),Utils.getCurrentRecordH());
		super.onWindowFocusChanged(hasFocus);
	}

	private void cleanup() {
		// 清空SD卡上的用来存放转换过程中图片的文件夹
		Utils.cleanupFolder(Utils.TEMP_FOLDER_SAVE_CONVERT_IMG);
		Utils.cleanupFolder(Utils.TEMP_FOLDER_SAVE_HOMEWORK);
	}

	/**
	 * Views are set up on every call. The database update runs only while the "isFirst" preference
	 * is false, and the flag is stored right after the task starts, not when it completes.
	 */
	private void initTask() {
		mGridMainView.setupViews();
		if (!IniPreferenceDao.getBoolean(this, "welcomeGuide", "isFirst")) {
			UpdateDatabaseTask task = new UpdateDatabaseTask();
			task.executeOnExecutor(ParamPool.asyncTaskExecutor);
			IniPreferenceDao.putBoolean(this, "welcomeGuide", "isFirst", true);
		}
	}

	/**
	 * Rebuilds the imported-file and courseware tables inside one DAO transaction.
	 */
	public class UpdateDatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			McvDaoManager.getMcvDao().beginTransation();
			UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));
			UpdateImportedDatabaseUtils.updateCoursewareDatabase(-1);
			McvDaoManager.getMcvDao().endTransaction();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	public void setUserAvatorAndName() {
		mGridMainView.setUserAvatorAndName();
	}

	private void reSetWs() {
		MircoConnHandler.getInstance().reset();
		ProxyDirector.getDirector().getPduUIHandler().setActivity(this);
	}

	private void initTopH() {
		final View v = findViewById(R.id.grid_top);
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass, so the top height is
				// recorded once.
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				MyApplication.setTopH(v.getHeight());
			}
		});

		// The top bar is hidden unless the global local-type flag is set.
		if (!MircoGlobalVariables.isLocaltype()) {
			View top = findViewById(R.id.grid_top);
			top.setVisibility(View.GONE);
		}
	}

	private void initProgressDialogHorizontal() {
		mProgressDialogHorizontal.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平的进度条
		mProgressDialogHorizontal.setMessage(getResources().getString(R.string.progressdialog_msg));// 设置提示信息
		mProgressDialogHorizontal.setIndeterminate(false);// 设置进度条是否不明确
		mProgressDialogHorizontal.setCancelable(false);// 设置点击旁边或按返回按钮都不可消除掉该进度条
	}

	@Override
	protected void onResume() {
		super.onResume();

		((MyApplication) getApplication()).setGridActivityInstances(this);
		// The wake lock is acquired on each resume and released in onDestroy.
		Utils.acquirWakeLock(this);
		MobclickAgent.onResume(this);
		
		mGridMainView.onResumeView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mGridMainView.onPauseView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ManageLog.A("M_A", "stop");
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).setGridActivityInstances(null);
		Utils.releaseWakeLock(this);
		MainActivity.setSelectClassUI(true);
		super.onDestroy();

		// The embedded current activity decides whether closing this screen also ends the whole
		// app.
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		// 当前页面处于退出状态时断开所有连接并退出应用
		if (currentActivity instanceof BaseMicroActivity) {
			BaseMicroActivity baseActivity = (BaseMicroActivity) currentActivity;
			if (baseActivity.isExitStatus()) {
				MircoDirector.getDirector().getSocketChannelHandler().disConnectAll();
				BaseApplication.Exit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses always go to the embedded current activity; the grid itself does not close
		// on back.
		Activity a = this.getLocalActivityManager().getCurrentActivity();
		a.onBackPressed();
	}

	/**
	 * Reconnects through the extension handler when present, then reruns initTask.
	 */
	public void toggleLogin() {
		if (mExtAppHandler != null) {
			mExtAppHandler.initConnect();
		}
		initTask();
	}

	public String getVersionName() {
		// Returns null if the package lookup fails.
		String version = null;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void switchtoImportedGrid() {
		mGridMainView.switchtoImportedGrid();
	}

	@Override
	public void setLoginBtnType(LOGINBTN_TYPE type, String btn_string) {
		mGridMainView.setLoginBtnType(type, btn_string);
	}

	public void hideTop() {
		mGridMainView.hideTop();
	}

	public void switchMain() {
		mGridMainView.switchtoMain();
	}

	@Override
	public int getmCurrentTabIndex() {
		return mGridMainView.getCurrentTabIndex();
	}

	public void setmCurrentTabIndex(int currentTabIndex) {
		mGridMainView.setCurrentTabIndex(currentTabIndex);
	}
	
	@Override
	public boolean handleMessage(Context context, int what, Object obj) {
		// Never set to true, so every message is reported as unhandled and other handlers still
		// receive it.
		boolean isDone = false;
		switch (what) {
		case 4098: {
			// Login is toggled only when the current tab is not the first one (index 0).
			if (mGridMainView.getCurrentTabIndex() != 0) {
				mGridMainView.toggleLogin();
			}
		}
		break;
		case GridActivity.MSG_CLOSE_ACTIVITY_INT: {
			// Closes only when the payload's string form equals "close_activity"; other payloads
			// are ignored.
			if (obj != null && StringUtils.isEqual(MSG_CLOSE_ACTIVITY_STRING, obj.toString())) {
				this.finish();
			}
		}
		break;

		case ConstDef.MULTICASTBROAD_SUCCESS: {
			// For this message the payload is cast to JSONObject before parsing the room address
			// data.
			RoomIpHelper.getInstance().roomIpInfoJsonParse(this, (JSONObject) obj);
		}
		break;
		}

		return isDone;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		// Sent after super.finish, which only schedules the close, so the broadcast goes out while
		// the activity is still alive.
		if (mExtAppHandler != null) {
			mExtAppHandler.sendCloseMicroAppBroadcast();
		}
	}
}
