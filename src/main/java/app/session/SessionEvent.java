/*
 * Immutable event that pairs an event type with session data and application information, all
 * three required non-null. equals, hashCode and toString each cover all three fields, delegating
 * to the component types for sessionData and applicationInfo.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionEvent {

    private final EventType eventType;
    private final SessionData sessionData;
    private final ApplicationInfo applicationInfo;

    public SessionEvent(EventType eventType, SessionData sessionData, ApplicationInfo applicationInfo) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Intrinsics.checkNotNullParameter(sessionData, "sessionData");
        Intrinsics.checkNotNullParameter(applicationInfo, "applicationInfo");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public final EventType getEventType() {
        return eventType;
    }

    public final SessionData getSessionData() {
        return sessionData;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) obj;
        // eventType is compared by identity (==), not by equals.
        if (!(this.eventType == sessionEvent.eventType)) {
            return false;
        }
        // Equality of the nested values depends on the equals of their own types.
        if (!(Intrinsics.areEqual(this.sessionData, sessionEvent.sessionData))) {
            return false;
        }
        if (!(Intrinsics.areEqual(this.applicationInfo, sessionEvent.applicationInfo))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The fields are non-null because the constructor checks them, so no null guard is needed.
        // Any change to a component's hashCode changes this result.
        return ((this.eventType.hashCode() * 31) + this.sessionData.hashCode()) * 31 + this.applicationInfo.hashCode();
    }

    public String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ')';
    }

}
