// Stand-in for androidx.work.WorkRequest: the worker class, input data and constraints of a piece
// of work, under its id.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    final UUID mId = UUID.randomUUID();
    final Class<? extends ListenableWorker> mWorkerClass;
    final Data mInput;
    final Constraints mConstraints;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data input, Constraints constraints) {
        mWorkerClass = workerClass;
        mInput = input;
        mConstraints = constraints;
    }

    public UUID getId() {
        return mId;
    }
}
