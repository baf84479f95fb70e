/*
 * Every load goes through the same callback shape. cached asks CacheManager for the path, and only
 * on a miss does fetch download the file and pass the miss handle along. The public methods then
 * parse the text and decide whether to store it. A null miss means a cache hit or an uncached
 * fetch, and in both cases nothing is written back.
 */
package app.puzzle.util;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import app.cache.CacheManager;
import callback.DataException;
import callback.LoadCallback;
import callback.LoadCallback2;

/**
 * Reads JSON files from Firebase Storage and parses them with Gson into the class asked for. The
 * cached loads keep the file in CacheManager under its storage path: a "CRS" entry dated with the
 * given day key, or, for the versioned load, a "GEN" entry with the version its callback returns.
 * Results arrive on the main thread; a failed read gives null and the Storage exception.
 */
public class DataLoader {
    /**
     * Larger files fail the read, which reaches callers as a null object with the exception.
     */
    private static final long MAX_BYTES = 4 * 1024 * 1024;
    private static final DataLoader instance = new DataLoader();
    private final Gson gson = new Gson();

    public static DataLoader getInstance() {
        return instance;
    }

    private interface Result {
        // miss is set when the file was fetched because the cache did not hold it.
        void onJson(String json, Exception e, DataException<String> miss);
    }

    private static void fetch(StorageReference ref, final DataException<String> miss, final Result result) {
        ref.getBytes(MAX_BYTES).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {
                if (task.isSuccessful()) {
                    // Bytes are decoded as UTF-8 before parsing.
                    result.onJson(new String(task.getResult(), StandardCharsets.UTF_8), null, miss);
                } else {
                    result.onJson(null, task.getException(), miss);
                }
            }
        });
    }

    private static void cached(Context context, final StorageReference ref, String path, final Result result) {
        CacheManager.getInstance(context).load(path, new LoadCallback() {
            @Override
            public void onResult(Object data, Exception e) {
            }

            @Override
            public void onLoaded(String data) {
                result.onJson(data, null, null);
            }

            @Override
            public void onMissing(DataException<String> miss) {
                fetch(ref, miss, result);
            }
        });
    }

    /**
     * Uses a raw Class, so callers cast the result; null text, as after a failed read, gives null
     * without calling Gson.
     */
    private Object parse(String json, Class type) {
        return json == null ? null : gson.fromJson(json, type);
    }

    public void load(final int stamp, Context context, StorageReference ref, final String path, final Class type, final LoadCallback callback) {
        cached(context, ref, path, (json, e, miss) -> {
            // Only a fresh, successful download is stored, and before the callback runs; a failed
            // one is not cached, so the next load tries Storage again.
            if (miss != null && json != null) {
                miss.store(path, json, stamp);
            }
            callback.onResult(parse(json, type), e);
        });
    }

    public void load(Context context, StorageReference ref, final String path, final Class type, final LoadCallback2 callback) {
        cached(context, ref, path, (json, e, miss) -> {
            // The callback runs first because its return value is the version stored with the
            // fetched file; on a cache hit that version is ignored.
            int version = callback.handleResult(parse(json, type), e);
            if (miss != null && json != null) {
                miss.storeGenerated(path, json, version);
            }
        });
    }

    // Not cached.
    public void load(Context context, final Class type, StorageReference ref, final LoadCallback callback) {
        // Always reads Storage, never the cache, and stores nothing.
        fetch(ref, null, (json, e, miss) -> callback.onResult(parse(json, type), e));
    }

    // Fills the cache with the file at path, if it is not there yet.
    public void prefetch(Context context, final String path) {
        // Stored with version 0; errors and hits are dropped without notice.
        cached(context, FirebaseStorage.getInstance().getReference(path), path, (json, e, miss) -> {
            if (miss != null && json != null) {
                miss.storeGenerated(path, json, 0);
            }
        });
    }

    // The cache key of the file at path, for CacheManager.removeAsync.
    public String getRawJson(String path) {
        // Returns path unchanged because the cache keys are the storage paths themselves.
        return path;
    }
}
