package com.iflytek.loggerstatic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 附件上传信息表 UPLOAD_INFO 的数据访问对象
 */
public class UploadInfoDao extends AbstractDao<UploadInfo, Long> {

    public static final String TABLENAME = "UPLOAD_INFO";

    /**
     * 表的各列
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable. Bind indexes are ordinal + 1 and
         * cursor offsets are offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Pkg = new Property(3, String.class, "pkg", false, "PKG");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property Contextids = new Property(5, String.class, "contextids", false, "CONTEXTIDS");
        public final static Property Host = new Property(6, String.class, "host", false, "HOST");
        public final static Property Params = new Property(7, String.class, "params", false, "PARAMS");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property AttachInfo = new Property(9, String.class, "attachInfo", false, "ATTACH_INFO");
        public final static Property Errorcode = new Property(10, Integer.class, "errorcode", false, "ERRORCODE");
        public final static Property Date = new Property(11, Long.class, "date", false, "DATE");
    }

    public UploadInfoDao(DaoConfig config) {
        super(config);
    }

    public UploadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT means a deleted _id is never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_INFO' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'UUID' TEXT," +
                "'UID' TEXT," +
                "'PKG' TEXT," +
                "'FILE_PATH' TEXT," +
                "'CONTEXTIDS' TEXT," +
                "'HOST' TEXT," +
                "'PARAMS' TEXT," +
                "'STATUS' INTEGER," +
                "'ATTACH_INFO' TEXT," +
                "'ERRORCODE' INTEGER," +
                "'DATE' INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UploadInfo entity) {
        // The statement is reused. The helpers skip null fields, so clearing first is what leaves
        // those columns NULL instead of holding the previous entity's values.
        stmt.clearBindings();
        // A null id binds nothing, so SQLite assigns the next _id on insert.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getUuid());
        bindString(stmt, 3, entity.getUid());
        bindString(stmt, 4, entity.getPkg());
        bindString(stmt, 5, entity.getFilePath());
        bindString(stmt, 6, entity.getContextids());
        bindString(stmt, 7, entity.getHost());
        bindString(stmt, 8, entity.getParams());
        // Integer is widened to Long, and null stays null.
        bindLong(stmt, 9, entity.getStatus() == null ? null : entity.getStatus().longValue());
        bindString(stmt, 10, entity.getAttachInfo());
        bindLong(stmt, 11, entity.getErrorcode() == null ? null : entity.getErrorcode().longValue());
        bindLong(stmt, 12, entity.getDate());
    }

    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. It can be non-zero when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected UploadInfo readEntity(Cursor cursor, int offset) {
        UploadInfo entity = new UploadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UploadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPkg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContextids(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParams(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A NULL column gives null, not 0.
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAttachInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setErrorcode(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(UploadInfo entity, long rowId) {
        // The entity takes its generated _id here, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UploadInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
