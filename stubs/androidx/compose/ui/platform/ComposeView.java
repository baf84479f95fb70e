package androidx.compose.ui.platform;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.runtime.CompositionContext;

import kotlin.jvm.functions.Function2;

/**
 * Stand-in for Compose's ComposeView. The Compose runtime and renderer are not rebuilt here: the
 * view holds its content and parent context, and shows no composed content.
 */
public class ComposeView extends FrameLayout {
    private Function2<?, ?, ?> content;
    private CompositionContext parent;

    public ComposeView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(CompositionContext parent) {
        this.parent = parent;
    }

    public void setContent(Function2<?, ?, ?> content) {
        this.content = content;
    }
}
