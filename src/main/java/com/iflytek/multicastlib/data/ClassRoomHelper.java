/*
 * Keeps a process-wide list of known classrooms and a copy of the selected one. Multicast "ipinfo"
 * JSON is parsed into ClassRoomInfo entries that are merged by clsid, so a repeated classroom
 * replaces its old entry rather than adding another. Other methods seed, replace, clear, append to
 * or read the list, and most of them lock on the list object.
 */
package com.iflytek.multicastlib.data;

import android.text.TextUtils;

import com.iflytek.multicastlib.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 教室信息管理类 ，存放本地所有的教室
 * @hide
 */
public class ClassRoomHelper {

	/**
	 * 本地房间信息
	 */
	private static List<ClassRoomInfo> mRoomInfos = new ArrayList<ClassRoomInfo>();

	private static ClassRoomHelper mInstance = null;

	private boolean isStop = false;

	private boolean isReceivedWsIp = false;

	/**
	 * 当前选择的教室信息
	 */
	private ClassRoomInfo mCurrRoomInfo;

	public static ClassRoomHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ClassRoomHelper();
		}
		return mInstance;
	}

	/**
	 * 是否停止
	 * @param isStop
	 */
	public void setIsStop(boolean isStop) {
		// While true, classRoomInfoJsonParse ignores every message.
		this.isStop = isStop;
	}

	/**
	 * CMD为ipinfo 用于保存接收到的教室信息
	 * @param json
	 */
	public void classRoomInfoJsonParse(JSONObject json) {
		synchronized (mRoomInfos) {
			if (json != null) {
				String cmd = null;
				if(!isStop) {
					try {
						// A missing "cmd" throws JSONException, which is caught below, so the
						// message is dropped.
						cmd = json.getString("cmd");
						if (cmd != null && TextUtils.equals("ipinfo", cmd)) {
							String clsid = json.optString("clsid");
							String wsurl = json.optString("ws_url");
							String displayname = json.optString("displayname");
							try {
								// If decoding fails, the assignment is skipped and the
								// still-encoded text is kept.
								displayname = URLDecoder.decode(displayname, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}

							// Counts entries with a different clsid. A final count equal to the
							// list size means none matched and the room is new.
							int count = 0;

							if (clsid != null && !TextUtils.isEmpty(clsid)) {
								ClassRoomInfo info = new ClassRoomInfo();
								info.setClsId(clsid);
								info.setDisplayName(displayname);
								info.setWSUrl(wsurl);
								for (int i = 0; i < mRoomInfos.size(); i++) {
									if (TextUtils.equals(clsid, mRoomInfos.get(i).getClsId())) {
										mRoomInfos.set(i, info);
									} else {
										count++;
									}
								}

								// Example: the first ipinfo with a clsid, while the Utils flag is
								// false, sets the flag and puts a new room at index 0; later new
								// rooms are appended.
								if (!Utils.isFirstReceiveFlag) {
									Utils.isFirstReceiveFlag = true;
									if (count == mRoomInfos.size()) {
										mRoomInfos.add(0, info);
									}
								} else {
									if (count == mRoomInfos.size()) {
										mRoomInfos.add(info);
									}
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}

			}
		}
	}

	public void clearAllInfos() {
		synchronized (mRoomInfos) {
			if (mRoomInfos != null) {
				mRoomInfos.clear();
			}
		}
	}

	public boolean isEmpty() {
		synchronized (mRoomInfos) {
			return mRoomInfos == null || mRoomInfos.isEmpty();
		}
	}

	public void reformRoomInfos(ArrayList<ClassRoomInfo> infoList) {
		if(infoList != null && mRoomInfos != null) {
			synchronized (mRoomInfos) {
				mRoomInfos.clear();
				for(int i = 0; i < infoList.size(); i ++) {
					mRoomInfos.add(infoList.get(i));
				}
			}
		}
	}

	/**
	 * Returns a new list holding the same ClassRoomInfo objects, so changing the list does not
	 * touch the stored one, but editing an item does.
	 */
	public List<ClassRoomInfo> getAllInfos() {
		List<ClassRoomInfo> infos = null;
		if (mRoomInfos == null) {
			return null;
		} else {
			infos = new ArrayList<ClassRoomInfo>();
			for (int i = 0; i < mRoomInfos.size(); i++) {
				infos.add(getSingleRoomByIndex(i));
			}
		}
		return infos;
	}

	public void addInfo(ClassRoomInfo info) {
		synchronized (mRoomInfos) {
			if (info != null) {
				mRoomInfos.add(info);
			}
		}
	}

	public ClassRoomInfo getSingleRoomByIndex(int index) {
		// Any index outside 0..size-1 gives null instead of throwing.
		return (index >= 0 && index <= mRoomInfos.size() - 1) ? mRoomInfos
				.get(index) : null;
	}

	/**
	 * 初始化
	 * @param info
	 */
	public void initDefaultValues(ClassRoomInfo info) {
		// Seeds a default room: it is added to an empty list, and otherwise inserted at index 0
		// only when no entry has its clsid.
		synchronized (mRoomInfos) {
			if (info != null) {
				if (mRoomInfos == null) {
					mRoomInfos = new ArrayList<ClassRoomInfo>();
				}

				if (mRoomInfos.size() == 0) {
					mRoomInfos.add(info);
				} else {
					boolean ishas = false;
					for (int i = 0; i < mRoomInfos.size(); i++) {
						ClassRoomInfo rinfo = mRoomInfos.get(i);
						if (rinfo != null && TextUtils.equals(rinfo.getClsId(), info.getClsId())) {
							ishas = true;
						}
					}

					if (!ishas) {
						mRoomInfos.add(0, info);
					}
				}
			}
		}
	}

	/**
	 * 设置当前教室
	 * @param roominfo
	 */
	public void setCurrClassRoomInfo(ClassRoomInfo roominfo) {
		if (roominfo != null) {
			if (mCurrRoomInfo == null) {
				mCurrRoomInfo = new ClassRoomInfo();
			}
			// clone copies the ws url, clsid and display name into the held object, so later edits
			// to roominfo do not change it; the ip and time are not copied.
			roominfo.clone(mCurrRoomInfo);
		}
	}

	/**
	 * 获取当前教室
	 * @return
	 */
	public ClassRoomInfo getCurrClassRoomInfo() {
		return mCurrRoomInfo;
	}
}
