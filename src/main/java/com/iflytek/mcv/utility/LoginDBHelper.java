/*
 * Opens a SQLite file login.db under MicroClassVideo/db on external storage and creates one table
 * from LoginUserInfo through TableHelper.
 */
package com.iflytek.mcv.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.iflytek.mcv.data.LoginUserInfo;
import com.zenlenix.lk.ahibernate.util.TableHelper;

public class LoginDBHelper extends SQLiteOpenHelper {
	private static final int DBVERSION = 3;

	private static final String FOOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static String USER_DB_PATH = FOOT + "/MicroClassVideo/db/";
	private static final String DBNAME = USER_DB_PATH + "/login.db";
	
	private static final Class<?>[] clazz = { LoginUserInfo.class };

	public LoginDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, up or down, drops and recreates the table, so stored login rows are
		// lost.
		TableHelper.dropTablesByClasses(db, clazz);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableHelper.dropTablesByClasses(db, clazz);
		onCreate(db);
	}
}
