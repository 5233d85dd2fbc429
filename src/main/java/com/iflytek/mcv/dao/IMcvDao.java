package com.iflytek.mcv.dao;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.iflytek.mcv.data.RecordInfo;

/**
 * This class define the common method to operator database
 */
public interface IMcvDao
{
	/**
	 * insert a record to table
	 * 
	 * @param record database table record
	 */
	public void insertRecord(RecordInfo record);
	
	/**
	 * insert a record to table
	 * 
	 * @param record database table record
	 * @param table table name
	 */
	public void insertRecord(RecordInfo record, String table);
	
	/**
	 * 插入记录到课件列表
	 * @param record
	 */
	public void insertCourseware(RecordInfo record);

	/**
	 * return a result cursor which contains all record of table
	 * 
	 * @param table table name
	 * @return Cursor cursor of table
	 */
	public Cursor getAllRecordsFromTable(String table);

	/**
	 * delete one record
	 * 
	 * @param table table name
	 * @param key record key, the key is must not repeat
	 */
	public void deleteRecordByKey(String table, String key);

	/**
	 * update one record of table
	 * 
	 * @param record class var of DatabaseRecord
	 * @param table table name
	 * @return true, update op is success
	 */
	public boolean updateRecord(RecordInfo record, String table);
	
	
	/**
	 * update the field of record
	 * @param record  the record which wiil update. 
	 * @param key the record key 
	 * @param currentPageStr the field value .
	 * @return true, update op is success
	 */
	public boolean updateRecordFieldByKey(RecordInfo record, String key,
			String currentPageStr) ;

	/**
	 * get one record from db by name of record
	 * 
	 * @param key record name
	 * @return Cursor cursor of database
	 */
	public Cursor queryRecordByKey(String table, String key);

	/**
	 * update the thumbnail of record
	 * 
	 * @param table table name
	 * @param key the record key 
	 * @param bitmap the thumbnail
	 * @return true, update op is success
	 */
	public boolean updateRecordThumbByName(String table, String key, Bitmap bitmap);

	/**
	 * 根据名称查询缩略图
	 * 
	 * @param table 从哪个表查询
	 * @param key 名称
	 * @return 缩略图
	 */
	public Bitmap queryRecordThumbByName(String table, String key);
	
	
	/**
	 * 从指定表获取所有数据
	 * @param orderby 排序字段
	 * @return 数据库查询的游标
	 */
    public Cursor getAllRecordsFromTable(String table, String orderby);
	
	/**
	 * 开始事务
	 */
	public void beginTransation();
	
	/**
	 * 提交事务
	 */
	public void endTransaction();
}
