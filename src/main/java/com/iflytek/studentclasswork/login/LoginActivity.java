/*
 * Shows a login screen and signs the user in, either online against remote services or offline
 * against the account and password saved after an earlier successful login. Online login runs on a
 * worker thread: it gets a client token, logs in to the cloud platform, and may fall back to a
 * check-user call. The worker then posts a message to the handler, and handleMessage, on the main
 * thread, maps the status code to a LoginStatus. popMsg then either saves the credentials and
 * opens MainTabActivity or shows an alert. The fields account, password and userInfo are shared
 * between the click handler, the worker threads and the handler.
 */
package com.iflytek.studentclasswork.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.launcher.model.UserInfo;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.MainTabActivity;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

/**
 * 登录Activity
 */
public class LoginActivity extends Activity implements Callback {

	private EditText accountTv;

	private EditText passwordEt;

	private Button loginBtn;

	private ImageButton clearAccount;

	private ImageButton clearPassword;

	/**
	 * Taken from the input fields when login is clicked; popMsg saves them on success, and the
	 * secondary login thread reads password.
	 */
	private String account;

	private String password;

	/**
	 * Shown without cancel when login starts, and dismissed on every handled message or on a
	 * failed offline check.
	 */
	private WaitProgressDialog dialog;

	/**
	 * Written by the online worker thread and read on the main thread after ONLINE_LOGIN_CODE
	 * arrives; null counts as a remote failure.
	 */
	private UserInfo userInfo;

	/**
	 * Created in onCreate with this activity as its callback, so worker-thread results reach
	 * handleMessage on the thread that created it.
	 */
	private Handler handler;

	private Context mContext;

	/**
	 * Static, so the double-click window is shared by every instance of this activity.
	 */
	private static long lastClickTime;

	private LoginStatus loginStatus = LoginStatus.LocalFail;

	/**
	 * Message what values; they must differ so handleMessage can tell online results from local
	 * ones.
	 */
	private final int ONLINE_LOGIN_CODE = 8;

	private final int LOCAL_LOGIN_CODE = 9;

	/**
	 * Categories passed to popMsg. nCode is used only by toString for logging and is not the
	 * server status code: server code 11 maps to UserExist(12), and 12 maps to SyncError(11).
	 */
	public enum LoginStatus {
		/**
		 * 远程登陆成功
		 */
		RemoteSuccess(1),
		/**
		 * 本地登陆成功
		 */
		LocalSuccess(2),

		NotActivated(3),

		RemoteFail(4),

		LocalFail(5),
		/** 密码错误 */
		AccountNotMatchPwd(6),
		/** 用户无权使用 */
		AccountForbidden(7),
		/** 用户已到期 */
		AccountOutDate(8),
		/** 非教师用户 */
		NotTeacher(10),
		/** 数据同步错误 */
		SyncError(11),
		/** 用户存在 */
		UserExist(12);

		private int nCode;

		LoginStatus(int _nCode) {
			this.nCode = _nCode;
		}

		public String toString() {
			return String.valueOf(nCode);
		}
	}

	private InputMethodManager imm;

	/**
	 * 获取建错查询用户Url
	 *
	 * @return
	 */
	private String getJcCheckUserUrl() {
		String jcapiBaseUrl = BaseConfig.getConfig("jcapibaseurl");
		// A non-empty "jcapibaseurl" config value overrides the built-in default; the path is
		// appended in both cases.
		return  (StringUtils.isEmpty(jcapiBaseUrl) ? BaseConfig.JC_API_BASE_URL : jcapiBaseUrl)
				+ "/CyCore/UserHome-checkUser";
	}

	/**
	 * 获取云平台登陆URL
	 *
	 * @return
	 */
	private String getUserLoginURL() {
		String yunbaseUrl = BaseConfig.getConfig("yunapibaseurl");

		// The suffix starts with '&', so the base URL must already carry a query part.
		return (StringUtils.isEmpty(yunbaseUrl) ? BaseConfig.YUN_API_BASE_URL : yunbaseUrl)
				+"&method=core.user.login&format=json";
	}

