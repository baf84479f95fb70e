// Stand-in for androidx.work.Data: the key/value input and output of a piece of work.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Builder().build();
    private final Map<String, Object> mValues;

    Data(Map<String, Object> values) {
        mValues = new HashMap<>(values);
    }

    public String getString(String key) {
        Object v = mValues.get(key);
        return v instanceof String ? (String) v : null;
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putString(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        /**
         * No size cap here, while the library's build throws IllegalStateException past 10240
         * bytes.
         */
        public Data build() {
            return new Data(mValues);
        }
    }
}
