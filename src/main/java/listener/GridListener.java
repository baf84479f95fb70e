package listener;

import android.view.View;

/**
 * The answer board reveals its cells one by one, each with its score.
 */
public interface GridListener {

    void onCellScored(float score, View cell, int position);

    void onRevealFinished();

}
