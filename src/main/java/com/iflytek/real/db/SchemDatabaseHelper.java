/*
 * Opens the current user's schema.db in the uid-named folder under the user database path, with
 * one table built from Schema. Any version change, up or down, drops and recreates that table and
 * discards its rows.
 */
package com.iflytek.real.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.real.constant.Constant;
import com.zenlenix.lk.ahibernate.util.TableHelper;
import com.iflytek.real.model.Schema;

public class SchemDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes onUpgrade clear the table the next time the database opens.
	 */
	private static final int DATABASE_VERSION = 1;
	@SuppressWarnings("rawtypes")
	private static final Class[] clazz = {Schema.class};
	public SchemDatabaseHelper(Context context) {
		
		super(context, Constant.USER_DB_PATH + MircoGlobalVariables.getCurrentUser().getUid()
				+ "/schema.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		TableHelper.dropTablesByClasses(db, clazz);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableHelper.dropTablesByClasses(db, clazz);
		onCreate(db);
	}

}
