/*
 * Gives read access to a bundled question database of bank, category and knowledge tables, copying
 * it from a raw resource into the app's data directory on first open. Callers walk it top down:
 * getBank lists banks, getCategory lists one bank's categories, and the two getKnowledge methods
 * list a category's top-level knowledge nodes and then the children of a chosen node. Each listing
 * is a list of maps keyed by Id, Title and HasChild ("T" or "F"). The path fields belong to each
 * instance, and openDatabase must be called before any query.
 */
package com.iflytek.mcv.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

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

public class QuestionDbManagerForTiku {
	private String DB_NAME = "question_new.db";

	public static final String KEY_ID = "Id";
	public static final String KEY_TITLE = "Title";
	public static final String HAS_CHILD = "HasChild";
	public static final String KEY_NUM = "Num";
	public static final String HAS_CHILD_TRUE = "T";
	public static final String HAS_CHILD_FAIL = "F";

	private final String TABLE_BANK = "bank_Bank";
	private final String TABLE_CATEGORY = "bank_Category";
	private final String TABLE_KNOWLEDGE = "bank_Knowledge";

	private Context mContext;
	private String DB_PATH;
	private String DB_FILE;
	private SQLiteDatabase database;
	private static final int BUFFER_SIZE = 2048;

	public QuestionDbManagerForTiku(Context context) {
		this.mContext = context;
		// Uses the same directory as the document database; for package p and a data directory of
		// /data the file is /data/data/p/question_new.db.
		DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ File.separator + mContext.getPackageName() + File.separator;
		DB_FILE = DB_PATH + DB_NAME;
	}

	public void openDatabase() {
		this.closeDatebase();
		this.database = this.openDateBase();
	}

	private SQLiteDatabase openDateBase() {
		SQLiteDatabase db;
		File file = new File(DB_FILE);
		// The copy runs only when the file is absent, so an existing question_new.db is kept as it
		// is.
		if (!file.exists()) {
			File filePath = new File(DB_PATH);
			// 创建数据库所在的文件夹
			if (!file.exists()) {
				filePath.mkdirs();
			}

			// 导入raw中的数据库文件
			InputStream is = this.mContext.getResources().openRawResource(
					R.raw.question_new);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(DB_FILE);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;

				// read returns -1 at the end of the stream; each pass writes only the count bytes
				// actually read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// On a read or write error the partial file is removed so the next open retries
				// the copy, and an in-memory database with no tables is returned.
				file.delete();
				return SQLiteDatabase.create(null);
			}
		}

