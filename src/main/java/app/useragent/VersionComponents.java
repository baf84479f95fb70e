/*
 * Builds Firebase components that each add one LibraryVersion to the set that UserAgentPublisher
 * collects. componentFor fixes the name and version up front. componentWith requires a Context and
 * works out the version only when the container runs its factory, by passing that Context to the
 * given Extractor.
 */
package app.useragent;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class VersionComponents {

    public static Component componentFor(String name, String version) {
        return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    public static Component componentWith(String name, Extractor extractor) {

        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(container -> createLibraryVersion(name, extractor, container))
                .build();
    }

    private static LibraryVersion createLibraryVersion(String name, Extractor extractor, ComponentContainer container) {
        return LibraryVersion.create(name, extractor.extract(container.get(Context.class)));
    }

    /**
     * Turns a state object, the Context in componentWith, into a version string.
     */
    public interface Extractor<StateT> {
        String extract(StateT state);
    }
}
