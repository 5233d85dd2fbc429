/*
 * Holds a list of Data_AppInfo, built either from resolved activities or one message at a time,
 * with every access locked on mSync. Entries are matched by class name plus package name. clear
 * recycles each icon before emptying the list.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.jaldetec.bitmap.BitmapSpyManager;

import java.util.ArrayList;
import java.util.List;

public class Data_AppInfoSet {
	Object mSync = new Object();
	protected ArrayList<Data_AppInfo> mAppInfos;

	public Data_AppInfoSet(PackageManager pm, List<ResolveInfo> resolveInfos, BitmapSpyManager spy) {
		if (resolveInfos != null) {
			mAppInfos = new ArrayList<Data_AppInfo>(resolveInfos.size());
			synchronized (mSync) {
				for (ResolveInfo resolveInfo : resolveInfos) {
					Data_AppInfo appInfo = new Data_AppInfo(pm, resolveInfo, spy);
					mAppInfos.add(appInfo);
				}
			}
		} else {
			mAppInfos = new ArrayList<Data_AppInfo>();
		}
		return;
	}

	public Data_AppInfoSet(BitmapSpyManager spy) {
		this(null, null, spy);
		return;
	}

	/**
	 * Raw data that fromBytes rejects is dropped silently. A match on both class and package
	 * replaces the old entry and moves the new one to the end: with [A, B, C] and a new B, the
	 * list becomes [A, C, B].
	 */
	public void add(byte[] rawData, BitmapSpyManager spy) {
		Data_AppInfo appInfo = new Data_AppInfo(spy);
		boolean succ = appInfo.fromBytes(rawData);
		if (succ) {
			Data_AppInfo exist = null;
			synchronized (mSync) {
				for (Data_AppInfo _appinfo : mAppInfos) {
					if (_appinfo.mClassName.equals(appInfo.mClassName) &&
							_appinfo.mPackageName.equals(appInfo.mPackageName)) {
						exist = _appinfo;
						break;
					}
				}
				if (exist == null) {
					mAppInfos.add(appInfo);
				} else {
					mAppInfos.remove(exist);
					mAppInfos.add(appInfo);
				}
			}
		}
		return;
	}

	/**
	 * An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
	 */
	public Data_AppInfo get(int index) {
		synchronized (mSync) {
			return mAppInfos.get(index);
		}
	}

	public int size() {
		synchronized (mSync) {
			return mAppInfos.size();
		}
	}

	public void clear() {
		synchronized (mSync) {
			for (Data_AppInfo info : mAppInfos) {
				info.recycle();
			}
			mAppInfos.clear();
		}
		return;
	}
}
