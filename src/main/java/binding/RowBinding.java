/*
 * Wraps the root of the inflated row layout so callers reach it through getRoot; it keeps no
 * references to the child views.
 */
package binding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talmelio.bongcrossword.R;

/**
 * View binding of layout row: a LinearLayout holding a spacer and the TextView row_text.
 */
public final class RowBinding {

    private final LinearLayout rootView;

    private RowBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public static RowBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied until the caller adds it
        // to a parent. The cast requires the layout root to be a LinearLayout.
        return new RowBinding((LinearLayout) inflater.inflate(R.layout.row, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
