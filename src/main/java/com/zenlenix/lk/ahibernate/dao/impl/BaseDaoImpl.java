package com.zenlenix.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.dao.BaseDao;
import com.zenlenix.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseDao over an SQLiteOpenHelper for an entity class T, mapped through its @Table, @Column and
 * @Id annotations. T comes from the subclass's type argument, so subclass as
 * "class XDaoImpl extends BaseDaoImpl<X>".
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private Field idField;
	private List<Field> columnFields;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		Type type = getClass().getGenericSuperclass();
		this.clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
		this.tableName = TableHelper.getTableName(clazz);
		this.idField = TableHelper.getIdField(clazz);
		this.columnFields = TableHelper.getColumnFields(clazz);
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	private String getIdColumn() {
		return idField != null ? TableHelper.getColumnName(idField) : "id";
	}

	@Override
	public long insert(T entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(tableName, null, toContentValues(entity));
		setId(entity, id);
		return id;
	}

	@Override
	public boolean insert(List<T> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T entity : list) {
				long id = db.insert(tableName, null, toContentValues(entity));
				if (id < 0) {
					return false;
				}
				setId(entity, id);
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int update(T entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = toContentValues(entity);
		return db.update(tableName, values, getIdColumn() + " = ?", new String[] { String.valueOf(getId(entity)) });
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return toList(cursor);
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return toList(cursor);
	}

	@Override
	public T get(int id) {
		List<T> list = find(null, getIdColumn() + " = ?", new String[] { String.valueOf(id) }, null, null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int delete(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(tableName, getIdColumn() + " = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public void delete(Integer... ids) {
		for (Integer id : ids) {
			delete(id.intValue());
		}
	}

	@Override
	public boolean isExist(String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null, "1");
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void execSql(String sql, Object[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (args == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, args);
		}
	}

	@Override
	public List<Map<String, String>> query2MapList(String strSql, String[] args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(strSql, args);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private ContentValues toContentValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields) {
				if (field.isAnnotationPresent(Id.class)) {
					continue;
				}
				String name = TableHelper.getColumnName(field);
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Integer || value instanceof Short) {
					values.put(name, ((Number) value).intValue());
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : columnFields) {
					int index = cursor.getColumnIndex(TableHelper.getColumnName(field));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (type == short.class || type == Short.class) {
						field.set(entity, cursor.getShort(index));
					} else if (type == float.class || type == Float.class) {
						field.set(entity, cursor.getFloat(index));
					} else if (type == double.class || type == Double.class) {
						field.set(entity, cursor.getDouble(index));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else if (type == byte[].class) {
						field.set(entity, cursor.getBlob(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private long getId(T entity) {
		try {
			return idField != null ? ((Number) idField.get(entity)).longValue() : 0;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setId(T entity, long id) {
		if (idField == null || id < 0) {
			return;
		}
		try {
			if (idField.getType() == long.class || idField.getType() == Long.class) {
				idField.set(entity, id);
			} else {
				idField.set(entity, (int) id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
