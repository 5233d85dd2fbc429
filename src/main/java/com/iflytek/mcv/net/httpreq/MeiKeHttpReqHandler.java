/*
 * Runs token checks, courseware pushes and logouts for the MEIKE request type as background tasks
 * on ParamPool.asyncTaskExecutor. upload zips a recorded courseware folder and posts it, autoLogin
 * validates the saved token, and loginout asks the server to log out. The tasks' onPostExecute
 * methods update the GridActivity held in mContext, and the check and push tasks both write the
 * shared isSuccess field. These methods return before their tasks finish, so their results come
 * from earlier work. The remaining overrides do nothing or return null or false.
 */
package com.iflytek.mcv.net.httpreq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.GridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.NewsResult;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.UserResults;
import com.iflytek.mcv.net.NewsResultAsyncTask;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.UserApis;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.DialogUtils;
import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.io.IOException;

public class MeiKeHttpReqHandler  implements HttpReqestFactory.IHttpReqestHandler {
	
	private boolean isSuccess = false;
	
	private String mNickName = null;

	Context mContext;
	public MeiKeHttpReqHandler(Context context) {
		this.mContext = context;
	}

	public boolean login(String... params) {
		return false;
	}


	public boolean importNetImportedList(){
		return false;
	}
	
	public boolean register(String... params){
		return false;
	}