	/**
	 * 获取云平台登陆token
	 *
	 * @return
	 */
	private String getUserLoginTokenUrl() {
		String yuntokenbaseUrl = BaseConfig.getConfig("yuntokenbaseurl");
		return (StringUtils.isEmpty(yuntokenbaseUrl) ? BaseConfig.YUN_TOKEN_BASE_URL : yuntokenbaseUrl)
				+ "&grant_type=client_credentials";
	}

	/**
	 * 获取建错登陆Url
	 *
	 * @return
	 */
	private String getJcUserLoginUrl() {
		String jcapibaseUrl = BaseConfig.getConfig("jcapibaseurl");
		return (StringUtils.isEmpty(jcapibaseUrl) ? BaseConfig.JC_API_BASE_URL : jcapibaseUrl)
				+ "/HomeWork/home-LoginMCnew?type=a";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout for the soft keyboard instead of covering it, and keeps the keyboard
		// hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.login);
		mContext = this;
		dialog = new WaitProgressDialog(this);
		// Created before bindEvent, because the login click path can post to it.
		handler = new Handler(this);
		findView();
		bindEvent();
		// forMainAct 1 is a logout: the stored user is cleared and isLogin is set to false. Value
		// 2 calls the overridden finish, which tears everything down and exits the process. The
		// default is 0.
		int forMainAct = getIntent().getIntExtra("forMainAct", 0);
		if(forMainAct == 1) {
			UserInfoManger.clearUserInfo();
			IniUtils.putBoolean("isLogin", false);
		} else if (forMainAct == 2) {
			finish();
		}
		// Skips the login screen when the first cached file exists, whatever the extra. The second
		// file counts only if isLogin is true (true when never set) and forMainAct is 0. Example:
		// after a logout with forMainAct=1 and no first file, the screen stays.
		if (Config.getUserInfoJsonCyPath().exists()
				|| (Config.getNonCustomUserInfoJsonCyPath().exists()
				&& IniUtils.getBoolean("isLogin", true)
				&& forMainAct == 0)) {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			// super.finish bypasses this class's finish override, so the process keeps running
			// into MainTabActivity.
			super.finish();
		}
	}

	private void findView() {
		loginBtn = (Button) findViewById(R.id.button_login);
		accountTv = (EditText) findViewById(R.id.account);
		passwordEt = (EditText) findViewById(R.id.password);
		clearAccount = (ImageButton) findViewById(R.id.account_clear);
		clearPassword = (ImageButton) findViewById(R.id.passsword_clear);
		// Pre-fills the values that popMsg saved. Watchers are attached only later in bindEvent,
		// so this setText does not trigger the wipe of the password.
		accountTv.setText(IniUtils.getString("account", ""));
		passwordEt.setText(IniUtils.getString("password", ""));
	}

