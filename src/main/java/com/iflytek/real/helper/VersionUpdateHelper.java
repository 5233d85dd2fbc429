/*
 * Checks a server for a newer app build and reacts in the UI. testVersion reads the installed
 * version name and code. On a new thread it picks a version.xml URL from the version name's
 * suffix, built on a root URL taken from stored settings or a global default. The downloaded XML
 * is parsed into a Bundle of strings, and checkUpdate compares the server's versionCode with the
 * installed one. Every dialog and toast is posted through the context cast to Activity, so the
 * context must be an Activity; the two dialogs are created on first use and kept in fields for
 * reuse.
 */
package com.iflytek.real.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.VersionUtilty;
import com.iflytek.real.ui.dialog.LatestVersionDialog;
import com.iflytek.real.ui.dialog.VersionUpdateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionUpdateHelper
{
	private VersionUpdateDialog mVersionUpdateDialog;
	private LatestVersionDialog mLatestVersionDialog;
	private Context mContext;
	/**
	 * Entry point the check was started from; when it equals LOGIN, the already-latest dialog and
	 * the failure toast are not shown.
	 */
	private VersionUtilty.entranceType entrancetype;
	/**
	 * Holds the installed version name and code read at the start of a check; the name picks the
	 * update channel and the code is compared with the server's.
	 */
	class AppInfo
	{
		private String mVersionName;
		private int mVersionCode;

		public String getVersionName()
		{
			return mVersionName;
		}

		public void setVersionName(String mVersionName)
		{
			this.mVersionName = mVersionName;
		}

		public int getVersionCode()
		{
			return mVersionCode;
		}

		public void setVersionCode(int mVersionCode)
		{
			this.mVersionCode = mVersionCode;
		}
	}
	/**
	 * Update channels, each mapped by getApkUpdateUrl to its own version.xml folder on the server.
	 */
	private enum UpdateType
	{
		ZHKT, EBEN, HUIDU
	}
	/**
	 * isFromLogin is an entrance type, not a flag; checkUpdate compares it with LOGIN to decide
	 * whether to stay silent when no update is needed.
	 */
	public  VersionUpdateHelper(Context context,VersionUtilty.entranceType isFromLogin)
	{
		mLatestVersionDialog = null;
		mVersionUpdateDialog = null;
		entrancetype = null;
		mContext = context;
		this.entrancetype = isFromLogin;
	}
	
	/**
	 * The whole check runs off the UI thread because it opens an HTTP connection; results come
	 * back through runOnUiThread.
	 */
	public void testVersion()
	{
		new Thread()
		{
			public void run()
			{
				AppInfo appInfo = new AppInfo();
				appInfo.setVersionName(VersionUtilty.getVersionName(mContext));
				appInfo.setVersionCode(VersionUtilty.getVersionCode(mContext));
				getVersionInfoFromServer(appInfo);
			}
		}.start();
	}
	private void getVersionInfoFromServer(AppInfo appInfo)
	{
		URL url = null;
		try
		{
			String curApkName = "";
			// The channel is chosen by the lower-cased version name's suffix, so a name ending in
			// "ZHKT" matches zhkt. A name with none of the three suffixes leaves curApkName empty,
			// new URL("") throws MalformedURLException, url stays null and the error toast below
			// is shown.
			if (appInfo.getVersionName().toLowerCase().endsWith("zhkt"))
			{
				curApkName =  getApkUpdateUrl(UpdateType.ZHKT);
			}
			else if (appInfo.getVersionName().toLowerCase().endsWith("eben"))
			{
				curApkName =  getApkUpdateUrl(UpdateType.EBEN);
			}
			else if (appInfo.getVersionName().toLowerCase().endsWith("huidu"))
			{
				curApkName =  getApkUpdateUrl(UpdateType.HUIDU);
			}
			url = new URL(curApkName);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		if (url != null)
		{
			try
			{
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set, to 10 seconds. Any I/O or parsing failure is
				// caught below, including a missing versionCode that makes Integer.valueOf in
				// checkUpdate throw, and the check then ends with no message.
				conn.setConnectTimeout(10 * 1000);
				InputStream inputStream = conn.getInputStream();
				checkUpdate(inputStream, appInfo);
				conn.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					ToastUtil.showLong(mContext, "服务器配置地址错误！");
				}
			});
		}
	}

	public String getApkUpdateUrl(UpdateType type)
	{
		String url = "";

		if (type == UpdateType.ZHKT)
		{
			// The random number appended as a query makes each request URL distinct, so a cached
			// copy of version.xml is not reused.
			url = getConfigUrl() + "userfiles/android_apk/weike2_zhkt/version.xml?" + Math.random();
		}
		else if (type == UpdateType.HUIDU)
		{
			url = getConfigUrl() + "userfiles/android_apk/weike2_huidu/version.xml?" + Math.random();
		}
		else if (type == UpdateType.EBEN)
		{
			url = getConfigUrl() + "userfiles/android_apk/weike2_eben/version.xml?" + Math.random();
		}

		return url;
	}

	/**
	 * Every update URL is built on the site root returned here.
	 */
	public String getConfigUrl()
	{
		return getRootUrl();
	}

	/**
	 * 网站根目录
	 * 
	 * @return
	 */
	public String getRootUrl()
	{
		String url = IniPreferenceDao.getValue(mContext,"TIKU_Settings","url");
		if(TextUtils.isEmpty(url))
		{
			url = MircoGlobalVariables.getMircoUrl();
		}else{
			if(!url.startsWith("http://"))
			{
				url = "http://"+url;
			}
			
			if(!url.endsWith("/"))
			{
				url = url + "/";
			}
		}
		return url;
	}
	private void checkUpdate(InputStream inputStream, AppInfo appInfo)
	{
		// A failed or empty download yields a Bundle without versionName, which takes the last
		// branch.
		final Bundle bundle = getUpdateInfo(inputStream);
		if (bundle.getString("versionName") != null
			&& !TextUtils.isEmpty(bundle.getString("versionName")))
		{
			// Only the integer codes decide; versionName merely has to be present. With an
			// installed code of 12 and a server code of 13, an update is offered; with 13 and 13
			// it is not.
			boolean isUpdate = requestedUpdate(appInfo.getVersionCode(),
				Integer.valueOf(bundle.getString("versionCode")).intValue());
			if ((isUpdate) && (bundle.getString("displayMessage") != null))
			{
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Boolean.valueOf gives true only for "true" in any letter case, and false
						// for a missing isUpdate. The result is stored globally as the
						// force-update flag before the dialog opens.
						Boolean bIsUpdate = Boolean.valueOf(bundle.getString("isUpdate"));
						MircoGlobalVariables.setForceUpdateApk(bIsUpdate);
						// A reused dialog receives the new bundle through setData instead of being
						// rebuilt.
						if (mVersionUpdateDialog == null)
						{
							initVersionUpdateDialog(bundle);
						}
						else
						{
							mVersionUpdateDialog.setData(bundle);
						}
						mVersionUpdateDialog.show();
					}
				});
			}
			else if (bundle.getString("displayMessage") != null && !entrancetype.equals(VersionUtilty.entranceType.LOGIN)){
				((Activity) mContext).runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Reached when the server code is not higher, a message exists and the
						// check was not started from login.
						if (mLatestVersionDialog == null)
						{
							initLatestVersionDialog();
						}
						mLatestVersionDialog.show();
					}
				});
			}
		}else{
			// A missing version name means the download or parse failed or the file lacks that
			// element; the toast is skipped on the login path.
			if(!entrancetype.equals(VersionUtilty.entranceType.LOGIN)){
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					ToastUtil.showLong(mContext, "网络连接失败或暂无版本信息" + "\n"+"如有疑问，请拨打客服电话咨询");
				}
			});
			}
		}
	}
	/**
	 * Window features are requested before the first show. Both cancel options are turned off, so
	 * neither an outside touch nor the back key dismisses the dialog.
	 */
	private void initVersionUpdateDialog(Bundle bundle)
	{
		mVersionUpdateDialog = new VersionUpdateDialog(mContext, entrancetype);
		mVersionUpdateDialog.setBundle(bundle);
		mVersionUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mVersionUpdateDialog.setCanceledOnTouchOutside(false);
		mVersionUpdateDialog.setCancelable(false);
	}
	private void initLatestVersionDialog()
	{
		mLatestVersionDialog = new LatestVersionDialog(mContext);
		mLatestVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLatestVersionDialog.setCanceledOnTouchOutside(false);
		mLatestVersionDialog.setCancelable(false);
	}
	
	/**
	 * Splits both strings on dots and compares only as many trimmed segments as the shorter one
	 * has, returning true at the first segment that differs, whichever side is larger. "1.2.3" vs
	 * "1.2" gives false, "1.3" vs "1.2" gives true, and "1.1" vs "1.2" gives true.
	 */
	public boolean requestedUpdate(String currentVersion, String serverVersion)
	{
		String[] new_version = currentVersion.split("\\.");
		String[] old_version = serverVersion.split("\\.");

		int version = new_version.length < old_version.length ? new_version.length
			: old_version.length;
		try
		{
			for (int i = 0; i < version; i++)
			{
				if (new_version[i].trim().trim().equals(old_version[i].trim().trim()))
					continue;
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
	private boolean requestedUpdate(int currentVCode, int serverVCode)
	{
		return currentVCode < serverVCode;
	}
	/**
	 * Walks the XML events and copies the text of six known elements into the Bundle by tag name,
	 * at any depth. Other tags are ignored, and a repeated tag overwrites the earlier value.
	 */
	private Bundle getUpdateInfo(InputStream is)
	{
		Bundle bundle = new Bundle();

		try
		{
			XmlPullParserFactory pullPaserFactory = XmlPullParserFactory.newInstance();
			pullPaserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = pullPaserFactory.newPullParser();

			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					if ("versionName".equals(xmlPullParser.getName()))
					{
						// nextText consumes the element's text and stops on its END_TAG, so the
						// next() call below continues after the element.
						bundle.putString("versionName", xmlPullParser.nextText());
					}
					else if ("versionCode".equals(xmlPullParser.getName()))
					{
						bundle.putString("versionCode", xmlPullParser.nextText());
					}
					else if ("apkName".equals(xmlPullParser.getName()))
					{
						bundle.putString("apkName", xmlPullParser.nextText());
					}
					else if ("isUpdate".equals(xmlPullParser.getName()))
					{
						bundle.putString("isUpdate", xmlPullParser.nextText());
					}
					else if ("downloadURL".equals(xmlPullParser.getName()))
					{
						bundle.putString("downloadURL", xmlPullParser.nextText());
					}
					else if ("displayMessage".equals(xmlPullParser.getName()))
					{
						bundle.putString("displayMessage", xmlPullParser.nextText());
					}
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			// On a parse or read error the keys read so far are returned, so the caller may get a
			// partial bundle.
			e.printStackTrace();
			Log.v("NEW_V", "获取新版本错误");
		}
		catch (IOException e)
		{
			Log.v("NEW_V", "获取新版本错误");
		}

		return bundle;
	}

}
