/*
 * Opens the on-device cache database bongcross.db at a version the caller chooses and creates its
 * single table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database of CacheManager: one table "entry" keyed by "key".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising the version makes onUpgrade wipe every cached row. A version lower than the one on
     * disk reaches the default onDowngrade, which throws.
     */
    public DatabaseHelper(Context context, int version) {
        super(context, "bongcross.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, so a second row with the same key is rejected unless the write replaces
        // on conflict.
        db.execSQL("CREATE TABLE entry (key TEXT UNIQUE, data TEXT, create_date INTEGER, version INTEGER, ctype TEXT)");
    }

    // The table only caches, so an older one is dropped and made again.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS entry");
        onCreate(db);
    }
}
