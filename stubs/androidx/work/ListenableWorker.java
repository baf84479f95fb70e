// Stand-in for androidx.work.ListenableWorker: a worker's context and input data, and the Result
// that its work ends with.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context mAppContext;
    private final WorkerParameters mParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mParams.mInputData;
    }

    /**
     * Unlike WorkManager's Result, this one has no retry() or failure(Data), only success and
     * failure.
     */
    public static final class Result {
        final boolean mSuccess;
        final Data mOutputData;

        private Result(boolean success, Data outputData) {
            mSuccess = success;
            mOutputData = outputData;
        }

        public static Result success() {
            return success(Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Result(true, outputData);
        }

        public static Result failure() {
            return new Result(false, Data.EMPTY);
        }
    }
}
