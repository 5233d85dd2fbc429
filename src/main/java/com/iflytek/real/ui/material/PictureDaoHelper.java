/*
 * Reads image or video rows from a content provider URI, turns each row into a MaterialInfo, and
 * deletes rows by id. Each query first calls init, so it returns a new list and leaves earlier
 * results untouched. The fileType string picks both the filter and the column names from Constant:
 * "Image" selects the image set, and any other value selects the video set.
 */
package com.iflytek.real.ui.material;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.iflytek.real.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个模块操作数据库
 */
public class PictureDaoHelper {

	private Context mContext;
	private List<MaterialInfo> mList;
	private String ImageTypeTag = "image/";
	private String VideoTypeTag = "video/";
	private String FILE = "file:///";
	/**
	 * Holds the last MIME subtype worked out by typeName and keeps it between calls.
	 */
	private String TYPE_NAME = "";
	private String MATERIAL_TYPE = ".png";

	/**
	 * 单个模块操作数据库
	 * 
	 * @param context
	 */
	public PictureDaoHelper(Context context) {
		mContext = context;
	}

	/**
	 * 初始化结果列表
	 */
	public void init() {
		mList = new ArrayList<MaterialInfo>();
	}

	/**
	 * 按名称查询库中数据
	 * 
	 * @param uri
	 * @param path
	 *            名称关键字
	 * @param fileType
	 * @return 素材列表
	 */
	public List<MaterialInfo> query(Uri uri, String path, String fileType) {
		init();
		Cursor cursor;
		// Wrapping the keyword in % matches it anywhere in the display name; an empty keyword
		// matches every row.
		String[] args = new String[] { "%" + path + "%" };
		if (fileType.equals("Image")) {
			cursor = mContext.getContentResolver().query(
					uri,
					null,
					" _display_name like ? and mime_type like '%image%'",
					args, null);
		} else {
			cursor = mContext.getContentResolver().query(uri, null,
					" _display_name like ?", args, null);
		}
		while (cursor.moveToNext()) {
			mList.add(setImageOrVideo(cursor, fileType));
		}
		return mList;
	}

	/**
	 * 查询库中所有数据，DCIM与Convert目录排在前面
	 * 
	 * @param uri
	 * @param fileType
	 * @return 素材列表
	 */
	public List<MaterialInfo> queryAll(Uri uri, String fileType) {

		init();

		// Two passes put DCIM and Convert rows ahead of the rest; a row whose bucket name is null
		// passes neither SQL test and is left out of both.
		Cursor cursor = mContext.getContentResolver().query(
				uri,
				null,
				"bucket_display_name = 'DCIM' or bucket_display_name = 'Convert'",
				null, null);
		while (cursor.moveToNext()) {
			mList.add(setImageOrVideo(cursor, fileType));
		}
		cursor = mContext.getContentResolver().query(
				uri,
				null,
				" bucket_display_name <> 'DCIM' and bucket_display_name <> 'Convert'",
				null, null);
		while (cursor.moveToNext()) {
			mList.add(setImageOrVideo(cursor, fileType));
		}

		return mList;
	}

	/**
	 * 删除照片
	 * 
	 * @param uri
	 * @param id
	 */
	public void delete(Uri uri, String id) {
		mContext.getContentResolver().delete(uri,
				"_id = ?", new String[] { id });
	}

	/**
	 * 删除库中所有
	 */
	public void deleteAll() {

	}

	/**
	 * 根据列名返回数据
	 * 
	 * @param cursor
	 * @param columnTag
	 * @return
	 */
	private int getColumnIndexOrThrow(Cursor cursor, String columnTag) {
		// Returns the int value stored in the named column; getColumnIndexOrThrow throws
		// IllegalArgumentException when the column is absent.
		int column = cursor
				.getInt(cursor.getColumnIndexOrThrow(columnTag));
		return column;
	}

	/**
	 * 根据列名返回字符串
	 * 
	 * @param cursor
	 * @param columnTag
	 * @return
	 */
	private String getColumnStringOrThrow(Cursor cursor, String columnTag) {
		String columnString = cursor.getString(cursor
				.getColumnIndexOrThrow(columnTag));
		return columnString;
	}

	/**
	 * 封装实体对象
	 * 
	 * @param cursor
	 * @param fileType
	 * @return
	 */
	private MaterialInfo setImageOrVideo(Cursor cursor, String fileType) {
		// Slots 0 to 3 of the attribute array are the column names for id, title, file path and
		// MIME type, while slot 4 is stored directly as the depot type.
		String mAttributes[] = getAttributes(fileType);

		int id = getColumnIndexOrThrow(cursor, mAttributes[0]);

		String title = getColumnStringOrThrow(cursor, mAttributes[1]);

		String path = FILE
				+ getColumnStringOrThrow(cursor, mAttributes[2]);

		String mime_type = getColumnStringOrThrow(cursor, mAttributes[3]);

		String depotType = mAttributes[4];

		String typeName = typeName(mime_type);

		// For mime_type image/jpeg, typeName gives jpeg, and the result is Constant.MATERIAL_URI
		// followed by jpeg.png.
		String url_name = Constant.MATERIAL_URI + typeName + MATERIAL_TYPE;

		MaterialInfo entity = new MaterialInfo(id, title, url_name, path, depotType, null);

		if (fileType.equals("Video")) {
			String thumbnail_path = FILE
					+ cursor.getString(cursor
							.getColumnIndex("_data"));
			entity.setThumbnail_path(thumbnail_path);
		}

		return entity;
	}

	/**
	 * 获取单次查询字段
	 * 
	 * @param fileType
	 * @return
	 */
	private String[] getAttributes(String fileType) {
		/**
		 * 根据类型返回参数
		 */
		String mAttributes[] = {};
		// Only the exact string "Image" picks the image columns; a null fileType throws
		// NullPointerException.
		if (fileType.equals("Image")) {
			mAttributes = Constant.ColumnImage;
		} else {
			mAttributes = Constant.ColumnVideo;
		}

		return mAttributes;
	}

	/**
	 * 获取图片类型
	 */
	private String typeName(String str) {
		// A string with neither prefix leaves TYPE_NAME unchanged, so the call returns the
		// previous call's result, or an empty string on the first call.
		if (str.indexOf(ImageTypeTag) >= 0) {
			TYPE_NAME = str.replace(ImageTypeTag, "");
		} else if (str.indexOf(VideoTypeTag) >= 0) {
			TYPE_NAME = str.replace(VideoTypeTag, "");
		}
		return TYPE_NAME;
	}

}
