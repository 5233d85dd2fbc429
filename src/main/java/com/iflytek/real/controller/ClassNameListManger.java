/*
 * Keeps a local cache of a user's class list, each class's student list and subject info in a
 * key-value DAO, keyed by user id and a record key or class id. A per-user timestamp in SpUtils
 * marks the cache as expired after seven days. loadClassNameList serves the cache while it is
 * fresh. Otherwise it downloads the class list, stores it, renews the timestamp and downloads
 * every class's students, counting successes to decide when to report completion. loadSubject
 * makes sure the class list exists first, then fetches subjects for the first class and caches the
 * result.
 */
package com.iflytek.real.controller;

import android.text.TextUtils;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.ClassInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.real.app.AppContext;
import com.iflytek.real.db.SchemaDaoImpl;
import com.iflytek.real.model.SubjectInfo;
import com.iflytek.real.utils.Config;
import com.iflytek.real.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生名单管理员
 */
public class ClassNameListManger {
	public static String TAG = ClassNameListManger.class.getSimpleName();
	/**
	 * 7 days × 24 h × 3600 s × 1000 ms = 604800000 ms.
	 */
	private static final long MAX_EXPIRE_TIME = 604800000L;// 七天后过期
	private static final String UPDATE_TIME_KEY = "updateclasstime_";
	/**
	 * Replaced by each loadClassNameList call and read inside asynchronous callbacks, so a newer
	 * call redirects callbacks still pending from an older one.
	 */
	private ILoadClassNameListener mListener;

	/**
	 * Counts finished student-list downloads; it is reset at the start of each class list request.
	 */
	private int success = 0;

	/**
	 * Rows are read and written by user id plus a key: "key_class_record", "key_subject_record",
	 * or a class id for that class's student JSON.
	 */
	private SchemaDaoImpl mDao;

	public ClassNameListManger() {
		mDao = new SchemaDaoImpl(AppContext.getAppContext());
	}
	
	/**
	 * 加载学科信息
	 */
	public void loadSubject(final ILoadSubjectListener listener) {
		final String uid = MircoGlobalVariables.getCurrentUser().getUid();
		// When expired, the class list is reloaded first because the subject request needs the id
		// of the first cached class.
		if (!isExpire()) {
			ManageLog.A(TAG, "加载本地数据班级信息");
			requestSubjectInfo(uid, listener);
		} else {
			ManageLog.A(TAG, "重新从网络加载班级信息");
			loadClassNameList(new ILoadClassNameListener() {
				@Override
				public void onLoadComplete() {
					ManageLog.A(TAG, "开始加载学科信息");
					requestSubjectInfo(uid, listener);
				}

				@Override
				public void onLoadFail(String fail) {
					if (listener != null) {
						listener.onLoadFail(fail);
					}
				}
			});
		}
	}
	
	/**
	 * 请求学科信息
	 * @param uid 用户id
	 * @param listener 加载学科完成后的接口
	 */
	private void requestSubjectInfo(final String uid,final ILoadSubjectListener listener){
		String recordStr = mDao.queryValue(uid, "key_subject_record");
		// A stored "[ ]" counts as missing because spaces are stripped before comparing with "[]".
		if (TextUtils.isEmpty(recordStr)
				|| "[]".equals(recordStr.replace(" ", ""))) {
			String token = MircoGlobalVariables.getUserToken();
			List<ClassInfo> classInfos = getClassInfos(uid);
			// Subjects are fetched for the first class only. With no classes an empty subject
			// set is reported.
			if (classInfos != null && !classInfos.isEmpty()
					&& classInfos.get(0) != null) {
				HttpClient.getInstance().sendRequestUrl(
						null,
						Config.getSubjectUrl(uid, classInfos.get(0).getClassid()
								, token),
						new HttpClientHandler.HttpCallBack() {
	
							@Override
							public void success(String result) {
								ManageLog.A(TAG, "从网络加载学科信息成功！" + result);
								// The raw response is cached before parsing, so the next call
								// reads it from the database instead of the network.
								mDao.insertOrUpdate(uid, "key_subject_record", result);
								if (null != listener) {
									try {
										listener.onLoadSuccess(SubjectInfo.parse(result));
									} catch (Exception e) {
										ManageLog.A(TAG, "解析学科信息json失败!" + e);
										if (listener != null) {
											listener.onLoadFail(result);
										}
									}
								}
							}
	
							@Override
							public void fail(String result) {
								// A network failure is reported as success with an empty subject
								// set, not through onLoadFail.
								ManageLog.A(TAG, "没有班级信息，获取学科信息为空");
								if(null != listener){
									listener.onLoadSuccess(SubjectInfo.createEmpty());
								}
							}
						});
			} else if (null != listener) {
				listener.onLoadSuccess(SubjectInfo.createEmpty());
			}
		}else{
			ManageLog.A(TAG, "从本地加载学科信息成功！" + recordStr);
			if(null != listener){
				listener.onLoadSuccess(getSubjectInfo(uid));
			}
		}
	}

