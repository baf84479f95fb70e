/*
 * Turns JSON text into a Map using Gson. Malformed input becomes an IOException that wraps the
 * Gson error.
 */
package app.auth;

import java.io.IOException;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {

    /** A JSON object as a Map; nested objects are Maps too. */
    public static Map parse(String json) throws IOException {
        try {
            return new Gson().fromJson(json, Map.class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

}
