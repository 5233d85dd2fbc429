// Stand-in for LitePal's DataSupport (org.litepal.crud): the base class of models stored in
// Android SQLite. One table per model class (named after the class), one column per field
// (named after the field, lower case), and the field "id" as the primary key. Written from this
// project's callers: save, update, delete, where, order, findAll.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    private static final String ID = "id";
    private static final Set<String> sCreatedTables = new HashSet<String>();

    /** Row id of this object, 0 while it is not saved. */
    private long baseObjId;

    /** Inserts this object as a new row; its id is set from the row. */
    public synchronized boolean save() {
        // Always inserts a new row, even for an object that is already saved, where LitePal would
        // update that object's row.
        SQLiteDatabase db = openTable(getClass());
        ContentValues values = toValues(this, false);
        long rowId = db.insert(tableName(getClass()), null, values);
        if (rowId == -1) {
            return false;
        }
        setId(rowId);
        return true;
    }

    /**
     * Writes the fields of this object that hold a non-default value into the row with the given
     * id. Returns the number of rows changed.
     */
    public synchronized int update(long id) {
        SQLiteDatabase db = openTable(getClass());
        ContentValues values = toValues(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return db.update(tableName(getClass()), values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the row of this saved object. Returns the number of rows deleted. */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = openTable(getClass());
        int rows = db.delete(tableName(getClass()), ID + " = ?", new String[]{String.valueOf(baseObjId)});
        if (rows > 0) {
            setId(0);
        }
        return rows;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** All rows of the class, or just those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, ID + " in (" + in + ")", args, null);
    }

    static <T> List<T> query(Class<T> modelClass, String selection, String[] args, String orderBy) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = openTable(modelClass);
        Cursor cursor = db.query(tableName(modelClass), null, selection, args, null, null, orderBy);
        try {
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T obj = modelClass.newInstance();
                for (Field f : fields) {
                    int idx = cursor.getColumnIndex(f.getName().toLowerCase());
                    if (idx >= 0 && !cursor.isNull(idx)) {
                        setField(obj, f, cursor, idx);
                    }
                }
                ((DataSupport) obj).setId(cursor.getLong(cursor.getColumnIndex(ID)));
                list.add(obj);
            }
        } catch (Exception e) {
            throw new RuntimeException("query " + tableName(modelClass) + " failed", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private void setId(long id) {
        baseObjId = id;
        for (Field f : columnFields(getClass())) {
            if (ID.equalsIgnoreCase(f.getName())) {
                try {
                    if (f.getType() == int.class || f.getType() == Integer.class) {
                        f.set(this, (int) id);
                    } else if (f.getType() == long.class || f.getType() == Long.class) {
                        f.set(this, id);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** Fields kept in the table: not static, not transient, of a simple type, "id" left out. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        // Types not listed here, java.util.Date among them, give null, so such fields are neither
        // stored nor read. LitePal stores Date fields as well.
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "integer";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        return null;
    }

    private static synchronized SQLiteDatabase openTable(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(modelClass);
        if (!sCreatedTables.contains(table)) {
            // Only ever creates a table. A table made before a field was added keeps its old
            // columns, so the insert fails and save() returns false. LitePal instead upgrades the
            // table when the version rises.
            StringBuilder sql = new StringBuilder("create table if not exists " + table
                    + " (" + ID + " integer primary key autoincrement");
            for (Field f : columnFields(modelClass)) {
                if (!ID.equalsIgnoreCase(f.getName())) {
                    sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(sqlType(f.getType()));
                }
            }
            sql.append(")");
            db.execSQL(sql.toString());
            sCreatedTables.add(table);
        }
        return db;
    }

    /** Column values of the object; with skipDefaults, fields holding null, 0 or false are left out. */
    private static ContentValues toValues(Object obj, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(obj.getClass())) {
                String name = f.getName();
                if (ID.equalsIgnoreCase(name)) {
                    continue;
                }
                String column = name.toLowerCase();
                Object v = f.get(obj);
                if (v == null) {
                    if (!skipDefaults) {
                        values.putNull(column);
                    }
                } else if (v instanceof Boolean) {
                    if (!skipDefaults || (Boolean) v) {
                        values.put(column, (Boolean) v ? 1 : 0);
                    }
                } else if (v instanceof Number) {
                    if (!skipDefaults || ((Number) v).doubleValue() != 0) {
                        if (v instanceof Float || v instanceof Double) {
                            values.put(column, ((Number) v).doubleValue());
                        } else {
                            values.put(column, ((Number) v).longValue());
                        }
                    }
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void setField(Object obj, Field f, Cursor cursor, int idx) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(obj, cursor.getString(idx));
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(idx);
            if (s != null && s.length() > 0) {
                f.set(obj, s.charAt(0));
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(obj, cursor.getInt(idx));
        } else if (t == long.class || t == Long.class) {
            f.set(obj, cursor.getLong(idx));
        } else if (t == short.class || t == Short.class) {
            f.set(obj, cursor.getShort(idx));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(obj, cursor.getInt(idx) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(obj, cursor.getFloat(idx));
        } else if (t == double.class || t == Double.class) {
            f.set(obj, cursor.getDouble(idx));
        }
    }
}
