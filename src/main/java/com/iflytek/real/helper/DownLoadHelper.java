/*
 * Manages downloading and importing course documents, and the list of documents already imported
 * on the device. A single shared instance runs DocumentDownLoadThread tasks on a pool of three
 * threads, and each task reports to one internal Handler. That Handler starts a PDF or HTML zip
 * import, records finished imports in the ImportedFiles table, and then forwards every message to
 * the listeners registered per class. The static lookups read that table back, delete entries
 * whose folder is gone, and keep only files whose token matches the current user token.
 */
package com.iflytek.real.helper;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.DocumentDownLoadThread;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.ImportUtils;
import com.iflytek.real.app.AppContext;
import com.iflytek.real.model.FileStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadHelper {

	public interface IHandlerSend {
		public void handleMessage(Message msg);
	}

	private static DownLoadHelper	mInstance;

	private static int				MAX_DOWN_THREAD	= 3;
	private ExecutorService			mFixedThreadPool;						// 下载线程池

	private Map<Class<?>, IHandlerSend> mMapHandler = new HashMap<Class<?>, IHandlerSend>();

	public static DownLoadHelper getmInstance() {

		// The first call constructs the instance, which also creates mHandler bound to the calling
		// thread's Looper, so that thread receives all download messages.
		if (mInstance == null)
			mInstance = new DownLoadHelper();
		return mInstance;
	}

	/**
	 * Keyed by class, so each class holds at most one listener; registering again for the same
	 * class replaces the previous one.
	 */
	public void addIHandlerSend(Class<?> t, IHandlerSend sender) {

		if (mMapHandler != null)
			mMapHandler.put(t, sender);
	}

	public void removeIHandlerSend(Class<?> t) {

		if (mMapHandler.containsKey(t))
		    mMapHandler.remove(t);
	}

	private DownLoadHelper() {

	}

	public static ArrayList<ImportedFileInfo> getImportedFileList() {

			ArrayList<ImportedFileInfo> mImportedList = null;
			McvDaoManager.getMcvDao().beginTransation();
			Cursor mCursor = McvDaoManager.getMcvDao().getAllRecordsFromTable("ImportedFiles");
			if (mCursor != null) {

				if (mCursor.getCount() > 0) {
					if (mImportedList != null)
						mImportedList.clear();
					else
						mImportedList = new ArrayList<ImportedFileInfo>();
					// 游标已位于第一条记录
					do {
						// The name column is both the folder name and the key used to delete the
						// record.
						String mFolder = mCursor.getString(mCursor.getColumnIndex("name"));
						if (!new File(Utils.getImportedUserPath(mFolder)).exists()) {
							McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", mFolder);
							// In a do-while, continue jumps to the moveToNext condition, so the
							// loop still advances past the deleted row.
							continue;
						}
						String token = MircoGlobalVariables.getUserToken();
						// With no user token, only files whose stored token is empty match; the
						// comparison below ignores case.
						if (token == null)
							token = "";
						try {
							ImportedFileInfo info = ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(mFolder), false, null);
							if (token.equalsIgnoreCase(info.getmToken())) {
								mImportedList.add(info);
							}
						} catch (Exception e) {
							// A folder that fails to parse is skipped, but its record is kept.
							e.printStackTrace();
						}
					} while (mCursor.moveToNext());
				    // Sorted by ImportedFileInfo's natural ordering. The list is null rather than
				    // empty when the cursor is null or has no rows, but it can be empty when every
				    // row was skipped.
				    Collections.sort(mImportedList);
				}
				mCursor.close();
			}
			McvDaoManager.getMcvDao().endTransaction();

		return mImportedList;
	}

	public void downloadImport(DownloadDoc doc) {

		if (mFixedThreadPool == null) {
			// The pool is created on the first download; with three threads, further documents
			// wait in the pool's queue until a thread frees up.
			mFixedThreadPool = Executors.newFixedThreadPool(MAX_DOWN_THREAD);
		}
		// The task receives mHandler, so its progress and result messages come back through
		// handleMessage below.
		mFixedThreadPool.execute(new DocumentDownLoadThread(mHandler, doc));
	}

	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage(Message msg) {

										if (mMapHandler == null)
											return;

										ImportedFileInfo impFile;
										DownloadDoc doc;
										// Code 0 starts a PDF zip import and code 2 an HTML zip
										// import, each from the local path derived from the
										// document's download URL. msg.getTarget() is this same
										// handler, so the import's own messages, including
										// MSG_IMPORT_OK, return here.
										if (msg.what == 0) {
											doc = (DownloadDoc) msg.obj;
											ImportUtils.ImportZipRun(0,
													ImportUtils.getPath4Url(doc.getDownloadurl(), ImportedGrid.IMPORTED_TYPE.PDF), msg
															.getTarget(), doc,
													AppContext.getAppContext(), null, null);
										} else if (msg.what == 2) {
											doc = (DownloadDoc) msg.obj;
											ImportUtils.ImportHtmlZipRun(5, ImportUtils.getPath4Url(doc.getDownloadurl(),
													ImportedGrid.IMPORTED_TYPE.HTML), msg.getTarget(), doc, AppContext
													.getAppContext(), null);
										} else if (msg.what == ImportUtils.MSG_IMPORT_OK) {
											impFile = (ImportedFileInfo) msg.obj;
											ManageLog.D("DownloadCourseMaterial", "material type = " + impFile.getmPageType()
													+ ",h5url = " + impFile.getmH5Url() + ",pdfurl = " + impFile.getmPdfUrl());
											// Persisting the finished import here is what makes it
											// appear in getImportedFileList later.
											McvDaoManager.getMcvDao().insertRecord(impFile);
										}

										Map<Class<?>, IHandlerSend> map = mMapHandler;

										// Every message, whatever its code, reaches all registered
										// listeners after the built-in handling above.
										for (Map.Entry<Class<?>, IHandlerSend> entry : map.entrySet()) {
											IHandlerSend send = entry.getValue();
											if (send != null)
												send.handleMessage(msg);
										}
									}
								};

	public static ImportedFileInfo getImportFile(FileStatus fileInfo, List<ImportedFileInfo> files) {

		ImportedFileInfo impLoadedFile = null;
		// Passing null makes the method read the table itself; if that read returns null, nothing
		// is imported yet and null is returned.
		if (files == null) {
			files = getImportedFileList();
			if (files == null)
				return impLoadedFile;
		}
		
		for (ImportedFileInfo info : files) {
			
			ManageLog.E("ImportedFileInfo + Docid", info.getDocid());
			
			// The first file whose docid equals the status docid is returned.
			if (info.getDocid().equals(fileInfo.getDocid())) {

				impLoadedFile = info;
				break;
			}
		}
		return impLoadedFile;
	}

	/**
	 * 
	 * @Title: isExistImportFile
	 * @Description: 判断是否已下载
	 * @param fileInfo
	 * @param files
	 */
	public static boolean isExistImportFile(FileStatus fileInfo, List<ImportedFileInfo> files) {

		return getImportFile(fileInfo, files) != null;
	}
}
