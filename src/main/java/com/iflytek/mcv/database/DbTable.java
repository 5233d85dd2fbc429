/*
 * Holds the table names, column names, CREATE TABLE statements and column projections that
 * DatabaseHelper and MyProvider use for the three tables. DatabaseHelper passes DB_VERSION to
 * SQLiteOpenHelper and, on any version change in either direction, drops all three tables and runs
 * these statements again, so changing DB_VERSION also wipes the stored rows. Column constants are
 * shared across tables, so renaming one changes every table and projection that uses it.
 */
package com.iflytek.mcv.database;

/**
 * Database table.
 * 
 */
public class DbTable {
	// imported files table
	public final static String IMPORTED_TABLE = "ImportedFiles";
	/**
	 * Equal in value to MyProvider.COURSEWARE_PATH, but the two are separate constants.
	 */
	public final static String COURSEWARE_TABLE = "Coursewares";
	// batch imported files table
	public final static String BATCH_IMPORTED_TABLE = "BatchImportedFiles";

	// database version
	public final static int DB_VERSION = 4;

	// table field or content provider column name
	public final static String KEY_ID = "_id";
	public final static String KEY_NAME = "name";
	public final static String KEY_PAGE = "page";
	public final static String KEY_TAG = "tag";
	public final static String KEY_THUMBNAIL = "thumbnail";
	public final static String KEY_ACCOUNT_NAME = "account_name";
	public final static String KEY_VIEW_TIME = "view_time";
	public final static String KEY_DURATION = "duration";
	public final static String KEY_TYPE = "type";
	public final static String KEY_DOWNLOAD_URL = "url";
	/**
	 * The reserved columns use the KET_ prefix. ImportedFiles has three text and three integer
	 * reserved columns, Coursewares only the first two of each, and BatchImportedFiles none.
	 */
	public final static String KET_RESERVED_TEXT_1 = "reserved_text_1";
	public final static String KET_RESERVED_TEXT_2 = "reserved_text_2";
	public final static String KET_RESERVED_TEXT_3 = "reserved_text_3";
	public final static String KET_RESERVED_INTEGER_1 = "reserved_integer_1";
	public final static String KET_RESERVED_INTEGER_2 = "reserved_integer_2";
	public final static String KET_RESERVED_INTEGER_3 = "reserved_integer_3";

	public static final String KEY_FILE_ID = "file_id";
	/**
	 * title
	 */
	public static final String KEY_TITLE_NAME = "title_name";

	/**
	 * Despite the constant's name, the column it creates is called icon_file_path.
	 */
	public static final String KEY_BATCH_DOWNLOAD_URL = "icon_file_path";
	/**
	 * position in pages
	 */
	public static final String KEY_PAGE_INDEX = "page_index";
	/**
	 * count of pages
	 */
	public static final String KEY_COUNT = "count";
	
