/*
 * Opens a SQLite database for one user and one meeting, holding the message and video tables
 * created from their model classes. The file name is built from the current user's uid and the
 * online meet's id and meet id, so the constructor needs a current user and an online meet to be
 * set. Any version change, up or down, drops and recreates the tables and discards the stored
 * rows.
 */
package com.iflytek.real.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.controller.RealTimeDirector;
import com.zenlenix.lk.ahibernate.util.TableHelper;
import com.iflytek.real.model.MCVideoInfo;
import com.iflytek.real.model.MessageInfo;

public class MeetContentDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	@SuppressWarnings("rawtypes")
	private static final Class[] clazz = { MessageInfo.class,MCVideoInfo.class};
	public MeetContentDatabaseHelper(Context context) {
		
		super(context, Constant.USER_DB_PATH + MircoGlobalVariables.getCurrentUser().getUid()
				+"/"+ RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet().getId()+"_"+ RealTimeDirector.getDirector()
				.getOnlineCourse().getOnlineMeet().getMeetId()+ "_class.db", null, DATABASE_VERSION);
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
