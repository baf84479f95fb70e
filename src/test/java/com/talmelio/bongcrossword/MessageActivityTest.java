/*
 * Checks the inbox end to end: MessagingService receives a pushed solved-game message and stores
 * it, and MessageActivity lists it and clears the new-message flag. The same row then opens the
 * game the message names and deletes the message. Storing and listing both happen asynchronously,
 * so the test awaits the stored inbox and the list's child count rather than asserting at once.
 */
package com.talmelio.bongcrossword;

import static com.talmelio.services.MessagingServiceTest.await;
import static com.talmelio.services.MessagingServiceTest.inbox;
import static com.talmelio.services.MessagingServiceTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;
import com.talmelio.services.MessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import app.cache.CacheManager;
import app.puzzle.util.AppSettings;

/** The inbox of pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() throws Exception {
        // A new process: the cache singleton opens this test's own database.
        Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Backend state left by earlier tests is reset before signing in again.
        Backend.reset();
        Backend.signedIn = true;
    }

    @Test
    public void aSolvedGameMessageOpensItsGameAndCanBeDeleted() throws Exception {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // A type 3001 message with a game field names the user game whose solution the row should
        // open.
        service.onMessageReceived(message("type", "3001", "msgTitle", "\u09b8\u09ae\u09be\u09a7\u09be\u09a8",
                "msgBody", "\u0986\u09aa\u09a8\u09be\u09b0 \u099b\u0995", "game", "g7"));
        await(() -> inbox(service.getApplication()).size() == 1);

        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.messageList);
        // Idling 20 ms at each check lets the adapter's posted updates land until the single row
        // is laid out.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 1;
        });
        // The default of true means a missing flag would fail the test; only an explicit false
        // passes.
        assertFalse(AppSettings.getInstance().getBoolean(screen, screen.getString(R.string.pref_new_message), true));
        View row = list.getChildAt(0);
        assertEquals("\u09b8\u09ae\u09be\u09a7\u09be\u09a8", ((TextView) row.findViewById(R.id.messageTitle)).getText().toString());

        row.performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(YesterdayAnswerActivity.class.getName(), game.getComponent().getClassName());
        // The path is built from the signed-in user's id and the message's game id, with round 0.
        assertEquals("bongcrossword/prod/usergames/" + Backend.UID + "/g7/0/game.json",
                game.getStringExtra(screen.getString(R.string.extraGameLocation)));

        // Deleting hides the row at once and shows the empty view, while the stored inbox empties
        // later, hence the await.
        row.findViewById(R.id.messageDelete).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        await(() -> inbox(screen.getApplication()).isEmpty());
    }
}
