/*
 * Holds a moment as seconds plus nanoseconds, compared field by field.
 */
package time;

/**
 * A point in time: seconds and nanoseconds since the epoch.
 */
public final class Timestamp {

    private final long seconds;
    private final int nanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    @Override
    public boolean equals(Object o) {
        // Values are not normalised, so (1, 1000000000) differs from (2, 0).
        return o instanceof Timestamp && ((Timestamp) o).seconds == seconds && ((Timestamp) o).nanoseconds == nanoseconds;
    }

    @Override
    public int hashCode() {
        // For example, (1, 5) hashes to 1*31+5 = 36.
        return Long.hashCode(seconds) * 31 + nanoseconds;
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }

}
