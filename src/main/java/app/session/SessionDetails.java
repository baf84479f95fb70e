/*
 * Immutable value for one session: its id, the first session's id, an index and a start timestamp.
 * Both id strings are required. equals, hashCode and toString all cover the same four fields, so
 * equal values always hash alike.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionDetails {

    private final String sessionId;
    private final String firstSessionId;
    private final int sessionIndex;
    private final long sessionStartTimestampUs;

    public SessionDetails(String sessionId, String firstSessionId, int sessionIndex, long sessionStartTimestampUs) {
        // Both ids are checked non-null here because hashCode calls hashCode() on each without a
        // guard.
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(firstSessionId, "firstSessionId");
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.sessionStartTimestampUs = sessionStartTimestampUs;
    }

    public final String getFirstSessionId() {
        return firstSessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getSessionIndex() {
        return sessionIndex;
    }

    public final long getSessionStartTimestampUs() {
        return sessionStartTimestampUs;
    }

    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!(obj instanceof SessionDetails)) { return false; }
        SessionDetails sessionDetails = (SessionDetails) obj;
        // Fields are compared in declaration order, and the first mismatch returns false without
        // checking the rest.
        if (!(Intrinsics.areEqual(this.sessionId, sessionDetails.sessionId))) { return false; }
        if (!(Intrinsics.areEqual(this.firstSessionId, sessionDetails.firstSessionId))) { return false; }
        if (this.sessionIndex != sessionDetails.sessionIndex) { return false; }
        // Timestamps must match exactly. Two sessions that are identical except for a start time 1
        // apart are unequal.
        if (this.sessionStartTimestampUs != sessionDetails.sessionStartTimestampUs) { return false; }
        return true;
    }

    public int hashCode() {
        // Long.hashCode folds the 64-bit timestamp into an int. Example: ids "a" (97) and "b"
        // (98), index 2, timestamp 5 give ((97*31+98)*31+2)*31+5 = 2983972.
        return ((((this.sessionId.hashCode() * 31 + this.firstSessionId.hashCode()) * 31 + this.sessionIndex) * 31) + Long.hashCode(this.sessionStartTimestampUs));
    }

    public String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ", firstSessionId=" + this.firstSessionId + ", sessionIndex=" + this.sessionIndex + ", sessionStartTimestampUs=" + this.sessionStartTimestampUs + ')';
    }

}
