/*
 * Stores and reads imported files, coursewares and batch-download records through the app's
 * content provider. The table URI is chosen from the record's runtime type, or from a table-name
 * string. Every query, insert, update and delete goes through the four wrapper methods near the
 * end. Those wrappers log exceptions and swallow them, so callers see null or 0 instead. Reads of
 * imported files and coursewares are limited to one account name, usually the global user token.
 * Transactions skip the resolver and act on the provider's database handle directly, with a flag
 * pairing each begin with one end.
 */
package com.iflytek.mcv.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.CoursewareInfo;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.RecordInfo;
import com.iflytek.mcv.database.DbTable;
import com.iflytek.mcv.database.MyProvider;

import java.io.ByteArrayOutputStream;

/**
 * Extending ContextWrapper lets getContentResolver() come from the context passed to the
 * constructor.
 */
public class McvDaoImpl extends ContextWrapper implements IMcvDao {

	/**
	 * True from a beginTransation that found a database until the next endTransaction that
	 * completes. While it is false, endTransaction does nothing, so an unmatched end is a no-op.
	 */
	private boolean mbONTransaction = false;

	public McvDaoImpl(Context base) {
		super(base);
	}

	@Override
	public void beginTransation() {
		// Uses the database object from MyProvider directly rather than the resolver. If it is
		// null, no transaction starts and the flag stays false.
		SQLiteDatabase db = MyProvider.getDb();
		if (db != null) {
			ManageLog.Action("beginTransation start");
			db.beginTransaction();
			ManageLog.Action("beginTransation end");
			mbONTransaction = true;
		}
	}

