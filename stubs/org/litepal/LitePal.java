// Stand-in for the LitePal ORM library (org.litepal): keeps the application context that
// DataSupport opens its Android SQLite database with. Written from this project's callers.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    /**
     * Name and version are fixed here; LitePal reads them from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final int DB_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /** Must be called once, before any DataSupport call (the Application does it). */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The database; tables are made by DataSupport on first use of each model class. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) has not been called");
            }
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
