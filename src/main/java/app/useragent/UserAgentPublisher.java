/*
 * Supplies a user-agent string built from LibraryVersion entries that the Firebase component
 * container gathers into a set, such as those VersionComponents contributes. describeComponent
 * declares that set as a dependency, and its factory builds the publisher from the container's set
 * and the VersionRegistry instance. The container's entries are joined once, at construction,
 * while registry versions are read and appended again on every getUserAgent call.
 */
package app.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements UserAgentSupplier {

    public static Component describeComponent() {
        return Component.builder(UserAgentSupplier.class).add(Dependency.setOf(LibraryVersion.class))
                .factory(container -> createPublisher(container)).build();
    }

    private static UserAgentSupplier createPublisher(ComponentContainer container) {
        return new UserAgentPublisher(
                container.setOf(LibraryVersion.class), VersionRegistry.getInstance());
    }

    private final String userAgent;
    private final VersionRegistry versionRegistry;

    UserAgentPublisher(Set libraryVersions,
            VersionRegistry versionRegistry) {
        this.userAgent = joinLibraryVersions(libraryVersions);
        this.versionRegistry = versionRegistry;
    }

    // Builds a space-separated list of "name/version" pairs.
    private static String joinLibraryVersions(Set libraryVersions) {
        StringBuilder userAgent = new StringBuilder();

        Iterator iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) iterator.next();
            userAgent.append(libraryVersion.getLibraryName()).append('/')
                    .append(libraryVersion.getVersion());
            // The space goes only between entries, so {a/1, b/2} gives "a/1 b/2" in the set's
            // iteration order, and an empty set gives an empty string.
            if (iterator.hasNext()) {
                userAgent.append(' ');
            }
        }

        return userAgent.toString();
    }

    @Override
    public String getUserAgent() {
        // With a base of "a/1 b/2" and registry entries {c/3} the result is "a/1 b/2 c/3"; with no
        // registry entries it is the base alone.
        return versionRegistry.getRegisteredVersions().isEmpty() ? userAgent
                : userAgent + " " + joinLibraryVersions(
                versionRegistry.getRegisteredVersions());
    }

}
