/*
 * Process-wide set of LibraryVersion entries, reached through one instance that is created when
 * the class loads.
 */
package app.useragent;

import java.util.HashSet;
import java.util.Set;

/**
 * The library versions registered while the app runs, beside those its components declare.
 */
public final class VersionRegistry {

    private static final VersionRegistry instance = new VersionRegistry();

    private final Set<LibraryVersion> versions = new HashSet<>();

    public static VersionRegistry getInstance() {
        return instance;
    }

    /**
     * Copies under the instance lock, so callers get a snapshot they can iterate or change without
     * touching the registry.
     */
    public synchronized Set<LibraryVersion> getRegisteredVersions() {
        return new HashSet<>(versions);
    }

    private VersionRegistry() {}

}
