/*
 * Lazily builds one shared xUtils database config with the file name and version below, and
 * returns that same object on each later call.
 */
package com.valvolor.ms.util;

import org.xutils.DbManager;

public class DbUtil {
    private static final String DATABASE_NAME = "valvolor.db";
    private static final int DATABASE_VERSION = 1;

    static DbManager.DaoConfig sDaoConfig;

    public static DbManager.DaoConfig getDaoConfig() {
        if (sDaoConfig == null) {
            sDaoConfig = new DbManager.DaoConfig()
                    .setDbName(DATABASE_NAME)
                    .setDbVersion(DATABASE_VERSION)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        // Empty, so raising DATABASE_VERSION leaves existing tables as they are.
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        }
                    });
        }
        return sDaoConfig;
    }
}
