/*
 * Builds user-agent and library-version components through their own factories against a hand-made
 * container. It checks that declared versions are joined into one agent string, and that an
 * extractor turns the container's context into a version.
 */
package app.useragent;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user agent built from the library versions that components declare. */
@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    /** Hands a factory the given context and declared versions. */
    private static ComponentContainer container(Object context, LibraryVersion... versions) {
        // get casts the given context to whatever type is asked for, and setOf returns the
        // declared versions in the order given, so the joined agent string keeps that order.
        return new ComponentContainer() {
            @Override
            public <T> T get(Class<T> type) {
                return type.cast(context);
            }

            @Override
            public <T> Set<T> setOf(Class<T> type) {
                return (Set<T>) new LinkedHashSet<>(Arrays.asList(versions));
            }
        };
    }

    @Test
    public void userAgentJoinsDeclaredVersions() {
        UserAgentSupplier supplier = (UserAgentSupplier) UserAgentPublisher.describeComponent().getFactory()
                .create(container(null, LibraryVersion.create("fire-core", "1"), LibraryVersion.create("kotlin", "2")));
        assertEquals("fire-core/1 kotlin/2", supplier.getUserAgent());
    }

    @Test
    public void componentsCreateTheirVersion() {
        Context context = RuntimeEnvironment.getApplication();
        VersionComponents.Extractor<Context> extractor = Context::getPackageName;
        // The extractor reads the package name from the Context the container hands out, so the
        // created version's string equals that name.
        LibraryVersion extracted = (LibraryVersion) VersionComponents.componentWith("fire-y", extractor).getFactory().create(container(context));
        assertEquals("fire-y/" + context.getPackageName(), extracted.getLibraryName() + "/" + extracted.getVersion());
    }
}