	/**
	 * 加载班级名单
	 */
	public void loadClassNameList(ILoadClassNameListener listener) {
		mListener = listener;
		final String uid = MircoGlobalVariables.getCurrentUser().getUid();
		// The cache is used only when it is both unexpired and non-empty; otherwise the request
		// falls through to the network.
		if (!isExpire()) {// 未过期时。首先去数据库查看
			String result = mDao.queryValue(uid,"key_class_record");
			if (!TextUtils.isEmpty(result)) {
				if (mListener != null) {
					mListener.onLoadComplete();
				}
				ManageLog.A(TAG, "加载本地数据班级列表:");
				return;
			}
		}
		ManageLog.A(TAG, "加载远程服务数据");
		HttpClient.getInstance().sendRequestUrl(
		        		null,
				Config.getClassList(uid,
						MircoGlobalVariables.getUserToken()),
				new HttpClientHandler.HttpCallBack() {
					@Override
					public void success(String result) {
						final List<ClassInfo> classinfos = ClassInfo
								.parseClassListJson(result);
						// An empty or unparseable class list completes without saving or renewing
						// the timestamp, so the next call downloads again.
						if (classinfos == null || classinfos.isEmpty()) {
							if (mListener != null) {
								mListener.onLoadComplete();
							}
							return;
						}

						// 刷新过期时间
						refreshExpireDate(System.currentTimeMillis());
						// 保存班级列表
						mDao.insertOrUpdate(uid, "key_class_record", result);
						// 请求每个班级学生名单
						requestAllClassStuList(uid, classinfos);
					}

					@Override
					public void fail(String result) {
						ManageLog.A(TAG, "load fail:" + result);
						if (mListener != null) {
							mListener.onLoadFail(result);
						}
					}
				});
	}
	
	private void requestAllClassStuList(final String uid,final List<ClassInfo> classinfos){
		// Completion fires when the counter reaches the class count, e.g. 3 classes need 3
		// successful callbacks. A single failure keeps the count below the total, so only
		// onLoadFail is reported, once per failed class.
		success = 0;
		for (int i = 0; i < classinfos.size(); i++) {// 去获取班级下所有学生
			// Captured per iteration so each callback stores its result under its own class id.
			final String classid = classinfos.get(i).getClassid();
			HttpClient.getInstance().sendRequestUrl(
			        		null,
					Config.getClassStudentList(classid,
							MircoGlobalVariables.getUserToken()),
					new HttpClientHandler.HttpCallBack() {

						@Override
						public void success(String result) {
							ManageLog.A(TAG, "获取班级学生:" + result);
							mDao.insertOrUpdate(uid, classid, result);
							success++;
							if (success == classinfos.size()) {
								ManageLog.A(TAG, "获取学生列表完成!!");
								if (mListener != null) {
									mListener.onLoadComplete();
								}
							}
						}

						@Override
						public void fail(String result) {
							ManageLog.A(TAG, "load fail:" + result);
							if (mListener != null) {
								mListener.onLoadFail(result);
							}
							// 此处会影响超期刷新
							refreshExpireDate(0);
						}
					});
		}
	}

	/**
	 * 刷新过期时间
	 * 
	 * @param time
	 *            时间设置0为过期
	 */
	private void refreshExpireDate(long time) {
		String uid = MircoGlobalVariables.getCurrentUser().getUid();
		SpUtils.putValue(UPDATE_TIME_KEY + uid, time);
	}

	/**
	 * 解析班级名单
	 */
	public static List<UserInfo> parseCyClassStudentList(String jsonString) {
		List<UserInfo> list;
		// Expects {"data":{"data":[...]}}. Null or empty input gives an empty list, and a parse
		// error returns whatever entries were added before it.
		if (TextUtils.isEmpty(jsonString)) {
			list = new ArrayList<UserInfo>(0);
		} else {
			list = new ArrayList<UserInfo>();
			try {

				JSONObject jsno = new JSONObject(jsonString);
				JSONArray array = jsno.getJSONObject("data").getJSONArray(
						"data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					UserInfo info = new UserInfo();
					// optString yields "" for missing fields rather than throwing.
					info.setDisplayName(obj.optString("loginName"));
					info.setUid(obj.optString("id"));
					info.setUserName(obj.optString("userName"));
					info.setAvator(obj.optString("userPhoto"));
					list.add(info);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 是否过期
	 */
	private boolean isExpire() {
		String uid = MircoGlobalVariables.getCurrentUser().getUid();
		// No stored time defaults to 0, so a user with no timestamp is treated as expired.
		long lastUpdateTime = SpUtils.getValue(UPDATE_TIME_KEY + uid, 0l);
		long expireTime = System.currentTimeMillis() - lastUpdateTime;
		ManageLog.A(TAG, "名单过期判断: " + expireTime);
		// The comparison is strict, so an age of exactly seven days still counts as fresh.
		return expireTime > MAX_EXPIRE_TIME;
	}

	/**
	 * 获取班级
	 */
	public List<ClassInfo> getClassInfos(String uid) {
		// Reads only the cache; nothing is downloaded here.
		String json = mDao.queryValue(uid, "key_class_record");
		return ClassInfo.parseClassListJson(json);
	}

	/**
	 * 获取班级学生
	 */
	public List<UserInfo> getClassStudents(String uid, String classid) {
		String json = mDao.queryValue(uid, classid);
		return parseCyClassStudentList(json);
	}
	
	/**
	 * 获取学科信息
	 */
	public SubjectInfo getSubjectInfo(String uid) {
		String json = mDao.queryValue(uid, "key_subject_record");
		return SubjectInfo.parse(json);
	}

	/**
	 * 从本地DB获取班级学生json
	 */
	public String getClassStudentJsonString(String uid, String classid) {
		return mDao.queryValue(uid, classid);
	}

	/**
	 * onLoadComplete fires after every student list is stored, or at once when the cache is used
	 * or the class list is empty.
	 */
	public interface ILoadClassNameListener {
		void onLoadComplete();

		void onLoadFail(String reason);
	}

	public interface ILoadSubjectListener {
		void onLoadSuccess(SubjectInfo subjectInfo);
		void onLoadFail(String reason);
	}

}
