/*
 * Keeps one process-wide manager that opens the upload-record SQLite database through greenDAO and
 * runs queries, updates, inserts and deletes on UploadInfo rows. Building it picks the database
 * path, removes an external file whose version is above 1000, opens the database and takes the DAO
 * from a new session. Most public methods first call checkDataBaseFile, which replaces the static
 * instance when the database file is gone. The rebuilt manager is reached only through a later
 * getDbManager call; the method that found the missing file goes on with its own DAO.
 */
package com.iflytek.loggerstatic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.loggerstatic.conf.AppConstants;
import com.iflytek.loggerstatic.utils.FileUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class DbManager {

	private static final String TAG = "EclassDbManager";
	//数据库实例
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private static DbManager mInstance;
	private UploadInfoDao mAttachmentInfoDao;
	private Context mContext;

	public static final String DB_NAME = "newlogger2.db";
	public static final String ECLASS_DB_PATH = AppConstants.DB_FOLD_PATH + DB_NAME;
	
	/**
	 * 初始化数据库
	 */
	public static void initDB(Context context) {
		// Only the first call builds the instance; later calls reuse it and keep the context given
		// first.
		if (mInstance == null) {
			synchronized (DbManager.class) {
				mInstance = new DbManager(context);
			}
		}
	}

	/**
	 * Replaces the static instance with a new manager built from the stored context; this object's
	 * fields stay as they are.
	 */
	private void onReInitDB() {
		mInstance = new DbManager(mContext);
	}

	public static DbManager getDbManager(Context context) {
		initDB(context);
		return mInstance;
	}
	
	private DbManager(Context context) {
		this.mContext = context;
		String db_path;
		// When the SD card is mounted the full external path under AppConstants.DB_FOLD_PATH is
		// used; otherwise the bare name DB_NAME, which the open helper puts in the app's own
		// database folder.
		if (FileUtil.isSdcardMounted()) {
			db_path = ECLASS_DB_PATH;
		} else {
			db_path = DB_NAME;
		}
		// The version test always reads the external path, whatever db_path is: a file at version
		// 1001 is deleted so the helper below creates it fresh, while 1000 or lower is kept.
		try {
			// 已有数据库版本号大于1000时删除该文件
			if (FileUtil.isFileExist(ECLASS_DB_PATH)
					&& SQLiteDatabase.openDatabase(ECLASS_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE)
							.getVersion() > 1000) {
				FileUtil.delete(new File(ECLASS_DB_PATH));
			}
			// The folder is created before opening so the helper can create the external file
			// inside it.
			FileUtil.createDir(AppConstants.DB_FOLD_PATH);
			DaoMaster.DevOpenHelper edoph = new DaoMaster.DevOpenHelper(context, db_path, null);
			db = edoph.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession(); // 管理所有的实体DAO对象
			mAttachmentInfoDao = daoSession.getUploadInfoDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the file of the open database, or the external path when none is open; a missing
	 * file rebuilds the manager.
	 */
	private void checkDataBaseFile() {
		String path = db != null ? db.getPath() : ECLASS_DB_PATH;
		if (!FileUtil.isFileExist(path)) {
			onReInitDB();
		}
	}

	/**
	 * 根据taskId和context id更新附件状态
	 * @return 是否更新成功
	 */
	public boolean updateAttachmentStatus(int status, int taskId, String contextId) {
		checkDataBaseFile();
		boolean updateResult = false;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Id.eq(taskId), UploadInfoDao.Properties.Contextids.eq(contextId));
		// unique() gives null when no row matches both the id and contextId, which leaves the
		// result false; more than one match makes greenDAO throw, and that is not caught here.
		UploadInfo attachmentInfo = qb.unique();
		if (attachmentInfo != null) {
			attachmentInfo.setStatus(status);
			// Only the write is guarded, so a failed update returns false instead of throwing.
			try {
				mAttachmentInfoDao.update(attachmentInfo);
				updateResult = true;
			} catch (Exception e) {
			}
		}
		return updateResult;
	}

	/**
	 * 根据UUID更新附件状态
	 * @return 是否全部更新成功
	 */
	public boolean updateAttachmentStatus(int status, String uuid) {
		checkDataBaseFile();
		ArrayList<UploadInfo> attachmentInfo;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Uuid.eq(uuid));
		// The cast relies on list() returning an ArrayList; when nothing matches it is empty, the
		// loop does nothing and the method returns true.
		attachmentInfo = (ArrayList<UploadInfo>) qb.list();
		if (attachmentInfo != null) {
			for (int i = 0; i < attachmentInfo.size(); i++) {
				attachmentInfo.get(i).setStatus(status);
				// Rows updated before a failing one keep their new status; the method stops at the
				// first failure and leaves the remaining rows unchanged.
				try {
					mAttachmentInfoDao.update(attachmentInfo.get(i));
				} catch (Exception e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * 更新附件信息
	 * @param attachmentInfo
	 */
	public void updateAttachmentInfo(UploadInfo attachmentInfo) {
		// update finds the row by its id; any failure is swallowed, so the caller cannot tell
		// whether it was written.
		try {
			mAttachmentInfoDao.update(attachmentInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * 根据contextid查询文件上传信息
	 * @param contextId
	 */
	public ArrayList<UploadInfo> queryAttachmentInfos(String contextId) {
		checkDataBaseFile();
		ArrayList<UploadInfo> attachmentInfos;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Contextids.eq(contextId));
		attachmentInfos = (ArrayList<UploadInfo>) qb.list();
		return attachmentInfos;
	}
	/**
	 * 根据uuid删除文件信息
	 * @param uuid
	 */
	public void deleteAttachmentInfoByUUid(String uuid){
		checkDataBaseFile();
		ArrayList<UploadInfo> attachmentInfos;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Uuid.eq(uuid));
		attachmentInfos = (ArrayList<UploadInfo>) qb.list();
		if (attachmentInfos != null && attachmentInfos.size() > 0) {
			// All matched rows are removed in one transaction.
			mAttachmentInfoDao.deleteInTx(attachmentInfos);
		}
	}

	/**
	 * 查询所有上传信息，出错时返回null
	 */
	public ArrayList<UploadInfo> queryAllAttachmentInfos(Context context) {
		// Stays null only when something throws; with no rows the result is an empty list.
		ArrayList<UploadInfo> attachmentInfos = null;
		try {
			checkDataBaseFile();
			QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
			attachmentInfos = (ArrayList<UploadInfo>) qb.list();
		} catch (Exception e) {
		}
		return attachmentInfos;
	}
	/**
	 * 查询uuid对应的所有记录，按id升序
	 * @param uuid
	 */
	public ArrayList queryTaskIdsByUuid(String uuid) {
		checkDataBaseFile();
		ArrayList<UploadInfo> taskIds;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Uuid.eq(uuid));
		// Rows come back ordered by id, smallest first.
		taskIds = (ArrayList<UploadInfo>) qb.orderAsc(UploadInfoDao.Properties.Id).list();
		return taskIds;
	}

	/**
	 * 查询uuid对应的上传信息
	 * @param uuid
	 */
	public ArrayList<UploadInfo> queryAttachmentByUuid(String uuid) {
		checkDataBaseFile();
		ArrayList<UploadInfo> attachmentInfos;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Uuid.eq(uuid));
		attachmentInfos = (ArrayList<UploadInfo>) qb.list();
		return attachmentInfos;
	}

	/**
	 * Only runs the file check, which may rebuild the static instance; nothing is returned.
	 */
	public void isDbExist(Context context) {
		checkDataBaseFile();
	}

	/**
	 * 根据uuid和id查询记录
	 * @param uuid
	 * @param id
	 */
	public ArrayList queryTaskIdsByUuidId(String uuid, long id) {
		checkDataBaseFile();
		ArrayList<UploadInfo> taskIds;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Uuid.eq(uuid),UploadInfoDao.Properties.Id.eq(id));
		taskIds = (ArrayList<UploadInfo>) qb.orderAsc(UploadInfoDao.Properties.Id).list();
		return taskIds;
	}

	/**
	 * 根据context id删除文件信息
	 * @param contextId
	 */
	public void deleteAttachmentInfos(String contextId) {
		checkDataBaseFile();
		List<UploadInfo> attachmentInfos;
		QueryBuilder<UploadInfo> qb = mAttachmentInfoDao.queryBuilder();
		qb.where(UploadInfoDao.Properties.Contextids.eq(contextId));
		attachmentInfos = qb.list();
		if (attachmentInfos != null && attachmentInfos.size() > 0) {
			mAttachmentInfoDao.deleteInTx(attachmentInfos);
		}
	}
	/**
	 * 插入文件信息
	 * @param attachmentInfo
	 */
	public void inserAttachmentInfo(UploadInfo attachmentInfo) {
		checkDataBaseFile();
		// Unlike the update methods, nothing here catches an exception from insert, so it reaches
		// the caller.
		mAttachmentInfoDao.insert(attachmentInfo);
	}
}
