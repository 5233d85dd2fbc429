package com.zenlenix.lk.ahibernate.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * Data-access contract for entities of type T, reached through the SQLiteOpenHelper returned by
 * getDbHelper.
 */
public interface BaseDao<T> {
		
	SQLiteOpenHelper getDbHelper();
	
	/**
	 * 保存（插入）一条记录
	 * @param entity
	 * @return
	 */
	public long insert(T entity);
	/**
	 * 批量插入
	 * @param list
	 * @return
	 */
	public boolean insert(List<T> list);
	
	/**
	 * 更新一条记录
	 * @param entity
	 * @return
	 */
	public int update(T entity);
	
	/**
	 * 查询一批数据
	 * @return
	 */
	public List<T> find();
	
	/**
	 * Parameters follow the order of SQLiteDatabase.query.
	 */
	public List<T> find(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);
	
	public List<T> rawQuery(String sql , String[] selectionArgs);
	
	/**
	 * 取得一条记录
	 * @param id
	 * @return
	 */
	public T get(int id);
	
	/**
	 * 删除一条记录
	 * @param id
	 * @return
	 */
	public int delete(int id);
	
	public void delete(Integer... ids);
	
	public boolean isExist(String selection, String[] selectionArgs);
	
	/**
	 * 执行一个sql语句
	 * @param sql
	 * @param args
	 */
	public void execSql(String sql, Object[] args);
	
	public List<Map<String, String>> query2MapList(String strSql,String[] args);
}
