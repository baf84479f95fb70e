/*
 * Builds the placeholder Value that a server timestamp field holds locally, as a map tagged with a
 * type key.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

import time.Timestamp;
import value.Value;

/**
 * Server timestamps before the server has set them: a local view holds a placeholder with the
 * local write time and the value the field had before.
 */
public final class TimestampValues {

    public static Value valueOf(Timestamp localWriteTime, Value previousValue) {
        // Insertion order keeps the type, the time and then the previous value in that order when
        // printed.
        Map<String, Object> placeholder = new LinkedHashMap<>();
        placeholder.put("__type__", "server_timestamp");
        placeholder.put("__local_write_time__", localWriteTime);
        // With no earlier value the key is left out, not stored as null.
        if (previousValue != null) {
            placeholder.put("__previous_value__", previousValue);
        }
        return new Value(placeholder);
    }

    private TimestampValues() {}

}
