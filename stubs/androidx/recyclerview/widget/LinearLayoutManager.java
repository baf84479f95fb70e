package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

/** Stand-in for androidx LinearLayoutManager: the vertical list layout of RecyclerView. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /** The last item whose view shows at least in part, or -1. */
    public int findLastVisibleItemPosition() {
        if (recyclerView == null) return -1;
        int bottom = recyclerView.getScrollY() + recyclerView.getHeight();
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (child.getTop() < bottom && child.getBottom() > recyclerView.getScrollY()) return i;
        }
        return -1;
    }
}
