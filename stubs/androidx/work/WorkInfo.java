// Stand-in for androidx.work.WorkInfo: the state of a piece of work and its output data.
package androidx.work;

public final class WorkInfo {
    private final State mState;
    private final Data mOutputData;

    WorkInfo(State state, Data outputData) {
        mState = state;
        mOutputData = outputData;
    }

    public State getState() {
        return mState;
    }

    public Data getOutputData() {
        return mOutputData;
    }

    public enum State {
        /**
         * The library's State also has BLOCKED, which is missing here.
         */
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED
    }
}
