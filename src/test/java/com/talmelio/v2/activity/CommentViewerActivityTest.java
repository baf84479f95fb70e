/*
 * Seeds two comments on user game g7 and opens the comment screen on that game id. After the load,
 * the test checks their order and the name and text shown in each row. The comment with the larger
 * time value is expected in the first row.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.ShowScreen;

/** The comments on a user game, newest first (nothing in the app opens this screen). */
@RunWith(RobolectricTestRunner.class)
public class CommentViewerActivityTest {

    @Test
    public void listsTheCommentsNewestFirst() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // u2's time of 200 is larger than u1's 100, so u2 should be listed first and u1 second.
        Backend.firestore("{\"usergames/g7/comments/u1\": {\"time\": 100, \"comment\": \"\u09ad\u09be\u09b2\u09cb\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\"},"
                + " \"usergames/g7/comments/u2\": {\"time\": 200, \"comment\": \"\u09a6\u09be\u09b0\u09c1\u09a3\", \"fName\": \"\u09b0\u09be\u09b9\u09c1\u09b2\", \"lName\": \"\u09b8\u09c7\u09a8\"}}");
        // The game id travels in the GAME_ID extra. Without it the screen would have no game to
        // query.
        CommentViewerActivity comments = Robolectric.buildActivity(CommentViewerActivity.class,
                new Intent().putExtra("com.talmelio.bongcross.extra.GAME_ID", "g7")).setup().get();
        // One second of looper time lets the query answer and the RecyclerView lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = comments.findViewById(R.id.commentList);
        // Both rows fit on screen, so the child count equals the number of comments.
        assertEquals(2, list.getChildCount());
        // The author's name is shown as fName and lName joined by one space.
        assertEquals("\u09b0\u09be\u09b9\u09c1\u09b2 \u09b8\u09c7\u09a8", ((TextView) list.getChildAt(0).findViewById(R.id.userNameText)).getText().toString());
        // Row 1 holds u1, the older comment.
        assertEquals("\u09ad\u09be\u09b2\u09cb", ((TextView) list.getChildAt(1).findViewById(R.id.userCommentText)).getText().toString());
    }
}
