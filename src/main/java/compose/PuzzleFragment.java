package compose;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import androidx.compose.runtime.CompositionContext;

import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.jvm.functions.Function2;

/**
 * Helpers that put Compose content into a ComponentActivity.
 */
public abstract class PuzzleFragment {
    
    /**
     * This one instance is shared by every ComposeView this class installs.
     */
    private static final ViewGroup.LayoutParams WRAP_CONTENT = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );

    /**
     * Shows [content] in the activity, reusing a ComposeView already in the content frame
     * or installing a new one as the content view.
     */
    public static final void setContent(
            final ComponentActivity activity,
            final CompositionContext parent,
            final Function2 content
    ) {
        // Only the first child of the content frame is checked, so a ComposeView anywhere else is
        // not reused.
        final View rootViewFromDecor =  ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingComposeView = (rootViewFromDecor instanceof ComposeView) ? (ComposeView) rootViewFromDecor : null;

        if (existingComposeView != null) {
            // Reuse keeps the attached view and replaces only its parent context and content.
            existingComposeView.setParentCompositionContext(parent);
            existingComposeView.setContent(content);
        } else {
            // attrs and defStyleAttr take their defaults.
            final ComposeView composeView = new ComposeView(activity);
            composeView.setParentCompositionContext(parent);
            composeView.setContent(content);
            // Set content and parent **before** setContentView
            // to have ComposeView create the composition on attach
            ensureViewTreeOwners(activity);
            activity.setContentView(composeView, WRAP_CONTENT);
        }
    }

    // Default-argument variant: bit 0 of mask drops the parent
    public static void setContent(ComponentActivity activity, CompositionContext parent, Function2 content, int mask, Object marker) {
        // For example, mask 1 passes a null parent and mask 0 keeps the given one. The marker is
        // ignored.
        setContent(activity, (mask & 1) != 0 ? null : parent, content);
    }

    /**
     * Owners that are already set are never replaced, so an owner installed by the host stays in
     * place.
     */
    private static final void ensureViewTreeOwners(
            ComponentActivity activity
    ) {
        // Install the activity as view tree owner wherever none is set yet
        final View decorView = activity.getWindow().getDecorView();
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, activity);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            ViewTreeViewModelStoreOwner.set(decorView, activity);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            ViewTreeSavedStateRegistryOwner.set(decorView, activity);
        }
    }
}
