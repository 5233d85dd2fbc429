/*
 * Exposes the three tables of DatabaseHelper's mcv.db through a ContentProvider. A UriMatcher maps
 * each URI path to a table by code: 0 for ImportedFiles, 1 for Coursewares and 2 for
 * BatchImportedFiles. The authority, URIs and matcher are static and are replaced together by
 * setAuthPath. The helper is a static field filled in onCreate and also handed out by getDb.
 * Writes notify observers on the URI they were given.
 */
package com.iflytek.mcv.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Custom content provider
 * 
 */
public class MyProvider extends ContentProvider {

	// imported file table uri path
	public static final String IMPORTED_PATH = "ImportedFiles";
	// coursewares path
	public static final String COURSEWARE_PATH = "Coursewares";
	// batch imported file table uri path
	public static final String BATCH_IMPORTED_PATH = "BatchImportedFiles";

	// uri authority
	public static String AUTHORITY = "com.calnolix.apps.iemaker";

	/**
	 * Built from AUTHORITY at class load; these URIs change only when setAuthPath rebuilds them.
	 */
	public static Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
	public static Uri IMPORTED_URI = Uri.withAppendedPath(CONTENT_URI, IMPORTED_PATH);
	public static Uri COURSEWARE_URI = Uri.withAppendedPath(CONTENT_URI, COURSEWARE_PATH);
	public static Uri BATCH_IMPORTED_URI = Uri.withAppendedPath(CONTENT_URI, BATCH_IMPORTED_PATH);

	/**
	 * Matches only the bare table paths, so a URI with a row id appended, such as the one insert
	 * returns, gets NO_MATCH.
	 */
	private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, IMPORTED_PATH, 0);
		URI_MATCHER.addURI(AUTHORITY , COURSEWARE_PATH, 1);
		URI_MATCHER.addURI(AUTHORITY, BATCH_IMPORTED_PATH, 2);
	}
	
	public static void setAuthPath(String authority){
		AUTHORITY = authority;
		CONTENT_URI = Uri.parse("content://"+AUTHORITY);
		IMPORTED_URI = Uri.withAppendedPath(CONTENT_URI, IMPORTED_PATH);
		COURSEWARE_URI = Uri.withAppendedPath(CONTENT_URI, COURSEWARE_PATH);
		BATCH_IMPORTED_URI = Uri.withAppendedPath(CONTENT_URI, BATCH_IMPORTED_PATH);
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, IMPORTED_PATH, 0);
		URI_MATCHER.addURI(AUTHORITY , COURSEWARE_PATH, 1);
		URI_MATCHER.addURI(AUTHORITY, BATCH_IMPORTED_PATH, 2);
	}
	
	// sql helper
	private static DatabaseHelper mHelper;

	/**
	 * Delete a record from the database.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		// mHelper is static and set in onCreate, so each of these methods depends on onCreate
		// having run.
		SQLiteDatabase db = mHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case 0:
			count = db.delete(DbTable.IMPORTED_TABLE, where, whereArgs);
			break;
		case 1:
			count = db.delete(DbTable.COURSEWARE_TABLE, where, whereArgs);
			break;
		case 2:
			count = db.delete(DbTable.BATCH_IMPORTED_TABLE, where, whereArgs);
			break;
		default:
			// An unknown URI deletes nothing and sends no change notice.
			return 0;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Return the Mime type of the data in the content provider.
	 */
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Insert a new record into the database.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long rowID = 0;

		switch (URI_MATCHER.match(uri)) {
		case 0:
			rowID = db.insert(DbTable.IMPORTED_TABLE, null, initialValues);
			break;
		case 1:
			rowID = db.insert(DbTable.COURSEWARE_TABLE, null, initialValues);
			break;
		case 2:
			rowID = db.insert(DbTable.BATCH_IMPORTED_TABLE, null, initialValues);
			break;
		// An unknown URI leaves rowID at 0, and db.insert returns -1 on failure; both cases fall
		// through to the exception below.
		default:
			break;
		}

		// On success the result is the given URI plus the new id, e.g. .../ImportedFiles/7, while
		// observers are notified on the table URI.
		if (rowID > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Initialize database.
	 */
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());

		// Assumes that any failures will be reported by a thrown exception.
		mHelper.getWritableDatabase();

		return true;
	}

	/**
	 * Query database.
	 *
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = null;
		SQLiteDatabase db = mHelper.getReadableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case 0:
			cur = db.query(DbTable.IMPORTED_TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		case 1:
			cur = db.query(DbTable.COURSEWARE_TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		case 2:
			cur = db.query(DbTable.BATCH_IMPORTED_TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		default:
		// imported files are also served under this fixed authority
		if (uri.toString().equals("content://com.iflytek.cxk/ImportedFiles")) {
			cur = db.query(DbTable.IMPORTED_TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
		}

		break;
		}

		// Any other URI gives a null cursor.
		return cur;
	}

	/**
	 * Update a record in the database.
	 */
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		case 0:
			count = db.update(DbTable.IMPORTED_TABLE, values, selection, selectionArgs);
			break;
		case 1:
			count = db.update(DbTable.COURSEWARE_TABLE, values, selection, selectionArgs);
			break;
		case 2:
			count = db.update(DbTable.BATCH_IMPORTED_TABLE, values, selection, selectionArgs);
			break;
		default:
			return 0;
		}

		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Get database.
	 * 
	 * @return
	 */
	public static SQLiteDatabase getDb() {
		// Returns null until onCreate has made the helper.
		if (mHelper != null) {
			return mHelper.getWritableDatabase();
		}
		return null;
	}
}
