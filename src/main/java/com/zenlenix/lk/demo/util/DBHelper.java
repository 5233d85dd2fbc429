package com.zenlenix.lk.demo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlenix.lk.ahibernate.util.TableHelper;
import com.zenlenix.lk.demo.model.Student;
import com.zenlenix.lk.demo.model.Teacher;

/**
 * Demo database in the app's private directory; its tables come from the annotated model classes.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "demo.db";
	private static final int DBVERSION = 1;

	private static final Class<?>[] clazz = { Teacher.class, Student.class };

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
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
}
