/*
 * Gives access to a question-bank SQLite database that ships as a raw resource and is copied into
 * the app's data directory the first time it is opened. The constructor sets the static DB_PATH
 * and DB_FILE. openDatabase must run before any query, because every query uses the shared
 * database field. Each query turns its rows into maps keyed by Id, Title and HasChild. Knowledge
 * queries first convert a caller key into a CategoryId through a fixed lookup table.
 */
package com.iflytek.mcv.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.iflytek.mcv.mcvrecorder.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtils {

	private Context mContext;
	public static String DB_PATH;
	public static String DB_NAME = "question.db";
	private static final int BUFFER_SIZE = 2048;

	public static String DB_FILE;

	/**
	 * HasChild tells a caller whether an entry can be expanded further: T means yes, F means no.
	 * The KEY_ names match the column names and aliases that the queries select.
	 */
	public static final String HAS_CHILD = "HasChild";
	public static final String HAS_CHILD_FAIL = "F";
	public static final String HAS_CHILD_TRUE = "T";

	public static final String KEY_ID = "Id";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_NUM = "Num";

	private SQLiteDatabase database;

	public DBUtils(Context context) {
		this.mContext = context;

		// For example, if getDataDirectory returns /data, the path becomes /data/data/<package
		// name>/.
		DB_PATH = "/data"
				+ Environment.getDataDirectory().getAbsolutePath()
				+ File.separator + mContext.getPackageName() + File.separator;
		DB_FILE = DB_PATH + DB_NAME;
	}

	public void openDatabase() {
		// Any handle that is already open is closed first, so calling this again does not leave
		// the old connection open.
		closeDatebase();
		database = this.openDateBase();
	}

	private SQLiteDatabase openDateBase() {
		File file = new File(DB_FILE);
		// The resource is copied only when the file is missing, so a database that already exists
		// on disk is kept as it is.
		if (!file.exists()) {

			File filePath = new File(DB_PATH);
			if (!file.exists()) {
				filePath.mkdirs();
			}

			InputStream stream = mContext.getResources().openRawResource(
					R.raw.question_new);

			try {
				FileOutputStream outputStream = new FileOutputStream(DB_FILE);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = stream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, count);
				}
				outputStream.close();
				stream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// After a read or write error the partly written file is deleted and an in-memory
				// database is returned in its place.
				e.printStackTrace();
				file.delete();
				return SQLiteDatabase.create(null);
			}
		}
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_FILE,
				null);
		return database;
	}

	/**
	 * Top-level banks are always marked as having children.
	 */
	public List<Map<String, String>> getMainBank() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = database.rawQuery(
				"SELECT Id,Title FROM bank_Bank", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			map.put(HAS_CHILD, HAS_CHILD_TRUE);
			list.add(map);
		}
		return list;
	}

	/**
	 * Returns the categories whose BankId equals the given id; every category is marked as having
	 * children.
	 */
	public List<Map<String, String>> getCate(String id) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = database
				.rawQuery(
						"SELECT Id,Title FROM bank_Category where BankId=?",
						new String[] { id });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			map.put(HAS_CHILD, HAS_CHILD_TRUE);
			list.add(map);
		}
		return list;

	}

	/**
	 * The id is a key into getCateMap, not a CategoryId itself. The query picks top-level rows
	 * (ParentId = 0) and LEFT JOINs a per-parent child count. For example, key 2 maps to
	 * CategoryId 59. A row with three children gets Num 3 and is marked T, while a row with no
	 * children gets a null Num and is marked F.
	 */
	public List<Map<String, String>> getKnowledgeByCate(String id) {
		Map<String, String> cateMap = getCateMap();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = database
				.rawQuery(
						"SELECT tb1.*,tb2.Num Num "
								+ "FROM(SELECT Id,Title FROM bank_Knowledge WHERE ParentId = 0 AND CategoryId = ?) tb1 "
								+ "LEFT JOIN "
								+ "(SELECT count(ParentId) Num,ParentId FROM bank_Knowledge WHERE CategoryId = ? "
								+ "GROUP BY ParentId) tb2 " + "ON tb1.Id = tb2.ParentId",
						new String[] { cateMap.get(id), cateMap.get(id) });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			if (!cursor.isNull(cursor.getColumnIndex(KEY_NUM))
					&& !"0".equalsIgnoreCase(cursor.getString(cursor
							.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Same as getKnowledgeByCate, but it lists the children of parId. bankId is again a key into
	 * getCateMap.
	 */
	public List<Map<String, String>> getKnowledge(String parId, String bankId) {
		Map<String, String> cateMap = getCateMap();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = database
				.rawQuery(
						"SELECT tb1.*,tb2.Num Num "
								+ "FROM(SELECT Id,Title FROM bank_Knowledge WHERE ParentId = ? AND CategoryId = ?) tb1 "
								+ "LEFT JOIN "
								+ "(SELECT count(ParentId) Num,ParentId FROM bank_Knowledge WHERE CategoryId = ? "
								+ "GROUP BY ParentId) tb2 " + "ON tb1.Id = tb2.ParentId",
						new String[] { parId, cateMap.get(bankId),
								cateMap.get(bankId) });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
			map.put(KEY_TITLE,
					cursor.getString(cursor.getColumnIndex(KEY_TITLE)));

			if (!cursor.isNull(cursor.getColumnIndex(KEY_NUM))
					&& !"0".equalsIgnoreCase(cursor.getString(cursor
							.getColumnIndex(KEY_NUM)))) {
				map.put(HAS_CHILD, HAS_CHILD_TRUE);
			} else {
				map.put(HAS_CHILD, HAS_CHILD_FAIL);
			}
			list.add(map);
		}
		return list;
	}
	/**
	 * 获取备课包本地题库目录名称
	 * @param bankid
	 * @return
	 */
	public String getImportedGridDetailName (String bankid){
		// Returns an empty string unless exactly one bank row matches the id.
		String name="";
		Cursor cursor = database
				.rawQuery("SELECT Title FROM bank_Bank WHERE Id=?",new String[] { bankid});
		if (cursor.getCount()==1){
			cursor.moveToPosition(0);
			name=cursor.getString(cursor.getColumnIndex(KEY_TITLE));
		}
		return name;
		
	}

	public void closeDatebase() {
		// Does nothing when no database has been opened or when it is already closed.
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * A new map is built on every call. Keys outside 1 to 18 return null from get.
	 */
	private Map<String, String> getCateMap() {
		Map<String, String> CateMap = new HashMap<String, String>();
		CateMap.put("1", "1");
		CateMap.put("2", "59");
		CateMap.put("3", "96");
		CateMap.put("4", "196");
		CateMap.put("5", "292");
		CateMap.put("6", "835");
		CateMap.put("7", "957");
		CateMap.put("8", "1074");
		CateMap.put("9", "1243");
		CateMap.put("10", "1316");
		CateMap.put("11", "1372");
		CateMap.put("12", "1570");
		CateMap.put("13", "589");
		CateMap.put("14", "1669");
		CateMap.put("15", "1767");
		CateMap.put("16", "1852");
		CateMap.put("17", "1962");
		CateMap.put("18", "2145");
		return CateMap;
	}
}
