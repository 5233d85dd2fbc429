/*
 * Builds one greenDAO session over an open database. The constructor clones the shared config for
 * UploadInfoDao, gives the clone its own identity scope of the requested type, builds the DAO on
 * it and registers it under the UploadInfo class. clear() empties only that clone's cached scope.
 */
package com.iflytek.loggerstatic.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig uploadInfoDaoConfig;
    private final UploadInfoDao uploadInfoDao;
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        uploadInfoDaoConfig = daoConfigMap.get(UploadInfoDao.class).clone();
        uploadInfoDaoConfig.initIdentityScope(type);
        uploadInfoDao = new UploadInfoDao(uploadInfoDaoConfig,this);
        registerDao(UploadInfo.class, uploadInfoDao);
    }
    public void clear() {
        uploadInfoDaoConfig.getIdentityScope().clear();
    }
    /**
     * 获取数据表操作对象
     */
    public UploadInfoDao getUploadInfoDao(){
        return uploadInfoDao;
    }
}
