/*
 * Rewraps each named component a registrar supplies so its factory runs inside a FirebaseTrace
 * pushed under the component's name. Components without a name pass through unchanged. The output
 * list keeps the registrar's order.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

  /**
   * popTrace runs in finally so the trace stack stays balanced even when the factory throws.
   */
  private static Object withTrace(String componentName, Component component, ComponentContainer container) {
    try {
      FirebaseTrace.pushTrace(componentName);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }

  @Override
  public List<Component> processRegistrar(ComponentRegistrar registrar) {
    List<Component> annotated = new ArrayList<>();
    for (Component component : (List<Component>) registrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        // The factory wraps the original component, not the replacement.
        Component original = component;
        // The lambda captures name and original because component is reassigned here and so cannot
        // be captured; withTrace then calls the original factory inside the trace.
        component = component.withFactory((container) -> withTrace(name, original, container));
      }
      annotated.add(component);
    }
    return annotated;
  }
}
