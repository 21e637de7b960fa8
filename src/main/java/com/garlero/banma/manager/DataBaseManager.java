package com.garlero.banma.manager;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's local database (xUtils), e.g. the notices already read. xUtils must have been set up
 * with x.Ext.init, which BanmaApplication does.
 */
public class DataBaseManager {

    private static final String DB_NAME = "banma.db";
    private static final int DB_VERSION = 1;

    private static DataBaseManager sInstance;
    private DbManager.DaoConfig mDaoConfig;

    private DataBaseManager() {
        mDaoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION);
    }

    public static synchronized DataBaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataBaseManager();
        }
        return sInstance;
    }

    /**
     * Opens the database on first use; xUtils keeps one DbManager per configuration.
     */
    public DbManager getDb() throws DbException {
        return x.getDb(mDaoConfig);
    }
}
