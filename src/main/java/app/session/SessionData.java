/*
 * Immutable pair of a session's details and its process details. equals and hashCode compare both
 * fields through Objects, so either field may be null without throwing.
 */
package app.session;

import java.util.Objects;

/**
 * The session an event belongs to, with the process it runs in.
 */
public final class SessionData {

    private final SessionDetails session;
    private final ProcessDetails process;

    public SessionData(SessionDetails session, ProcessDetails process) {
        this.session = session;
        this.process = process;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionData && Objects.equals(((SessionData) o).session, session) && Objects.equals(((SessionData) o).process, process);
    }

    @Override
    public int hashCode() {
        return Objects.hash(session, process);
    }

    @Override
    public String toString() {
        // The nested parts print through the toString of SessionDetails and ProcessDetails, or as
        // "null" when absent.
        return "SessionData(session=" + session + ", process=" + process + ')';
    }

}