	private void bindEvent() {
		accountTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the account clears the password, so a saved password only ever goes
				// with its saved account.
				passwordEt.setText("");
				if (s.length() > 0) {
					clearAccount.setVisibility(View.VISIBLE);
				} else {
					clearAccount.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		accountTv.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Losing focus hides the clear button; gaining focus shows it only when the
				// trimmed text is non-empty.
				if (!arg1) {
					clearAccount.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(accountTv.getText().toString().trim())) {
					clearAccount.setVisibility(View.VISIBLE);
				}
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 1 means several characters arrived at once, as with a paste or setText,
				// and that hides the button. For example, setText("abc") gives count 3, so the
				// button is hidden. Empty text always hides it.
				if (count > 1)
					clearPassword.setVisibility(View.GONE);
				else
					clearPassword.setVisibility(View.VISIBLE);
				if (s.length() == 0)
					clearPassword.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					clearPassword.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
					clearPassword.setVisibility(View.VISIBLE);
				}
			}
		});
		clearAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				accountTv.setText("");
			}
		});
		clearPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEt.setText("");
			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks within 500 ms of the last accepted click are ignored.
				if (!isFastDoubleClick()) {
					account = accountTv.getText().toString();
					password = passwordEt.getText().toString();
					if (account == null || account.equals("")) {
						Toast toast = Toast.makeText(mContext, "请输入账号",
								Toast.LENGTH_LONG);
						toast.show();
					} else if (password == null || password.equals("")) {// 密码为空
						Toast toast = Toast.makeText(mContext, "请输入密码",
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						System.out.println(account);
						// 显示进度，不可返回
						dialog.show(false, false);
						boolean isOnline = checkNetWorkConnection();
						if (isOnline) {
							onlineLogin(account, password);
						} else {// 无网客户端登陆
							if (!localLogin(account, password))
							{
								dialog.dismiss();
								netWorkUnavailableTip(mContext);
							}
						}
					}
				}
			}

		});
	}

	// 判断网络是否连接
	private boolean checkNetWorkConnection() {
		ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, which is treated as
		// offline.
		NetworkInfo info = manger.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	// 给出提示 请检测网络连接
	public static void netWorkUnavailableTip(Context context) {
		Toast.makeText(context, "网络不可用，请联网后再试", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Returns at once; the outcome arrives later as an ONLINE_LOGIN_CODE message.
	 */
	public void onlineLogin(final String account, final String password) {
		final Runnable book_Info_run = new Runnable() {
			@Override
			public void run() {
				String json = getUserInfo();
				// On cloud success the raw JSON is written to the file that onCreate checks to
				// skip login on the next launch.
				if (userInfo != null && userInfo.getStatusCode() == 1) { // 云平台登录验证成功
					FileUtils.writeString(Config.getNonCustomUserInfoJsonCyPath().getPath(), json);
				} else if (userInfo == null || userInfo.getStatusCode() == 0) {
					// When there is no parsed user or the status is 0, the check-user endpoint is
					// called. Email and mobile are sent empty when they are unknown.
					String url = getJcCheckUserUrl();
					String para = "username=" + account + "&password=" + password;
					para += userInfo != null && !StringUtils.isEmpty(userInfo.getEmail()) ? "&email="
							+ userInfo.getEmail()
							: "&email=";
					para += userInfo != null && !StringUtils.isEmpty(userInfo.getPhoneNum()) ? "&mobile="
							+ userInfo.getPhoneNum()
							: "&mobile=";
					String response = HttpRequest.sendGet(url, para);
					int jcCheckUserResult = ReadJson
							.parseUserSyncResult(response);
					// A result other than 1 rewrites the status: -2 becomes 11 (UserExist) and any
					// other value becomes 12 (SyncError). Example: status 0 with result -2 gives
					// 11. A null userInfo stays null and ends up as RemoteFail.
					if (jcCheckUserResult != 1) { // 用户验证失败
						if (userInfo != null && jcCheckUserResult == -2) {
							userInfo.setStatusCode(11);
						} else if (userInfo != null)
							userInfo.setStatusCode(12);
					}
				}
				// Posted on every path, so handleMessage always runs and dismisses the dialog.
				Message msg = new Message();
				msg.what = ONLINE_LOGIN_CODE;
				handler.sendMessage(msg);
			}

			// Fetches a token by POST, then logs in by GET with the URL-encoded password. It sets
			// the userInfo field as a side effect and returns the raw response.
			private String getUserInfo() {
				String url = getUserLoginURL();
				String tokenUrl = getUserLoginTokenUrl();
				String token = ReadJson.getClientToken(HttpRequest.sendPost(tokenUrl, null));
				Log.d("getClientToken",token);
				String para = "value=" + account + "&password=" + URLEncoder.encode(password) + "&access_token=" + token;
				String result = HttpRequest.sendGet(url, para);
				userInfo = ReadJson.parseUserInfo(result);
				return result;
			}

		};
		new Thread(book_Info_run).start();
	}

	/**
	 * Succeeds only when both saved values are non-empty and both match exactly. The true result
	 * is returned before the message is handled.
	 */
	private Boolean localLogin(final String account, final String password) {
		String acc, pwd;
		acc = IniUtils.getString("account", "");
		pwd = IniUtils.getString("password", "");
		Boolean result = false;
		if (!StringUtils.isEmpty(acc) && !StringUtils.isEmpty(pwd)) {
			if (acc.equals(account) && pwd.equals(password)) {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = LOCAL_LOGIN_CODE;
						handler.sendMessage(msg);
					}
				})).start();
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard for the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ONLINE_LOGIN_CODE:
			if(userInfo != null) {
				// Status codes 0 and 6 both mean a wrong password, 4 and 5 both mean forbidden,
				// and any code not listed falls to RemoteFail.
				switch (userInfo.getStatusCode()) {
					case 1:
						loginStatus = LoginStatus.RemoteSuccess;
						// 获取极错学生帐号
						(new Thread(new Runnable() {
							@Override
							public void run() {
								String url = getJcUserLoginUrl();
								String account = userInfo.getUserAccount();
								String password = URLEncoder.encode(LoginActivity.this.password);
								String loginName = "loginName";
								// An account ending in "_jc" logs in by phone and one ending in
								// "_jce" by email; anything else uses the account name itself.
								if (userInfo.getUserAccount().endsWith("_jc")) {
									account = userInfo.getPhoneNum();
									loginName = "mobile";
								} else if (userInfo.getUserAccount()
										.endsWith("_jce")) {
									account = userInfo.getEmail();
									loginName = "email";
								}

								String para = "username=" + account
										+ "&password=" + password;
								String response = HttpRequest.sendGet(url, para);
								Log.e("JC Login Result:", response);
								// Each retry runs only if the previous attempt failed. The order
								// is phone, then email, then account name. A step is skipped when
								// its value is empty or was already used first. Example: "x_jce"
								// tries email, then phone, skips email, then tries the account
								// name.
								if (ReadJson.parseJcLoginResult(response) == false) {
									if (!StringUtils.isEmpty(userInfo.getPhoneNum())
											&& !loginName.equals("mobile")) {
										account = userInfo.getPhoneNum();
										para = "username=" + account + "&password=" + password;
										response = HttpRequest.sendGet(url, para);
										Log.e("JC Login Result:", response);
									}
								}
								if (ReadJson.parseJcLoginResult(response) == false) {
									if (!StringUtils.isEmpty(userInfo.getEmail())
											&& !loginName.equals("email")) {
										account = userInfo.getEmail();
										para = "username=" + account + "&password=" + password;
										response = HttpRequest.sendGet(url, para);
										Log.e("JC Login Result:", response);
									}
								}
								if (ReadJson.parseJcLoginResult(response) == false) {
									if (!StringUtils.isEmpty(userInfo.getUserAccount())
											&& !loginName.equals("loginName")) {
										account = userInfo.getUserAccount();
										para = "username=" + account + "&password=" + password;
										response = HttpRequest.sendGet(url, para);
										Log.e("JC Login Result:", response);
									}
								}

								if (ReadJson.parseJcLoginResult(response) == true) {
									userInfo.setJcLoginJson(response);
								}

								// The last response is written whatever its result.
								FileUtils.writeString(Config.getNonCustomUserInfoJsonPath().getPath(), response);
							}
						})).start();
						break;
					case 0:
						loginStatus = LoginStatus.AccountNotMatchPwd;
						break;
					case 6:
						loginStatus = LoginStatus.AccountNotMatchPwd;
						break;
					case 7:
						loginStatus = LoginStatus.AccountOutDate;
						break;
					case 2:
						loginStatus = LoginStatus.NotActivated;
						break;
					case 10:
						loginStatus = LoginStatus.NotTeacher;
						break;
					case 11:
						loginStatus = LoginStatus.UserExist;
						break;
					case 12:
						loginStatus = LoginStatus.SyncError;
						break;
					case 4:
						loginStatus = LoginStatus.AccountForbidden;
						break;
					case 5:
						loginStatus = LoginStatus.AccountForbidden;
						break;
					default:
						loginStatus = LoginStatus.RemoteFail;
						break;
				}
			} else {
				loginStatus = LoginStatus.RemoteFail;
			}
			// Every online outcome reaches popMsg with the status set above.
			if(userInfo == null) {
				popMsg(loginStatus);
			} else if (loginStatus == LoginStatus.RemoteFail) {
				popMsg(loginStatus);
			} else {
				popMsg(loginStatus);
			}
			break;
		case LOCAL_LOGIN_CODE:
			loginStatus = LoginStatus.LocalSuccess;
			popMsg(loginStatus);
			break;
		}
		// Dismissed for any message, even one with an unknown what.
		dialog.dismiss();
		// Returning false also lets the Handler run its own handleMessage.
		return false;
	}

	private void popMsg(LoginStatus status) {
		// Logs the field, which every caller has just set to the status passed in.
		Log.d("Login Result", loginStatus.toString());
		String msg = "";
		switch (status) {
		case RemoteSuccess:
		// On success the credentials are saved for offline login and pre-fill, isLogin is set, and
		// the main tab opens. super.finish is used so the process is not torn down.
		case LocalSuccess:
		{
			dialog.dismiss();
			IniUtils.putString("account", account);
			IniUtils.putString("password", password);
			IniUtils.putBoolean("isLogin", true);
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			super.finish();
			return;
		}
		case LocalFail:
			msg = "请在联网状态下登陆";
			dialog.dismiss();
			break;
		case RemoteFail:
			msg = "登录失败";
			dialog.dismiss();
			break;
		case AccountForbidden:
			msg = "您的账号已被禁用，请联系管理员开通账号权限";
			dialog.dismiss();
			break;
		case AccountNotMatchPwd:
			// Clears only the password, so the user can retype it under the same account.
			passwordEt.setText("");
			msg = "账号或密码输入错误，请重新输入";
			dialog.dismiss();
			break;
		case AccountOutDate:
			msg = "您的账号已到使用期限，请联系管理员重新开通使用";
			dialog.dismiss();
			break;
		case NotActivated:
			msg = "用户未激活";
			dialog.dismiss();
			break;
		case NotTeacher:
			msg = "该用户不是教师，请使用教师帐号登录";
			dialog.dismiss();
			break;
		case SyncError:
			msg = "用户名或密码错误";
			dialog.dismiss();
			break;
		case UserExist:
			msg = "账号重复，请联系管理员更改账号";
			dialog.dismiss();
			break;
		default:
			msg = "登陆失败";
			dialog.dismiss();
			break;
		}
		// Only failures show an alert. If the dialog cannot be shown, the error is only logged.
		if (status != LoginStatus.LocalSuccess
				&& status != LoginStatus.RemoteSuccess)
			try {
				new AlertDialog.Builder(mContext)
						.setTitle(
								getResources()
										.getString(
												com.iflytek.studentclasswork.R.string.prompt))
						.setMessage(msg)
						.setPositiveButton(
								getResources().getString(
										com.iflytek.studentclasswork.R.string.confirm),
								null).show();

			} catch (Exception e) {
				Log.e("", "cant Dialog!!");
			}
	}

	@Override
	public void finish() {
		// Unregisters and clears the shared managers, the event subscription and the fragments,
		// then exits the process with status 2. The default back key also calls this finish.
		PhoneLockManager.instance().unRegister(getApplicationContext());
		MeetHandler.instance().disConnect();
		CommandDispatcher.instance().clearAll();
		PhoneLockManager.instance().postEndLock(this);
		EventBus.getDefault().unregister(this);
		FragmentFactory.clearAll();
		super.finish();
		System.exit(2);
	}

	/**
	 * Returns true for a click under 500 ms after the last accepted one, and rejected clicks do
	 * not move the timestamp. Example: clicks at 1000, 1300 and 1600 ms give accepted, rejected
	 * (300 ms), then accepted (600 ms). A zero or negative gap is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
