/*
 * Reports a tapped item's user profile together with the tapped view.
 */
package listener;

import android.view.View;

import app.puzzle.UserProfile;

public interface ItemClickListener {

    void onItemClick(UserProfile user, View view);

}
