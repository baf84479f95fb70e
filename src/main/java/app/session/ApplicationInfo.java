/*
 * Immutable value pairing an app id with a version name. Equality, hashing and the text form all
 * use both fields, so two instances built from equal strings behave as the same map key.
 */
package app.session;

import java.util.Objects;

/**
 * The app an event comes from: its id and version.
 */
public final class ApplicationInfo {

    private final String appId;
    private final String versionName;

    public ApplicationInfo(String appId, String versionName) {
        this.appId = appId;
        this.versionName = versionName;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets a null id or version match only another null, so either field may be
        // null without throwing.
        return o instanceof ApplicationInfo && Objects.equals(((ApplicationInfo) o).appId, appId) && Objects.equals(((ApplicationInfo) o).versionName, versionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, versionName);
    }

    @Override
    public String toString() {
        return "ApplicationInfo(appId=" + appId + ", versionName=" + versionName + ')';
    }

}
