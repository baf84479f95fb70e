/*
 * Caches string payloads in a process-wide LRU memory cache backed by an SQLite "entry" table,
 * where each row holds key, data, create_date, version and a ctype tag such as CRS, GEN or MSG.
 * getInstance must run first, since it creates the single instance and fills its cache and
 * database helper. Public put, load and remove calls do their work on AsyncTask background threads
 * and report back on the main thread through callbacks, and most of them MD5-hash the key before
 * it reaches either store. Writes go through synchronized methods and so are serialized on the
 * instance lock, while the read queries are not synchronized.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import androidx.collection.LruCache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import callback.LoadCallback;
import callback.SaveCallback;
import callback.CompletionCallback;
import callback.DataException;

import database.DatabaseHelper;

import app.puzzle.util.PuzzleKeys;

public class CacheManager {
    /**
     * Set once by getInstance and then returned to every later caller.
     */
    private static CacheManager instance;
    /**
     * Maps hashed keys to data and is sized in kilobytes by the sizeOf override in getInstance.
     * Only putAsync, putGeneratedAsync and putWithCallback fill it, so rows written by putTyped or
     * putMessage are found only through the database.
     */
    private LruCache<String, String> memoryCache;
    private DatabaseHelper dbHelper;

    /**
     * Stores a CRS row with version 0 through a plain insert.
     */
    private synchronized void putCrs(String key, String data, int createDate) {
        insertEntry(key, data, "CRS", createDate, 0);
    }

    /**
     * Sets every column, ctype included, and unlike upsertEntry and upsertTyped makes no follow-up
     * update when the insert is rejected.
     */
    private synchronized void insertEntry(String key, String data, String ctype, int createDate, int version) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        values.put("create_date", Integer.valueOf(createDate));
        values.put("version", Integer.valueOf(version));
        values.put("ctype", ctype);
        db.insert("entry", null, values);
    }

    /**
     * Writes a row with version 0, and if the key already exists it overwrites only that row's
     * data and create_date, so the existing version and ctype are kept.
     */
    private synchronized void upsertEntry(String key, String data, int createDate) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        values.put("version", Integer.valueOf(0));
        values.put("create_date", Integer.valueOf(createDate));
        // With CONFLICT_IGNORE, an existing key makes the insert
        // return -1, and then only data and create_date are updated. ctype is not set here, so a
        // newly inserted row takes the column's default.
        if (db.insertWithOnConflict("entry", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            ContentValues values2 = new ContentValues();
            values2.put("data", data);
            values2.put("create_date", Integer.valueOf(createDate));
            Log.d("CONFLICT",
                    "RES:" + db.updateWithOnConflict("entry", values2, "key = ?", new String[]{key},
                            SQLiteDatabase.CONFLICT_IGNORE));
        }
    }

    /**
     * Used by the onMissing handler in loadWithType: it hashes the key, fills the memory cache,
     * then writes a CRS row. The argument passed to execute is not read, and any exception is
     * swallowed, so the caller gets no signal of failure.
     */
    private void putAsync(final String key, final String data, final int createDate) {
        new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = hashKey(key);
                    CacheManager.this.memoryCache.put(mdk, data);
                    CacheManager.this.putCrs(mdk, data, createDate);
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Works like putAsync but writes a GEN row whose create_date comes from
     * PuzzleKeys.todayKeyInt() and whose version comes from the caller.
     */
    private void putGeneratedAsync(final String key, final String data, final int version) {
        new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = hashKey(key);
                    CacheManager.this.memoryCache.put(mdk, data);
                    CacheManager.this.insertEntry(mdk, data, "GEN", PuzzleKeys.todayKeyInt(), version);
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Takes the same insert-then-update path as upsertEntry, but the insert also sets ctype and
     * the given version. On an existing key only data and create_date change, so a row first
     * stored as MSG and then passed here as CRS stays MSG.
     */
    private synchronized void upsertTyped(String key, String data, String ctype, int createDate, int version) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        values.put("version", Integer.valueOf(version));
        values.put("create_date", Integer.valueOf(createDate));
        values.put("ctype", ctype);
        if (db.insertWithOnConflict("entry", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            ContentValues values2 = new ContentValues();
            values2.put("data", data);
            values2.put("create_date", Integer.valueOf(createDate));
            Log.d("CONFLICT",
                    "RES:" + db.updateWithOnConflict("entry", values2, "key = ?", new String[]{key},
                            SQLiteDatabase.CONFLICT_IGNORE));
        }
    }

    /**
     * Deletes by the exact key given, so rows written under a hashed key are removed only when the
     * hashed form is passed.
     */
    private synchronized void removeByKey(String key) {
        this.dbHelper.getWritableDatabase().delete("entry", "key = ?", new String[]{key});
    }

    /**
     * Removes rows of one ctype whose create_date is strictly below the cutoff: with a cutoff of
     * 100, a row dated 99 goes and one dated 100 stays. Returns false instead of throwing when the
     * delete fails.
     */
    private synchronized boolean deleteByAgeAndType(int cutoffKeyInt, String ctype) {
        try {
            this.dbHelper.getWritableDatabase().delete("entry", "create_date < ? AND ctype = ?",
                    new String[]{String.valueOf(cutoffKeyInt), ctype});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads every matching row and keeps the data of the last one, or returns null when none
     * match; loadWithType calls it after a memory-cache miss.
     */
    private String queryData(String key) {
        Cursor cursor = this.dbHelper.getReadableDatabase().query("entry", new String[]{"data"},
                "key = ?", new String[]{key}, null, null, null);
        String data = null;
        while (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        }
        cursor.close();
        return data;
    }

    // Falls back to the unhashed string if hashing fails.
    private String md5(String str) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(str.getBytes("UTF-8"));
            // The signum of 1 makes the digest read as a positive number before it is printed as
            // lowercase hex.
            return new BigInteger(1, m.digest()).toString(16);
        } catch (Exception e) {
            return str;
        }
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
            // The budget is one eighth of the heap limit in kilobytes, so a 256 MiB limit gives
            // 268435456 / 1024 / 8 = 32768.
            int cacheSizeMax = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
            instance.memoryCache = new LruCache<String, String>(cacheSizeMax) {
                // Measures each value in whole kilobytes of its default-charset bytes to match the
                // kilobyte budget; a 3000-byte value counts as 2.
                protected int sizeOf(String key, String value) {
                    return value.getBytes().length / 1024;
                }
            };
            instance.dbHelper = new DatabaseHelper(context, 101);
        }
        return instance;
    }

    /**
     * Every hashed key in this class passes through here, so changing the hash changes which
     * stored rows later lookups can find.
     */
    private String hashKey(String k) {
        return md5(k);
    }

    /**
     * Deletes by the key as given, without hashing it and without touching the memory cache.
     */
    public void removeRawAsync(final String key) {
        new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... integers) {
                try {
                    CacheManager.this.removeByKey(key);
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Hashes the key and drops it from both the memory cache and the table, so the next load
     * reports it as missing.
     */
    public void removeAsync(final String k) {
        new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = hashKey(k);
                    CacheManager.this.memoryCache.remove(mdk);
                    CacheManager.this.removeByKey(mdk);
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Runs on the calling thread, unlike the asynchronous removals.
     */
    public boolean deleteExpired(int cutoffKeyInt, String ctype) {
        return deleteByAgeAndType(cutoffKeyInt, ctype);
    }

    /**
     * Returns the data of every MSG row, newest create_date first, and runs synchronously on the
     * caller's thread.
     */
    public List getMessages() {
        List result = new ArrayList();
        Cursor cursor = this.dbHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM entry WHERE ctype='MSG' ORDER BY create_date DESC", null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        }
        cursor.close();
        return result;
    }

    // Looks up the stored key as given, without hashing it.
    public String getDataByKey(String k) {
        // Returns the data of the first matching row or null; String.valueOf turns a null key into
        // the text "null" rather than a null bind argument.
        Cursor cursor = this.dbHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM entry WHERE key=?", new String[]{String.valueOf(k)});
        String data = null;
        while (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            break;
        }
        cursor.close();
        return data;
    }

    /**
     * Shorthand for loadWithType with the CRS type.
     */
    public void load(String k, LoadCallback callback) {
        loadWithType(k, callback, "CRS");
    }

    /**
     * Checks the memory cache and then the table on a background thread, then calls onLoaded or
     * onMissing on the main thread. An exception during the lookup leaves data null, so the key is
     * reported as missing.
     */
    public void loadWithType(final String k, final LoadCallback callback, final String ctype) {
        new AsyncTask<Integer, Void, Void>() {
            private String data = null;

            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = CacheManager.this.hashKey(k);
                    this.data = CacheManager.this.memoryCache.get(mdk);
                    if (this.data == null) {
                        this.data = CacheManager.this.queryData(mdk);
                    }
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }

            protected void onPostExecute(Void v) {
                if (this.data != null) {
                    callback.onLoaded(this.data);
                } else {
                    // The handler given to onMissing lets the caller write a freshly built value
                    // back: storeGenerated writes a GEN row and store writes a CRS row, both under
                    // the hashed form of metaInfo.
                    callback.onMissing(new DataException<String>() {
                        @Override
                        public void storeGenerated(String metaInfo, String puzJson, int version) {
                            CacheManager.this.putGeneratedAsync(metaInfo, puzJson, version);
                        }

                        @Override
                        public void store(String metaInfo, String puzJson, int version) {
                            CacheManager.this.putAsync(metaInfo, puzJson, version);
                        }
                    });
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Stores a MSG row with version 0 under the hashed key without touching the memory cache;
     * getMessages later reads these rows by their ctype.
     */
    public void putMessage(final String k, final String data, final int createDate) {
        new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = hashKey(k);
                    CacheManager.this.insertEntry(mdk, data, "MSG", createDate, 0);
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * The key is stored unhashed and the memory cache is not updated. callback may be null.
     * Otherwise exactly one of onSuccess or onError runs on the main thread.
     */
    public void putTyped(final String key, final String data, final int createDate,
                         final CompletionCallback callback, final String ctype) {
        new AsyncTask<Integer, Void, Void>() {
            private Exception exception = null;

            protected Void doInBackground(Integer... integers) {
                try {
                    CacheManager.this.upsertTyped(key, data, ctype, createDate, 0);
                    return null;
                } catch (Exception e) {
                    // Keeping the exception lets onPostExecute route it to onError instead of
                    // onSuccess.
                    this.exception = e;
                    return null;
                }
            }

            protected void onPostExecute(Void v) {
                if (callback == null) {
                    return;
                }
                if (this.exception != null) {
                    callback.onError(this.exception);
                } else {
                    callback.onSuccess();
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Hashes the key, updates the memory cache and upserts the row with version 0. On failure,
     * cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, which hands the
     * saved exception to onFailure.
     */
    public void putWithCallback(final String k, final String data, final int createDate, final SaveCallback callback) {
        new AsyncTask<Integer, Void, Void>() {
            private Exception exception;

            protected Void doInBackground(Integer... integers) {
                try {
                    String mdk = hashKey(k);
                    CacheManager.this.memoryCache.put(mdk, data);
                    CacheManager.this.upsertEntry(mdk, data, createDate);
                    return null;
                } catch (Exception e) {
                    this.exception = e;
                    cancel(false);
                    return null;
                }
            }

            protected void onPostExecute(Void v) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            protected void onCancelled() {
                if (callback != null) {
                    callback.onFailure(this.exception);
                }
            }
        }.execute(new Integer[]{Integer.MIN_VALUE});
    }

    /**
     * Private, so instances come only from getInstance, which also fills the cache and database
     * fields.
     */
    private CacheManager() {
    }
}
