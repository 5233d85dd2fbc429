package com.iflytek.mcv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	/**
	 * Create a helper object to create, open, and/or manage a database. This
	 * method always returns very quickly. The database is not actually created
	 * or opened until one of getWritableDatabase() or getReadableDatabase() is
	 * called.
	 * 
	 * @param context
	 *            to use to open or create the database
	 */
	DatabaseHelper(Context context) {
		// Database file mcv.db; changing DB_VERSION in either direction wipes all tables through
		// deleteAndReCreateDB.
		super(context, "mcv.db", null, DbTable.DB_VERSION);
	}

	/**
	 * Called when the database is created for the first time. This is where the
	 * creation of tables and the initial population of the tables should
	 * happen.
	 * 
	 * @param db
	 *            The database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbTable.CREATE_IMPORTED_TABLE);
		db.execSQL(DbTable.CREATE_COURSEWARE_TABLE);
		db.execSQL(DbTable.CREATE_BATCH_IMPORTED_TABLE);
	}

	/**
	 * Called when the database needs to be upgraded. All tables are dropped
	 * and created again.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteAndReCreateDB(db);
	}

	/**
	 * Called when the database needs to be downgraded. This is strictly similar
	 * to onUpgrade(SQLiteDatabase, int, int) method, but is called whenever
	 * current version is newer than requested one.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteAndReCreateDB(db);
	}

	/**
	 * Every row is lost on any version change. A new table must be added both here and in
	 * onCreate, or it will survive the drop and make the next CREATE fail.
	 */
	private void deleteAndReCreateDB(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ImportedFiles");
		db.execSQL("DROP TABLE IF EXISTS BatchImportedFiles");
		db.execSQL("DROP TABLE IF EXISTS Coursewares");
		onCreate(db);
	}
}
