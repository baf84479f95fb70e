/*
 * Checks that TracedComponentRegistrar.processRegistrar returns unnamed components unchanged and
 * in their registrar's order.
 */
package tracing;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import com.google.firebase.components.Component;
import org.junit.Test;

/** Components handed on by the registrar processor. */
public class TracedComponentRegistrarTest {

    @Test
    public void unnamedComponentsPassThroughInOrder() {
        Component first = Component.intoSet("a", String.class);
        Component second = Component.intoSet("b", String.class);
        // The registrar is a lambda that supplies its component list.
        List<Component> out = new TracedComponentRegistrar().processRegistrar(() -> Arrays.asList(first, second));
        assertEquals(Arrays.asList(first, second), out);
    }
}
