/*
 * Loads and saves through CacheManager only, converting with one Gson instance; results come back
 * through the listener or callback rather than as return values.
 */
package app.puzzle.util;

import android.content.Context;

import com.google.gson.Gson;

import app.cache.CacheManager;
import callback.DataException;
import callback.LoadCallback;
import callback.ObjectListener;
import callback.SaveCallback;

/**
 * Keeps a user's round (or any object) on the device as JSON in CacheManager, under the key the
 * caller gives (PuzzleKeys' paths), dated with the given day key. A key with nothing stored gives
 * the listener the cache miss.
 */
public class DataSync {
    private static final DataSync instance = new DataSync();
    private final Gson gson = new Gson();

    public static DataSync getInstance() {
        return instance;
    }

    public void loadObject(Context context, String key, final Class type, final ObjectListener listener) {
        CacheManager.getInstance(context).load(key, new LoadCallback() {
            @Override
            public void onResult(Object result, Exception e) {
            }

            @Override
            public void onLoaded(String data) {
                // The stored text is parsed into the class asked for and handed over as Object.
                listener.onSuccess(gson.fromJson(data, type));
            }

            @Override
            public void onMissing(DataException<String> miss) {
                // The miss handle itself is passed as the error.
                listener.onError(miss);
            }
        });
    }

    public void saveObject(Context context, String key, int stamp, Object data, SaveCallback callback) {
        // The object is serialized before the write is queued.
        CacheManager.getInstance(context).putWithCallback(key, gson.toJson(data), stamp, callback);
    }
}