	@Override
	public void endTransaction() {
		if (mbONTransaction) {
			SQLiteDatabase db = MyProvider.getDb();
			if (db != null) {
				try {
					ManageLog.Action("endTransaction start");
					// Success is marked before ending, so every transaction closed here commits.
					// Nothing in this class rolls one back.
					db.setTransactionSuccessful();
					db.endTransaction();
					ManageLog.Action("endTransaction end");
					// Reset only after both calls succeed, so an IllegalStateException leaves the
					// flag set and a later endTransaction tries again.
					mbONTransaction = false;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void insertCourseware(RecordInfo info) {
		ManageLog.Action("插入微课到数据库中，info=" + info.toString());
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException for any other RecordInfo type. Unlike insertRecord,
		// the account and view time come from the record itself rather than from the global token
		// and the clock.
		CoursewareInfo courseInfo = (CoursewareInfo) info;
		values.put("name", courseInfo.getmName());
		values.put("duration", courseInfo.getmDuration());
		values.put("type", courseInfo.getmPageType());
		values.put("account_name", courseInfo.getmUserId());
		values.put("view_time", courseInfo.getmLastViewTime());
		insert(MyProvider.COURSEWARE_URI, values);
	}

	@Override
	public void insertRecord(RecordInfo info) {
		ContentValues values;

		// The instanceof checks run in order, so a record is written to one table only, by the
		// first branch its type matches. A type matching none is ignored without any log.
		if (info instanceof ImportedFileInfo) {
			values = new ContentValues();
			ImportedFileInfo impInfo = (ImportedFileInfo) info;
			ManageLog.Action("插入RecordInfo，info=" + impInfo.getmName());
			values.put("name", impInfo.getmName());
			values.put("page", impInfo.getmPageCount());
			values.put("reserved_integer_1", impInfo.getmPageType());
			values.put("reserved_text_2", impInfo.getmShowName());
			// page type 5 is stored with its H5 url
			if (impInfo.getmPageType() == 5) {
				values.put("url", impInfo.getmH5Url());
			} else {
				values.put("url", impInfo.getmPdfUrl());
			}
			values.put("reserved_text_1", impInfo.getmRawName());
			// Rows are tagged with the current global user token, which is what the account
			// filters in the query methods match against.
			values.put("account_name", MircoGlobalVariables.getUserToken());

			long time;
			// A zero modification time counts as unknown, so the current time is used instead. For
			// example, 0 becomes System.currentTimeMillis(), while 1700 is stored as 1700.
			if (impInfo.getmLastModifiedTime() != 0) {
				time = impInfo.getmLastModifiedTime();
			} else {
				time = System.currentTimeMillis();
			}

			values.put("view_time", time);
			insert(MyProvider.IMPORTED_URI, values);
		} else if (info instanceof CoursewareInfo) {
			values = new ContentValues();
			CoursewareInfo courseInfo = (CoursewareInfo) info;
			values.put("name", courseInfo.getmName());
			values.put("duration", courseInfo.getmDuration());
			values.put("type", courseInfo.getmPageType());
			values.put("account_name", MircoGlobalVariables.getUserToken());
			values.put("view_time", System.currentTimeMillis());
			insert(MyProvider.COURSEWARE_URI, values);
		} else if (info instanceof BatchDownloadFileInfo) {
			values = new ContentValues();
			BatchDownloadFileInfo batInfo = (BatchDownloadFileInfo) info;
			values.put("file_id", batInfo.getFileId());
			values.put("account_name", batInfo.getAccountName());
			values.put("dir_url", batInfo.getDirUrl());
			values.put("title_name", batInfo.getTitleName());
			values.put("page_index", batInfo.getPageIndex());
			values.put("count", batInfo.getCount());
			values.put("icon_file_path",
					batInfo.getBatchDownloadUrl());
			insert(MyProvider.BATCH_IMPORTED_URI, values);
		}
	}

	@Override
	public void insertRecord(RecordInfo info, String uid) {
		ContentValues values;

		if (info instanceof ImportedFileInfo) {
			values = new ContentValues();
			ImportedFileInfo impInfo = (ImportedFileInfo) info;
			ManageLog.Action("插入RecordInfo2，info=" + impInfo.getmName() + ",uid="
					+ uid);
			values.put("name", impInfo.getmName());
			values.put("page", impInfo.getmPageCount());
			values.put("reserved_integer_1", impInfo.getmPageType());
			values.put("reserved_text_2", impInfo.getmShowName());
			// page type 5 is stored with its H5 url
			if (impInfo.getmPageType() == 5) {
				values.put("url", impInfo.getmH5Url());
			} else {
				values.put("url", impInfo.getmPdfUrl());
			}
			values.put("reserved_text_1", impInfo.getmRawName());
			values.put("account_name", uid);
			values.put("view_time", System.currentTimeMillis());
			insert(MyProvider.IMPORTED_URI, values);
		} else if (info instanceof CoursewareInfo) {
			values = new ContentValues();
			CoursewareInfo courseInfo = (CoursewareInfo) info;
			values.put("name", courseInfo.getmName());
			values.put("duration", courseInfo.getmDuration());
			values.put("type", courseInfo.getmPageType());
			values.put("account_name", uid);
			values.put("view_time", System.currentTimeMillis());
			insert(MyProvider.COURSEWARE_URI, values);
		} else if (info instanceof BatchDownloadFileInfo) {
			values = new ContentValues();
			BatchDownloadFileInfo batInfo = (BatchDownloadFileInfo) info;
			values.put("file_id", batInfo.getFileId());
			values.put("account_name", batInfo.getAccountName());
			values.put("dir_url", batInfo.getDirUrl());
			values.put("title_name", batInfo.getTitleName());
			values.put("page_index", batInfo.getPageIndex());
			values.put("count", batInfo.getCount());
			values.put("icon_file_path",
					batInfo.getBatchDownloadUrl());
			insert(MyProvider.BATCH_IMPORTED_URI, values);
		}
	}

	@Override
	public boolean updateRecord(RecordInfo info, String key) {
		boolean bRet = true;
		ManageLog.Action("更新RecordInfo，info=" + info.toString() + ",key="
				+ key);
		ContentValues values = new ContentValues();
		if (info instanceof ImportedFileInfo) {
			ImportedFileInfo impInfo = (ImportedFileInfo) info;
			values.put("name", impInfo.getmName());
			values.put("page", impInfo.getmPageCount());
			values.put("reserved_integer_1", impInfo.getmPageType());
			values.put("reserved_text_1", impInfo.getmRawName());
			values.put("reserved_text_2", impInfo.getmShowName());
			// The bitmap is stored as PNG, which is lossless, so the quality value 90 has no
			// effect. A null thumbnail clears the column.
			if (impInfo.getmThumbnail() != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				impInfo.getmThumbnail().compress(Bitmap.CompressFormat.PNG, 90,
						os);
				values.put("thumbnail", os.toByteArray());
			} else {
				values.put("thumbnail", (byte[]) null);
			}
			if (update(MyProvider.IMPORTED_URI, values, "name=?",
					new String[] { key }) <= 0) {
				bRet = false;
			}
		} else if (info instanceof CoursewareInfo) {
			CoursewareInfo courseInfo = (CoursewareInfo) info;
			values.put("name", courseInfo.getmName());
			values.put("duration", courseInfo.getmDuration());
			values.put("type", courseInfo.getmPageType());
			if (update(MyProvider.COURSEWARE_URI, values, "name=?",
					new String[] { key }) <= 0) {
				bRet = false;
			}
		} else {
			if (info instanceof BatchDownloadFileInfo) {
				BatchDownloadFileInfo batInfo = (BatchDownloadFileInfo) info;
				// The lookup uses the record's title name, but the update below matches rows whose
				// title_name equals key. When no row is found, the record is inserted through
				// insertRecord instead.
				Cursor c = queryRecordByKey("BatchImportedFiles",
						batInfo.getTitleName());
				if (c == null) {
					insertRecord(info);
				} else {
					// already recorded, update the page index
					c.close();
					// Only page_index is written, so the other batch columns keep their stored
					// values.
					values.put("page_index", batInfo.getPageIndex());
					update(MyProvider.BATCH_IMPORTED_URI, values,
							"title_name=? ",
							new String[] { key });
				}
			}
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 根据key更新数据库中的某个字段
	 */
	@Override
	public boolean updateRecordFieldByKey(RecordInfo info, String field_key,
			String key) {
		// Only the column named by field_key is put into values, compared case-sensitively. For
		// example, field_key "page" writes just the page count. Rows are matched by name=key, as
		// in updateRecord.
		boolean bRet = true;
		ManageLog.Action("更新updateRecordFieldByKey，info=" + info.toString()
				+ ",key=" + key);
		ContentValues values = new ContentValues();
		if (info instanceof ImportedFileInfo) {
			ImportedFileInfo impInfo = (ImportedFileInfo) info;
			if (field_key != null && "page".equals(field_key)) {
				values.put("page", impInfo.getmPageCount());
			}
			if (field_key != null && "name".equals(field_key)) {
				values.put("name", impInfo.getmName());
			}
			if (field_key != null && "thumbnail".equals(field_key)) {
				if (impInfo.getmThumbnail() != null) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					impInfo.getmThumbnail().compress(
							Bitmap.CompressFormat.PNG, 90, os);
					values.put("thumbnail", os.toByteArray());
				} else {
					values.put("thumbnail", (byte[]) null);
				}
			}

			if (update(MyProvider.IMPORTED_URI, values, "name=?",
					new String[] { key }) <= 0) {
				bRet = false;
			}
		} else if (info instanceof CoursewareInfo) {
			CoursewareInfo courseInfo = (CoursewareInfo) info;
			// For coursewares, only the name field can be changed here.
			if (field_key != null && "name".equals(field_key)) {
				values.put("name", courseInfo.getmName());
			}

			if (update(MyProvider.COURSEWARE_URI, values, "name=?",
					new String[] { key }) <= 0) {
				bRet = false;
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	@Override
	public Cursor getAllRecordsFromTable(String tableName) {
		// Imported files and coursewares are limited to the current user token, while the batch
		// table is read whole. An unknown table name leaves the cursor null.
		Cursor cursor = null;
		ManageLog.Action("查询数据 getAllRecordsFromTable ");
		if ("ImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.IMPORTED_URI, DbTable.PROJECTION,
					"account_name=?",
					new String[] { MircoGlobalVariables.getUserToken() }, null);
		} else if ("Coursewares".equals(tableName)) {
			cursor = query(MyProvider.COURSEWARE_URI,
					DbTable.COURSEWARE_PROJECTION, "account_name=?",
					new String[] { MircoGlobalVariables.getUserToken() }, null);
		} else if ("BatchImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.BATCH_IMPORTED_URI,
					DbTable.BATCH_DOWNLOAD_PROJECTION, null, null, null);
		}
		if (cursor != null) {
			// A non-null result is already positioned on its first row, so callers read it before
			// calling moveToNext. An empty result is closed and returned as null. The caller must
			// close any cursor it receives.
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

	@Override
	public Cursor queryRecordByKey(String tableName, String name) {
		ManageLog.Action("准备查询数据，queryRecordByKey tableName=" + tableName
				+ ",name=" + name);
		Cursor cursor = null;
		// Each branch sorts rows by its key column. The batch table matches title_name only, with
		// no account filter.
		if ("ImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.IMPORTED_URI, DbTable.PROJECTION,
					"name=? and account_name=?",
					new String[] { name, MircoGlobalVariables.getUserToken() },
					"name");
		} else if ("Coursewares".equals(tableName)) {
			cursor = query(
					MyProvider.COURSEWARE_URI,
					DbTable.COURSEWARE_PROJECTION,
					"name=? and account_name=?",
					new String[] { name, MircoGlobalVariables.getUserToken() },
					"name");
		} else if ("BatchImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.BATCH_IMPORTED_URI,
					DbTable.BATCH_DOWNLOAD_PROJECTION, "title_name=?",
					new String[] { name },
					"title_name");
		}
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			ManageLog.Action("查询数据结束，数据为空");
			cursor = null;
		} else {
			ManageLog
					.Action("查询数据结束 数据有值，queryRecordByKey tableName="
							+ tableName + ",name=" + name);
		}
		return cursor;
	}

	@Override
	public void deleteRecordByKey(String tableName, String name) {
		// Deletes matching names in every account, unlike the account-scoped queries. Batch rows
		// are matched by title_name, and unknown table names do nothing.
		if ("ImportedFiles".equals(tableName)) {
			delete(MyProvider.IMPORTED_URI, "name=?",
					new String[] { name });
		} else if ("Coursewares".equals(tableName)) {
			delete(MyProvider.COURSEWARE_URI, "name=?",
					new String[] { name });
		} else if ("BatchImportedFiles".equals(tableName)) {
			delete(MyProvider.BATCH_IMPORTED_URI, "title_name=?",
					new String[] { name });
		}
	}

	@Override
	public Bitmap queryRecordThumbByName(String tableName, String name) {
		ManageLog.Action("查询数据 queryRecordThumbByName");
		Bitmap value = null;
		Cursor cursor = null;
		if ("ImportedFiles".equals(tableName)) {
			// Imported-file thumbnails are looked up by name with no account filter.
			cursor = query(MyProvider.IMPORTED_URI, DbTable.THUMBNAIL,
					"name=?", new String[] { name }, null);
			if (cursor == null) {
				return value;
			}
			if (cursor.moveToFirst()) {
				byte[] data;
				data = cursor.getBlob(cursor
						.getColumnIndex("thumbnail"));
				if (data != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The sample size grows by one for every 51200 bytes of stored data. A
					// 153600-byte blob gives 3, which the decoder rounds down to the power of two
					// 2, halving width and height. Blobs under 51200 bytes give 0, which decodes
					// at full size.
					opts.inSampleSize = data.length / 51200;
					value = BitmapFactory.decodeByteArray(data, 0, data.length,
							opts);
				}
			}
		} else if ("Coursewares".equals(tableName)) {
			// A null or empty name returns null without querying.
			String key = name == null ? "" : name;
			if (key.equalsIgnoreCase("")) {
				return value;
			}
			cursor = query(MyProvider.COURSEWARE_URI, DbTable.THUMBNAIL,
					"name=?", new String[] { name }, null);
			if (cursor == null) {
				return value;
			}
			if (cursor.moveToFirst()) {
				byte[] data;
				data = cursor.getBlob(cursor
						.getColumnIndex("thumbnail"));
				if (data != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Here the divisor is 128, so a 25600-byte blob gives 200, which the decoder
					// rounds down to 128.
					opts.inSampleSize = data.length / 128;
					value = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				}
			}
		}
		// The cursor is closed for both tables. The early returns above happen only when no cursor
		// was opened.
		if (cursor != null) {
			cursor.close();
		}
		return value;
	}

	@Override
	public boolean updateRecordThumbByName(String tableName, String name,
			Bitmap bitmap) {
		// Stays false for any table other than Coursewares. For Coursewares it ends true only if
		// at least one row was updated.
		boolean bRet = false;
		ContentValues values = new ContentValues();
		if ("ImportedFiles".equals(tableName)) {

		} else if ("Coursewares".equals(tableName)) {
			bRet = true;
			if (bitmap != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
				values.put("thumbnail", os.toByteArray());
			} else {
				values.put("thumbnail", (byte[]) null);
			}

			if (update(MyProvider.COURSEWARE_URI, values, "name=?",
					new String[] { name }) <= 0) {
				bRet = false;

			}
		}
		return bRet;
	}

	/**
	 * 封装查询方法
	 */
	public final Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// Any exception from the provider is logged and swallowed. A null return therefore covers
		// both a failed query and a provider that returned null.
		try {
			c = getContentResolver().query(url, projection, selection,
					selectionArgs, sortOrder);
		} catch (Exception e) {
			ManageLog.Exception(e);
		}
		return c;
	}

	/**
	 * 封装更新方法
	 */
	public final int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
		// Returns the provider's row count, or 0 when it throws, so callers cannot tell an error
		// from a missing match.
		int result = 0;
		try {
			ManageLog.Action("更新数据,url=" + url.toString());
			result = getContentResolver().update(url, values, selection,
					selectionArgs);

		} catch (Exception e) {
			ManageLog.Exception(e);
		}
		return result;
	}

	/**
	 * 封装插入方法
	 */
	public final Uri insert(Uri url, ContentValues initialValues) {
		ManageLog.Action("插入数据,url=" + url.toString());
		// A null Uri means either the insert threw or the provider returned none. The callers in
		// this class ignore the result.
		Uri uri = null;
		try {
			uri = getContentResolver().insert(url, initialValues);
		} catch (Exception e) {
			ManageLog.Exception(e);
		}
		return uri;
	}

	/**
	 * 封装删除方法
	 */
	public final int delete(Uri url, String where, String[] selectionArgs) {
		// Yields 0 on an exception as well as when no row matched.
		int result = 0;
		ManageLog.Action("删除数据 where=" + where);
		try {
			result = getContentResolver().delete(url, where, selectionArgs);

		} catch (Exception e) {
			ManageLog.Exception(e);
		}
		return result;
	}

	@Override
	public Cursor getAllRecordsFromTable(String tableName, String token) {
		Cursor cursor = null;
		ManageLog.Action("查询数据，getAllRecordsFromTable tableName=" + tableName
				+ ",uid=" + token);
		// A null token falls back to the global user token, which makes this match the
		// one-argument overload.
		String account = token;
		if (account == null) {
			account = MircoGlobalVariables.getUserToken();
		}
		if ("ImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.IMPORTED_URI, DbTable.PROJECTION,
					"account_name=?", new String[] { account }, null);
		} else if ("Coursewares".equals(tableName)) {
			cursor = query(MyProvider.COURSEWARE_URI,
					DbTable.COURSEWARE_PROJECTION, "account_name=?",
					new String[] { account }, null);
		} else if ("BatchImportedFiles".equals(tableName)) {
			cursor = query(MyProvider.BATCH_IMPORTED_URI,
					DbTable.BATCH_DOWNLOAD_PROJECTION, null, null, null);
		}
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

}
