/*
 * Scans the immediate subdirectories of a folder and inserts a database record for each one whose
 * name has no matching record yet. One method fills the ImportedFiles table from any given path by
 * parsing each folder. The other fills the Coursewares table from Utils.RECORD_FOLDER by reading
 * each folder's video.ini. Both methods treat a null cursor from queryRecordByKey as "no record"
 * and close any cursor they get back. Folders that already have a record are never changed.
 */
package com.iflytek.mcv.utility;

import android.database.Cursor;

import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.CoursewareInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;

import java.io.File;

/**
 *
 * 类功能描述 ：更新数据库，将指定目录下存在的经过拷贝导入的文件夹更新到数据库表ImportedFiles
 * 或者更新录制微课的数据库表Coursewares
 */
public class UpdateImportedDatabaseUtils {

	/**
	 * 将指定目录下的导入文件夹更新到数据库表ImportedFiles
	 * 
	 * @param path
	 */
	public static void updateImportedDatabase(String path) {
		File pptFolder = new File(path);
		if (pptFolder.exists()) {
			// listFiles returns null if the path is not a directory or cannot be read, and the
			// loop below then does nothing.
			File[] fList = pptFolder.listFiles();

			for (int i = 0; fList != null && i < fList.length; i++) {
				File f = fList[i];
				if (!f.isDirectory())
					continue;

				String name = f.getName();
				// 先从数据库中找到匹配该文件夹的记录，没找到再去插入
				Cursor cursor = McvDaoManager.getMcvDao().queryRecordByKey(
						"ImportedFiles", name);
				if (cursor == null) { // 数据库中没有对应的记录
					String pptFolderPath = pptFolder.getPath();
					// The separator is added only when it is missing, so the path never gets a
					// doubled separator: "/sdcard/ppt" and "abc" give "/sdcard/ppt/abc", and so
					// does "/sdcard/ppt/".
					if (!pptFolderPath.endsWith(File.separator))
						pptFolderPath += File.separator;
					pptFolderPath += name;
					ImportedFileInfo ippt = ImportedFileManager
							.parseImportedFile(pptFolderPath, false, null);
					// A folder that parseImportedFile cannot turn into info gets no record, so it
					// is looked up and parsed again on every later call.
					if (ippt != null) {
						McvDaoManager.getMcvDao().insertRecord(ippt);
					}
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 
	 * 将录制目录下存在的微课文件夹更新到数据库表Coursewares
	 * 
	 * @param pageType
	 *            页面类型；-1表示不指定，此时从文件夹中解析
	 */
	public static void updateCoursewareDatabase(int pageType) {
		File recordFolder = new File(Utils.RECORD_FOLDER);
		if (recordFolder.exists()) {
			File[] fList = recordFolder.listFiles();
			for (int i = 0; fList != null && i < fList.length; i++) {
				File f = fList[i];
				if (!f.isDirectory())
					continue;
				String name = f.getName();
				// 先从数据库中找到匹配该文件夹的记录，没找到再去插入
				Cursor cursor = McvDaoManager.getMcvDao().queryRecordByKey(
						"Coursewares", name);
				if (cursor == null) { // 数据库中没有对应的记录
					String recordFolderPath = recordFolder.getPath();
					if (!recordFolderPath.endsWith(File.separator))
						recordFolderPath += File.separator;
					recordFolderPath += name;
					File iniFile = new File(recordFolderPath, "video.ini");
					// A folder without video.ini is skipped and gets no courseware record.
					if (iniFile.exists()) {
						CoursewareIni ftci = ProxyDirector
								.getDirector()
								.readCourseware(
										Utils.RECORD_FOLDER + name
												+ File.separator + "video.ini");
						// 配置无效时结束整个更新
						if (ftci == null
								|| (ftci.getToken() != null && ftci.getToken()
										.isEmpty())) {
							// Returning instead of continuing leaves every later folder in the
							// listing unprocessed until the next call. A null token passes this
							// check, and only an empty one stops the loop.
							return;
						}
						// When pageType is -1, each folder resolves its own page type.
						int folderPageType = pageType;
						if (-1 == folderPageType) {
							ImportedFileInfo iftci = ImportedFileManager
									.parseImportedFile(recordFolderPath,
											false, null);
							// If the folder cannot be parsed, the page type falls back to 0.
							folderPageType = (iftci == null ? 0
									: iftci.getmPageType());
						}

						// The fourth argument is the recorded start time plus the total time, both
						// read from video.ini. The folder name is passed here just as it was used
						// for the lookup above.
						CoursewareInfo info = new CoursewareInfo(
								ftci.getToken(), name, 0L, ftci
										.getStartRecordTime()
										+ ftci.getTotalTime(), false,
								folderPageType, "");
						McvDaoManager.getMcvDao().insertCourseware(info);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
