/*
 * Opens the current user's MeetList.db, which holds the MeetInfo table, in the uid-named folder
 * under the user database path. Any version change, up or down, drops and recreates the table, so
 * the stored meeting rows are discarded.
 */
package com.iflytek.real.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.real.constant.Constant;
import com.zenlenix.lk.ahibernate.util.TableHelper;

public class MeetListDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 5;
	@SuppressWarnings("rawtypes")
	private static final Class[] clazz = { MeetInfo.class };

	public MeetListDatabaseHelper(Context context) {
		super(context, Constant.USER_DB_PATH + MircoGlobalVariables.getCurrentUser().getUid()
				+ "/"+"MeetList.db", null, DATABASE_VERSION);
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