	/**
	 * Only params[0] is used. The return value is whatever the last finished check or push task
	 * stored, because the new task has not run yet; empty params set false and start nothing.
	 */
	public boolean upload(int type, String... params) {
		if (params.length > 0) {
			String coursewareName = params[0];
			PushTaskForMeiKe task = new PushTaskForMeiKe(mContext, type);
			task.executeOnExecutor(ParamPool.asyncTaskExecutor, new String[] { coursewareName });
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}
	
	@Override
	public boolean autoLogin(String... params) {
		// A null or empty token makes the task skip the network call and finish on the failure
		// path.
		String token = MircoGlobalVariables.getUserToken();
		CheckTokenTaskForMeiKe checkTask = new CheckTokenTaskForMeiKe(mContext);
		checkTask.executeOnExecutor(ParamPool.asyncTaskExecutor, new String[] { token });
		return isSuccess;
	}

	private class CheckTokenTaskForMeiKe extends
			NewsResultAsyncTask<String, Void, UserResults.CheckTokenResult> {

		public CheckTokenTaskForMeiKe(Context context) {
			super(context);
		}

		@Override
		protected UserResults.CheckTokenResult doInBackground(String... params) {
			UserResults.CheckTokenResult checkTokenResult = null;
			if (params.length > 0) {
				String token = params[0];
				if ((token != null) && (!token.equals(""))) {
					checkTokenResult = UserApis.checkToker(
							mContext.getApplicationContext(), token);
				}
			}

			return checkTokenResult;
		}

		@Override
		public void onPostExecute(UserResults.CheckTokenResult result) {
			super.onPostExecute(result);
			isSuccess = (result != null) && result.isSuccess();
			if (isSuccess) {
				mNickName = result.getNickName();
				((GridActivity) mContext)
						.setLoginBtnType(BaseGridActivity.LOGINBTN_TYPE.LOGOUT, mContext.getString(R.string.tab_logout, mNickName));
				((GridActivity) mContext).switchtoImportedGrid();
				
			} else {
				// Only a non-null result that is not a network error clears the saved token. A
				// null result or a network failure keeps it, yet the global token becomes "" on
				// every failure. mContext must be a GridActivity for these casts.
				if (result != null && !result.isNetworkError()) { //不是网络错误也就是说明token失效了。
					IniPreferenceDao.putUserToken(
							mContext,
							"Mcv_Settings",
							"",
							""
							);
				}
				((GridActivity) mContext).switchtoImportedGrid();
				MircoGlobalVariables.setUserToken("");
			}
		}
	}

	private class PushTaskForMeiKe extends NewsResultAsyncTask<String, Void, NewsResult> {
		private int mModel = 0;
		public PushTaskForMeiKe(Context context, int model) {
			super(context);
			mModel = model;
		}

		@Override
		protected NewsResult doInBackground(String... params) {
			NewsResult pushedRes = null;

			// 压缩文件
			String coursewareTitle = params[0];
			// If the folder RECORD_FOLDER/<title> does not exist, nothing is sent and null is
			// returned. Title "lesson1" yields "lesson1.imk" in the temp folder, which is created
			// with a single mkdir if absent.
			File rsc = new File(Utils.RECORD_FOLDER, coursewareTitle);
			if (rsc.exists()) {
				File dest = new File(Utils.getTempFolder(mContext), coursewareTitle + ".imk");
				File parent = new File(Utils.getTempFolder(mContext));
				if (!parent.exists()) {
					parent.mkdir();
				}
				if (dest.exists()) {
					// A leftover archive from an earlier run is removed so the zip writes to a
					// fresh file.
					dest.delete();
				}
				try {
					dest.createNewFile();

					boolean rtn = Utils.zip(rsc, dest);
					if (rtn) {
						String token = MircoGlobalVariables.getUserToken();
						String accessUrl = dest.getPath();
						pushedRes = UserApis.postFile(mContext.getApplicationContext(), token, accessUrl);
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 删除临时文件
				if (dest.exists()) {
					dest.delete();
				}
			}
			return pushedRes;
		}

		@Override
		public void onPostExecute(NewsResult pushedRes) {
			super.onPostExecute(pushedRes);

			isSuccess = pushedRes != null && pushedRes.isSuccess();
			if (isSuccess) {
				// A dialog appears only on success with a non-null description; failures show
				// nothing.
				String resultDes = pushedRes.getResultDescription();
				if (resultDes != null) {
					DialogUtils.ShowConfirmDialog(mContext, resultDes, null);
				}
			}
		}
	};
	
	private class LogoutTaskForMeiKe extends NewsResultAsyncTask<String, Void, NewsResult> {

		public LogoutTaskForMeiKe(Context context) {
			super(context);
		}

		@Override
		protected NewsResult doInBackground(String... params) {
			// loginout starts this task only with a non-null token, so on that path the server
			// call always runs.
			String token = params[0];
			NewsResult logoutResult = null;

			if (token != null) {
				logoutResult = UserApis.logout(mContext.getApplicationContext(), token);
			}

			return logoutResult;
		}

		@Override
		public void onPostExecute(NewsResult logoutResult) {
			super.onPostExecute(logoutResult);
			// Only a successful server logout clears the stored and global tokens and returns the
			// grid, found through MyApplication, to login state.
			if (logoutResult.isSuccess()) {
				IniPreferenceDao.putUserToken(
						mContext,
						"Mcv_Settings",
						"",
						""
						);
				MircoGlobalVariables.setUserToken("");
				MyApplication myapp = (MyApplication) ((Activity) mContext).getApplication();
				GridActivity grid_activity = (GridActivity) myapp.getGridActivityInstances();
				if (null != grid_activity)
				{
					grid_activity.setLoginBtnType(BaseGridActivity.LOGINBTN_TYPE.LOGIN, mContext.getString(R.string.tab_login));
					grid_activity.switchtoLogin();
				}
			}
		}
	}

	@Override
	public void showUserInfo(Context whiteBoardActivity) {
		
	}

	@Override
	public void showStatePopupWindow(Context whiteBoardActivity) {
		
	}
	
	@Override
	public String getConfigUrl() { //config配置文件的url
		return null;
	}

	
	@Override
	public void update(String checkUrl) {
		
	}
	
	//获取APK下载/更新地址
	@Override
	public String getApkUpdateUrl()
	{
		return null;
	}

	@Override
	public HttpReqestFactory.HttpReq_Type getAppType() {
		return HttpReqestFactory.HttpReq_Type.HttpReqest_MEIKE;
	}

	@Override
	public Bundle getVersionInfo() {
		return null;
	}

	@Override
	public boolean requestedUpdate(String nowVersion, String string) {
		return false;
	}

	@Override
	public void login(HttpClientHandler.HttpCallBack listener, boolean isLocalType, String... params) {
		
	}
	@Override
	public void autoUpdate(String checkUrl) {
		
	}
	
	@Override
	public boolean loginout() {
		// A local flag, separate from the field. True means the task was started, not that the
		// server confirmed the logout; with no global token nothing is sent and false is returned.
		boolean isSuccess = false;
		String token = MircoGlobalVariables.getUserToken();
		if (token != null) {
			LogoutTaskForMeiKe logoutTask = new LogoutTaskForMeiKe(mContext);
			logoutTask.executeOnExecutor(ParamPool.asyncTaskExecutor, new String[] { token });
			isSuccess = true;
		}

		return isSuccess;
	}
	
	@Override
	public void smartclassLogin(Context context, UserInfo userInfo) {
		
	}
	
	@Override
	public void initSchoolListInfo(Context register_activity) {
		
	}
}
