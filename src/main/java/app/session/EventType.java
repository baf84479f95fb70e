/*
 * Kinds of session event; EVENT_TYPE_UNKNOWN comes first, so its ordinal is 0.
 */
package app.session;

public enum EventType {
    EVENT_TYPE_UNKNOWN,
    SESSION_START
}
