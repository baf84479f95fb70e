// Stand-in for androidx.activity.result.contract.ActivityResultContract: turns an input into the
// Intent to start and the returned result into the output.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    // An answer known without starting anything (null: start the request).
    public SynchronousResult<O> getSynchronousResult(Context context, I input) {
        return null;
    }

    public static final class SynchronousResult<T> {
        private final T mValue;

        public SynchronousResult(T value) {
            mValue = value;
        }

        public T getValue() {
            return mValue;
        }
    }
}