	/**
	 * Create table SQL string.
	 */
	public final static String CREATE_IMPORTED_TABLE = 
			"CREATE TABLE " + IMPORTED_TABLE + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_NAME + " TEXT,"
			+ KEY_TAG + " TEXT,"
			+ KEY_PAGE + " INTEGER,"
			+ KEY_VIEW_TIME + " INTEGER,"
			+ KEY_THUMBNAIL + " blob,"
			+ KEY_ACCOUNT_NAME + " TEXT,"
			+ KEY_DOWNLOAD_URL + " TEXT,"
			+ KET_RESERVED_TEXT_1 + " TEXT,"
			+ KET_RESERVED_TEXT_2 + " TEXT,"
			+ KET_RESERVED_TEXT_3 + " TEXT,"
			+ KET_RESERVED_INTEGER_1 + " INTEGER,"
			+ KET_RESERVED_INTEGER_2 + " INTEGER,"
			+ KET_RESERVED_INTEGER_3 + " INTEGER"
			+ ");";
	public final static String CREATE_COURSEWARE_TABLE =
			"CREATE TABLE " + COURSEWARE_TABLE + " ("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_NAME + " TEXT,"
					+ KEY_TAG + " TEXT,"
					+ KEY_ACCOUNT_NAME + " TEXT,"
					+ KEY_DOWNLOAD_URL + " TEXT,"
					+ KEY_DURATION + " INTEGER,"
					+ KEY_TYPE + " INTEGER,"
					+ KEY_VIEW_TIME + " INTEGER,"
					+ KEY_THUMBNAIL + " blob,"
					+ KET_RESERVED_TEXT_1 + " TEXT,"
					+ KET_RESERVED_TEXT_2 + " TEXT,"
					+ KET_RESERVED_INTEGER_1 + " INTEGER,"
					+ KET_RESERVED_INTEGER_2 + " INTEGER"
					+ ");";
	/**
	 * KEY_DIR_URL is declared below, but as a qualified constant with a literal value it is
	 * inlined here as dir_url, so the forward use compiles. KEY_COUNT is stored as TEXT, while
	 * KEY_PAGE_INDEX is INTEGER.
	 */
	public final static String CREATE_BATCH_IMPORTED_TABLE =
			"CREATE TABLE " + BATCH_IMPORTED_TABLE + " ("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_FILE_ID + " TEXT,"
					+ KEY_ACCOUNT_NAME + " TEXT,"
					+ DbTable.KEY_DIR_URL + " TEXT,"
					+ KEY_DOWNLOAD_URL + " TEXT,"
					+ KEY_TITLE_NAME + " TEXT,"
					+ KEY_BATCH_DOWNLOAD_URL + " TEXT,"
					+ KEY_PAGE_INDEX + " INTEGER,"
					+ KEY_COUNT+ " TEXT"
					+ ");";
	/**
	 * A compile-time constant, so moving this line leaves CREATE_BATCH_IMPORTED_TABLE unchanged.
	 */
	public static final String KEY_DIR_URL = "dir_url";


	/**
	 * Columns for ImportedFiles list queries. The thumbnail blob is left out and fetched through
	 * THUMBNAIL instead, and reserved text 3 and reserved integers 2 and 3 are not read.
	 */
	public final static String [] PROJECTION = new String[] {
		DbTable.KEY_ID,
		DbTable.KEY_NAME,
		DbTable.KEY_PAGE,
		DbTable.KEY_TAG,
		DbTable.KEY_VIEW_TIME,
		DbTable.KEY_ACCOUNT_NAME,
		DbTable.KEY_DOWNLOAD_URL,
		DbTable.KET_RESERVED_INTEGER_1,
		DbTable.KET_RESERVED_TEXT_1,
		DbTable.KET_RESERVED_TEXT_2
	};

	/**
	 * Only id, name and the thumbnail blob, so images are loaded apart from the list rows.
	 */
	public final static String [] THUMBNAIL = new String[] {
		DbTable.KEY_ID,
		DbTable.KEY_NAME,
		DbTable.KEY_THUMBNAIL
	};
	/**
	 * Coursewares columns, without url, thumbnail or any reserved column.
	 */
	public final static String[] COURSEWARE_PROJECTION = {
		KEY_ID,
			KEY_NAME,
			KEY_DURATION,
			KEY_TYPE,
			KEY_TAG,
			KEY_ACCOUNT_NAME,
			KEY_VIEW_TIME
	};
	/**
	 * BatchImportedFiles columns; the url column that the table also has is not included.
	 */
	public final static String[] BATCH_DOWNLOAD_PROJECTION = {
			KEY_ID,
			KEY_FILE_ID,
			KEY_ACCOUNT_NAME,
			KEY_DIR_URL,
			KEY_TITLE_NAME,
			KEY_BATCH_DOWNLOAD_URL,
			KEY_PAGE_INDEX,
			KEY_COUNT
	};
}
