/*
 * Sets up the real-time variant of the shared application framework. The constructor flags the
 * globals as real-time, installs a RealTimeDirector as the proxy director and attaches an
 * ExtTikuFactory to the director. onCreate then publishes the static instance, makes sure the user
 * database directory exists and registers this context with the globals. The static instance is
 * set in onCreate and cleared in onTerminate, so getInstance returns null outside that span.
 */
package com.iflytek.real.app;

import android.annotation.SuppressLint;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.net.ExtTikuFactory;
import com.iflytek.real.utils.PreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class AppContext extends MyApplication {

	public static AppContext appContext;

	/**
	 * This runs before onCreate, so the preferences context and director setup are in place before
	 * the superclass onCreate runs.
	 */
	@SuppressLint("NewApi")
	public AppContext() {
		PreferencesUtil.setContext(this);
		MircoGlobalVariables.setRealtimeMirco(true);
		ProxyDirector.setDirector(new RealTimeDirector());

		MircoDirector.getDirector().setMircoExtFactory(new ExtTikuFactory());

		MircoDirector.getDirector().getPduUIHandler().setSyncMirco(true);
	}

	public void onCreate() {
		super.onCreate();
		appContext = this;
		createAppPath();
		MircoGlobalVariables.setAppContext(this);
		// 不在相机进程中执行
		try {
			
			String curProcName = OSUtils.getProcessName(this);
			// indexOf returns -1 when the name lacks "camera", so the local-type check runs in
			// every other process; a null process name throws here and is logged below.
			if (curProcName.indexOf("camera") < 0) {
				MircoGlobalVariables.isLocaltype();
			}
		} catch (Exception e) {
			ManageLog.Exception(e);
		}

	}

	private boolean inMainProcess() {
		String packageName = getPackageName();
		String processName = OSUtils.getProcessName(this);
		return packageName.equals(processName);
	}

	private void createAppPath() {
		creatDBPath();
	}

	private void creatDBPath() {
		String dbPatrh = Constant.USER_DB_PATH;
		File dbDir = new File(dbPatrh);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
	}

	public void onTerminate() {
		super.onTerminate();
		appContext = null;
	}

	public static AppContext getInstance() {
		return appContext;
	}

	public void initCrashReport(String appId) {
		CrashReport.initCrashReport(this, appId, false);
	}
}
