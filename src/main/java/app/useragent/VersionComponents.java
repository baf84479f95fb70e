package app.useragent;

import android.content.Context;

import ia.c_2;
import ia.e_2;
import ia.r_2;

public abstract class VersionComponents {

    /**
     * The version is fixed when the component is described.
     */
    public static c_2 componentFor(String name, String version) {
        return c_2.l(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    public static c_2 componentWith(String name, Extractor extractor) {

        // The version comes from the extractor applied to the Context, so it is computed only when
        // the component is created.
        return c_2.m(LibraryVersion.class).b(r_2.k(Context.class)).f(container -> createLibraryVersion(name, extractor, container))
                .d();
    }

    private static LibraryVersion createLibraryVersion(String name, Extractor extractor, e_2 container) {
        return LibraryVersion.create(name, extractor.extract(container.a(Context.class)));
    }

    public interface Extractor<StateT> {
        String extract(StateT state);
    }
}
