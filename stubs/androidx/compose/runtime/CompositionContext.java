package androidx.compose.runtime;

/** Stand-in for Compose's CompositionContext: the parent that a composition hangs under. */
public abstract class CompositionContext {
}
