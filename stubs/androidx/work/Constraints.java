// Stand-in for androidx.work.Constraints: what must hold before work runs (here, the network).
package androidx.work;

public final class Constraints {
    final NetworkType mRequiredNetworkType;

    Constraints(NetworkType type) {
        mRequiredNetworkType = type;
    }

    public static final class Builder {
        private NetworkType mType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(mType);
        }
    }
}
