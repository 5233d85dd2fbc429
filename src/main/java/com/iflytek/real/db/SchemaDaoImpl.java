/*
 * Stores per-user key/value settings in a "schema" table, where each row is identified by the pair
 * of key and userid and carries a value and an other column. Writes go through insertOrUpdate,
 * which first looks the pair up and then either updates or inserts. Reads select a single column
 * for the pair. Database errors are caught and logged rather than thrown, so callers get null,
 * false or an empty string instead.
 */
package com.iflytek.real.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.real.model.Schema;
import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class SchemaDaoImpl extends BaseDaoImpl<Schema> {
	public static final String KEY_CLASS_RECORD = "key_class_record"; // 班级的记录
	public static final String KEY_SUBJECT_RECORD = "key_subject_record"; // 科目的记录
	
	private static final String TAG1 = "SchemaDaoImpl";
	
	public SchemaDaoImpl(Context context) {
		// The DAO reads and writes through the SchemDatabaseHelper built from the given context.
		super(new SchemDatabaseHelper(context));
	}
	
	public void insertOrUpdate(String userid, String key, String value) {
		// If the lookup throws, checkExist reports false, so this call falls through to an insert.
		boolean isExist = checkExist(key, userid);
		
		if (isExist) {
			// Updates every row matching the pair, so duplicate rows all receive the new value.
			String sql = "update schema set value=? where userid=? and key=?";
			executeUpdate(sql, value, userid, key);
		} else {
			Schema schema = new Schema();
			schema.setKey(key);
			schema.setUserid(userid);
			schema.setValue(value);
			insert(schema);
		}
	}

	/**
	 * 
	 * @Title: updateOther
	 * @Description:修改other字段
	 * @param other
	 * @param userid
	 * @param key
	 */
	public void updateOther(String other, String userid, String key) {
		try {
			String sql = "update schema set other=? where userid=? and key=?";
			executeUpdate(sql, other, userid, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps execSql so a failing statement is printed and logged instead of reaching
	 * insertOrUpdate or updateOther.
	 */
	private void executeUpdate(String sql, String... select) {
		try {
			execSql(sql, select);
		} catch (Exception e) {
			e.printStackTrace();
			ManageLog.A(TAG1, e.toString());
		}
	}
	
	public boolean checkExist(String key, String userid) {
		boolean isExist = false;
		
		List<Schema> list = findOneRecord(key,userid);
		// A null list means the query threw; both null and empty count as absent.
		if(list != null && list.size() != 0){
			isExist = true;
		}
		return isExist;
	}
	
	public List<Schema> findOneRecord(String key, String userid) {
		List<Schema> list =null;
		
		String sql = "select * from schema where key=? and userid=?";
		try{
			list = rawQuery(sql, new String[] { key, userid });
		}catch(Exception e){
			e.printStackTrace();
			ManageLog.A(TAG1, e.toString());
		}
		return list;
	}

	public String queryValue(String userid, String key) {
		return queryField(userid, key, "value");
	}
	
	public String queryOther(String userid, String key){
		return queryField(userid, key, "other");
	}
	
	private String queryField(String userid, String key, String fieldName) {

		// The database is closed in the finally block after every query, whether or not the query
		// succeeded.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// fieldName is formatted straight into the SQL text; the shown callers pass only "value"
		// or "other".
		String sql = String.format("select %s from schema where key=? and userid=?", fieldName);
		String content = "";
		try {
			Cursor c = db.rawQuery(sql, new String[] { key, userid });

			// When several rows match, content is overwritten on each pass, so the last row's
			// column wins; with no rows or an error, the empty string is returned.
			while (c.moveToNext()) {
				content = c.getString(c.getColumnIndex(fieldName));
			}

		} catch (Exception e) {
			e.printStackTrace();
			ManageLog.A(TAG1, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return content;
	}
}
