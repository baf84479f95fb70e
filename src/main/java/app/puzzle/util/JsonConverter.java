/*
 * Wraps one shared Gson instance for typed parsing and serialization, with default settings.
 */
package app.puzzle.util;

import com.google.gson.Gson;

public class JsonConverter {
    private static final JsonConverter instance = new JsonConverter();
    private final Gson gson = new Gson();

    public static JsonConverter getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
