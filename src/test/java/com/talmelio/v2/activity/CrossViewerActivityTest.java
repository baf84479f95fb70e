/*
 * Checks that CrossViewerActivity, opened with a web key and a version, loads game.json from
 * storage and shows the board and the hint of each clue. The file path is built from those two
 * intent extras, so a test only needs to store GAME under the matching path before opening the
 * screen. Idling the main looper after setup lets the load finish. A key with no stored file makes
 * the screen close itself.
 */
package com.talmelio.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Backend;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import start.ShowScreen;

/** A shared game opened by its web key (nothing in the app opens this screen). */
@RunWith(RobolectricTestRunner.class)
public class CrossViewerActivityTest {
    /**
     * Shared with CrossPreviewActivityTest: two filled draft cells and three clues, where the
     * second clue has an empty hint and fill "x" while the other two carry hints and fill "y".
     */
    static final String GAME = "{\"draftData\": [{\"id\": 0, \"value\": \"\u0995\"}, {\"id\": 1, \"value\": \"\u09b2\"}],"
            + " \"clues\": [{\"word\": \"\u0995\u09b2\u09be\", \"hint\": \"\u098f\u0995 \u09ab\u09b2\", \"fill\": \"y\"},"
            + " {\"word\": \"\u0995\u09ae\u09b2\", \"hint\": \"\", \"fill\": \"x\"},"
            + " {\"word\": \"\u09ac\u09a8\", \"hint\": \"\u0997\u09be\u099b\u09c7\u09b0 \u09ad\u09bf\u09a1\u09bc\", \"fill\": \"y\"}]}";

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
    }

    @Test
    public void showsTheBoardAndEachCluesHint() {
        // The path segments k1 and 2 are the same values passed below as the web key and version
        // extras; a mismatch would make the load fail.
        Backend.files.put("bongcrossword/prod/usergames/k1/2/game.json", GAME.getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent().putExtra("com.talmelio.ucross.webkey", "k1").putExtra("com.talmelio.ucross.webkey.version", 2);
        CrossViewerActivity viewer = Robolectric.buildActivity(CrossViewerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView across = viewer.findViewById(R.id.acrossHint);
        assertEquals("\u098f\u0995 \u09ab\u09b2", across.getText().toString());
        // An empty hint is not shown as blank: the down hint view shows the clue word in single
        // quotes followed by the hintMissing string.
        assertEquals("'\u0995\u09ae\u09b2' " + viewer.getString(R.string.hintMissing),
                ((TextView) viewer.findViewById(R.id.downHint)).getText().toString());
        assertTrue(viewer.findViewById(R.id.crossSnapView).isShown());

        ((TabLayout) viewer.findViewById(R.id.acrossClueTabs)).getTabAt(1).select();
        // After the second across tab is selected, the shared across hint view holds the third
        // clue's hint, so the second clue appears only under down.
        assertEquals("\u0997\u09be\u099b\u09c7\u09b0 \u09ad\u09bf\u09a1\u09bc", across.getText().toString());
    }

    @Test
    public void aMissingGameClosesTheScreen() {
        // No version extra is given and no file exists for "none", so the load fails and the
        // activity finishes instead of showing an empty board.
        Intent open = new Intent().putExtra("com.talmelio.ucross.webkey", "none");
        CrossViewerActivity viewer = Robolectric.buildActivity(CrossViewerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }
}
