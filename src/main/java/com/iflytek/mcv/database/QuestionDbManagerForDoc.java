/*
 * Serves a bundled SQLite document database as a tree that a caller walks one level at a time:
 * main bank, then publisher, gradebook, unit and section entries. On first open the database is
 * copied from a raw resource into the app's data directory and opened from there. Each level
 * method takes the Id of a row from the level above, runs one query on bank_Bank or
 * eschool_docinfo, and returns a list of maps keyed by Id, Title and HasChild ("T" or "F").
 * openDatabase must run before any query, and closeDatebase releases the connection.
 */
package com.iflytek.mcv.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDbManagerForDoc {
	public static String DB_NAME = "data.db";
	/**
	 * DB_PATH and DB_FILE are static and set in the constructor, so each new instance overwrites
	 * the path that every instance uses.
	 */
	public static String DB_PATH;
	public static String DB_FILE;
	public static final String KEY_ID = "Id";
	public static final String KEY_TITLE = "Title";
	public static final String HAS_CHILD = "HasChild";
	public static final String KEY_NUM = "Num";
	public static final String HAS_CHILD_TRUE = "T";
	public static final String HAS_CHILD_FAIL = "F";

	private Context mContext;
	private SQLiteDatabase database;
	private static final int BUFFER_SIZE = 2048;

	public QuestionDbManagerForDoc(Context context) {
		this.mContext = context;
		// With a data directory of /data and a package named p, this gives /data/data/p/ and a
		// DB_FILE of /data/data/p/data.db.
		DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ File.separator + mContext.getPackageName() + File.separator;
		DB_FILE = DB_PATH + DB_NAME;
	}

	public void openDatabase() {
		// Closing any earlier connection first leaves this object with a single open handle when
		// openDatabase is called more than once.
		this.closeDatebase();
		this.database = this.openDateBase();
	}

	private SQLiteDatabase openDateBase() {
		SQLiteDatabase db;
		File file = new File(DB_FILE);
		// The copy runs only when the file is absent, so an existing data.db is opened as it is
		// and never refreshed from the resource.
		if (!file.exists()) {
			File filePath = new File(DB_PATH);
			// 创建数据库所在的文件夹
			if (!file.exists()) {
				// The directory is made before the copy because FileOutputStream does not create
				// missing parent directories.
				filePath.mkdirs();
			}

			// 导入raw中的数据库文件
			InputStream is = this.mContext.getResources().openRawResource(
					R.raw.data);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(DB_FILE);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;

				// read returns -1 at the end of the stream, which ends the loop; each pass writes
				// only the count bytes read, so the last partial buffer adds no padding.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Removing the partial file makes the next open retry the copy.
				file.delete();
				return SQLiteDatabase.create(null);
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				return SQLiteDatabase.create(null);
			}
		}

		// If the copy failed, an empty in-memory database was returned above instead. Later queries
		// would then fail because the tables do not exist.
		db = SQLiteDatabase.openOrCreateDatabase(DB_FILE, null);
		return db;
	}

	/**
	 * 获取Main题库
	 */
	public List<Map<String, String>> getMainBank() {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// Each bank_Bank row is LEFT JOINed to the count of publisher rows in eschool_docinfo
		// whose Subjectid equals its Id, so a bank with no publishers still appears, with a null
		// Num; rows come back in SortOrder.
		Cursor cursor = database
				.rawQuery(
						"SELECT bank.Id Id,bank.Title Title,eschool.Num Num FROM("
								+ "(SELECT Id,Title,SortOrder FROM bank_Bank) bank"
								+ " LEFT JOIN (SELECT count(Subjectid) Num,Subjectid FROM eschool_docinfo WHERE infotype='publisher' GROUP BY Subjectid) eschool"
								+ " ON bank.Id=eschool.Subjectid) ORDER BY SortOrder",
						null);
		// The cursor is closed after the rows are read. Every get method needs openDatabase to have been called
		// first, or database is null.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String sid = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, sid);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			// Num sets HasChild: null (no matching rows) or "0" gives "F", any other count gives
			// "T"; a bank with 3 publishers gets Num "3" and HasChild "T".
			if (cursor.isNull(cursor.getColumnIndex(KEY_NUM))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else if ("0".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			}
			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 获取Publisher题库
	 */
	public List<Map<String, String>> getPublisher(String subject) {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// Both placeholders take the same subject: one picks that subject's publishers, the other
		// limits the gradebook count to it, so Num is the number of that subject's gradebooks
		// whose ParentId is the publisher's Id.
		Cursor cursor = database
				.rawQuery(
						"SELECT publisher.Id Id,publisher.Title Title,gradebook.Num Num FROM("
								+ "(SELECT * FROM eschool_docinfo WHERE Subjectid=? AND InfoType='publisher') publisher"
								+ " LEFT JOIN (SELECT count(ParentId) Num,ParentId FROM eschool_docinfo WHERE Subjectid=? AND InfoType='gradebook' GROUP BY ParentId) gradebook"
								+ " ON publisher.Id=gradebook.ParentId) ORDER BY SortOrder",
						new String[] { subject, subject });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String sid = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, sid);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			if (cursor.isNull(cursor.getColumnIndex(KEY_NUM))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else if ("0".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			}
			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 获取GradeBook题库
	 */
	public List<Map<String, String>> getGradebook(String publisher) {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// Only the gradebook selection is filtered by the publisher Id; the unit count covers
		// every unit row grouped by ParentId, so Num is each gradebook's unit count across all
		// subjects.
		Cursor cursor = database
				.rawQuery(
						"SELECT gradebook.Id Id,gradebook.Title Title,unit.Num Num FROM("
								+ "(SELECT * FROM eschool_docinfo WHERE ParentId=? AND InfoType='gradebook') gradebook"
								+ " LEFT JOIN(SELECT count(ParentId) Num,ParentId FROM eschool_docinfo WHERE  InfoType='unit' GROUP BY ParentId) unit"
								+ " ON gradebook.Id=unit.ParentId) ORDER BY SortOrder",
						new String[] { publisher });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String sid = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, sid);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			if (cursor.isNull(cursor.getColumnIndex(KEY_NUM))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else if ("0".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			}
			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 获取Unit题库
	 */
	public List<Map<String, String>> getUnit(String gradebook) {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// Units under the given gradebook, with Num counting the section rows whose ParentId is
		// each unit's Id.
		Cursor cursor = database
				.rawQuery(
						"SELECT unit.Id Id,unit.Title Title,section.Num Num FROM("
								+ "(SELECT * FROM eschool_docinfo WHERE ParentId=? AND InfoType='unit') unit"
								+ " LEFT JOIN (SELECT count(ParentId) Num,ParentId FROM eschool_docinfo WHERE  InfoType='section' GROUP BY ParentId) section"
								+ " ON unit.Id=section.ParentId) ORDER BY SortOrder",
						new String[] { gradebook });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String sid = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, sid);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			if (cursor.isNull(cursor.getColumnIndex(KEY_NUM))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else if ("0".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			}
			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 获取Section题库
	 */
	public List<Map<String, String>> getSection(String section) {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// Returns every row under the given parent whatever its InfoType, with no child count, and
		// marks each "F", so this is the last level of the tree.
		Cursor cursor = database
				.rawQuery(
						"SELECT Id,Title FROM eschool_docinfo WHERE ParentId=? ORDER BY SortOrder",
						new String[] { section });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String sid = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, sid);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			map.put(HAS_CHILD, HAS_CHILD_FAIL);
			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatebase() {
		// The null and isOpen checks let this run before any open and more than once without
		// error.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