		// If the file could not be created, this opens or creates an empty file, and the queries
		// below will then fail.
		db = SQLiteDatabase.openOrCreateDatabase(DB_FILE, null);
		return db;
	}

	/**
	 * 获取Bank
	 */
	public List<Map<String, String>> getBank() {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();

		// The table name comes from a class constant; banks are grouped by BankType and ordered by
		// SortOrder within each type.
		String sql = String.format(
				"SELECT Id, Title FROM %s ORDER BY BankType, SortOrder",
				TABLE_BANK);
		Log.i("dblog", "get bank sql : " + sql);
		Cursor cursor = database.rawQuery(sql, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
			map.put(KEY_ID, id);
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));

			// Runs one extra query per bank row, so a list of N banks costs N+1 queries.
			boolean haCategory = hasCategory(id);
			// HasChild here depends on whether any bank_Category row has this BankId, not on a
			// count column.
			map.put(HAS_CHILD, haCategory ? HAS_CHILD_TRUE : HAS_CHILD_FAIL);

			string.add(map);
		}
		cursor.close();
		return string;
	}

	/**
	 * 获取Category
	 */
	public List<Map<String, String>> getCategory(String bankId) {
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		// No ORDER BY is given, so categories come back in whatever order SQLite returns them.
		Cursor cursor = database.rawQuery("SELECT Id,Title FROM "
				+ TABLE_CATEGORY + " where BankId=?", new String[] { bankId });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));

			// Every category is marked "T" without checking for knowledge rows, so a caller always
			// treats a category as expandable.
			map.put(HAS_CHILD, HAS_CHILD_TRUE);

			string.add(map);
		}
		return string;
	}

	/**
	 * 当前的bank下面是否有category
	 */
	public boolean hasCategory(String bankId) {
		boolean bret = false;
		Cursor cursor = database.rawQuery("SELECT Id FROM " + TABLE_CATEGORY
				+ " where BankId=?", new String[] { bankId });
		// Only the row count matters and the Id values are not read; a null cursor counts as no
		// categories.
		if (cursor != null && cursor.getCount() > 0) {
			bret = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return bret;
	}

	/**
	 * 获取Knowledge
	 */
	public List<Map<String, String>> getKnowledge(String categoryId) {
		// tb1 holds the category's top-level nodes (ParentId 0); tb2 counts the category's
		// knowledge rows per ParentId, so Num is a node's number of direct children, or null when
		// it has none. Both placeholders take categoryId.
		String sql = "SELECT tb1.*,tb2.Num Num FROM"
				+ "(SELECT Id,Title FROM "
				+ TABLE_KNOWLEDGE
				+ " WHERE ParentId = 0 AND CategoryId = ?) tb1 "
				+ "LEFT JOIN (SELECT count(ParentId) Num,ParentId FROM "
				+ TABLE_KNOWLEDGE
				+ " WHERE CategoryId = ? "
				+ "GROUP BY ParentId) tb2 " + "ON tb1.Id = tb2.ParentId";
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		Cursor cursor = database.rawQuery(sql, new String[] { categoryId,
				categoryId });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			// A node with 2 children gets Num "2" and HasChild "T"; a leaf gets a null Num and
			// "F", and "0" would also give "F".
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
		return string;
	}

	/**
	 * 获取孩子节点
	 */
	public List<Map<String, String>> getKnowledge(String parId, String categoryId) {
		// Placeholders are bound in order parId, categoryId, categoryId, filling the tb1 ParentId,
		// tb1 CategoryId and tb2 CategoryId slots.
		String sql = "SELECT tb1.*,tb2.Num Num FROM"
				+ "(SELECT Id,Title FROM " + TABLE_KNOWLEDGE
				+ " WHERE ParentId = ? AND CategoryId = ?) tb1 "
				+ "LEFT JOIN (SELECT count(ParentId) Num,ParentId FROM "
				+ TABLE_KNOWLEDGE + " WHERE CategoryId = ? "
				+ "GROUP BY ParentId) tb2 " + "ON tb1.Id = tb2.ParentId";
		List<Map<String, String>> string = new ArrayList<Map<String, String>>();
		Cursor cursor = database.rawQuery(sql, new String[] { parId,
				categoryId, categoryId });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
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
		return string;
	}

	/**
	 * Returns a bank's Title by Id, or an empty string when no row matches or when more than one
	 * does, since only a count of exactly one is read.
	 */
	public String getImportedGridDetailName(String bankid) {
		String sTitle = "";

		Cursor cursor = database.rawQuery("SELECT Title FROM " + TABLE_BANK
				+ " WHERE Id=?", new String[] { bankid });
		if (cursor.getCount() == 1) {
			cursor.moveToPosition(0);
			sTitle = cursor.getString(cursor.getColumnIndex("Title"));
		}

		return sTitle;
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

	/**
	 * Category编号到对应编号的映射表
	 */
	private Map<String, String> getCateMap() {
		Map<String, String> cateMap = new HashMap<String, String>();

		cateMap.put("19", "12905");
		cateMap.put("20", "12899");
		cateMap.put("21", "12897");
		cateMap.put("22", "12914");
		cateMap.put("23", "12911");
		cateMap.put("24", "12921");
		cateMap.put("25", "12895");
		cateMap.put("26", "12891");

		cateMap.put("1", "1");
		cateMap.put("2", "59");
		cateMap.put("3", "96");
		cateMap.put("4", "196");
		cateMap.put("5", "292");
		cateMap.put("6", "835");
		cateMap.put("7", "957");
		cateMap.put("8", "1074");
		cateMap.put("9", "1243");
		cateMap.put("10", "1316");
		cateMap.put("11", "1372");
		cateMap.put("12", "1570");
		cateMap.put("13", "589");
		cateMap.put("14", "1669");
		cateMap.put("15", "1767");
		cateMap.put("16", "1852");
		cateMap.put("17", "1962");
		cateMap.put("18", "2145");

		return cateMap;
	}
}
