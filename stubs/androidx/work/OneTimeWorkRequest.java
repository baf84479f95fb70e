// Stand-in for androidx.work.OneTimeWorkRequest: work that runs once.
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Builder b) {
        super(b.mWorkerClass, b.mInput, b.mConstraints);
    }

    public static final class Builder {
        final Class<? extends ListenableWorker> mWorkerClass;
        Data mInput = Data.EMPTY;
        Constraints mConstraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            mInput = inputData;
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            mConstraints = constraints;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
