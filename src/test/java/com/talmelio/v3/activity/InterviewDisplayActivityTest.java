/*
 * Tests InterviewDisplayActivity as it is reached from ProfileActivity. setUp seeds a winner card
 * for another account, user2. openFromWinnerCard() checks that the card offers the interview and
 * not a certificate, clicks it, and opens the display with the intent that the profile started.
 * The display reads the questions from user2's interview documents; when none exist it offers a
 * snackbar that closes the screen.
 */
package com.talmelio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.ProfileActivity;
import com.talmelio.bongcrossword.ProfileActivityTest;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.ShowScreen;

/** Another account's winner card opens that winner's interview. */
@RunWith(RobolectricTestRunner.class)
public class InterviewDisplayActivityTest {
    private InterviewDisplayActivity display;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        Backend.signedIn = true;
        // The winner card belongs to user2, not to the signed-in account, which is why the profile
        // offers the interview button instead of a certificate.
        ProfileActivityTest.seedWinner("user2", true);
    }

    private void openFromWinnerCard() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ProfileActivityTest.idle(1000);
        assertTrue(profile.findViewById(R.id.read_interview_button).isShown());
        assertFalse(profile.findViewById(R.id.certificate_button).isShown());
        profile.findViewById(R.id.read_interview_button).performClick();
        // The display gets exactly the intent the profile started, so any extras naming the winner
        // come from the card.
        display = Robolectric.buildActivity(InterviewDisplayActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ProfileActivityTest.idle(1000);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWinnersQuestionsAndAnswers() throws Exception {
        // Question 1 is written before question 0; the list still shows index 0 first, in the
        // order of field i. Question 1's empty a3 and question 0's missing a2 must both stay
        // hidden.
        Backend.firestore("{\"accounts/user2/interview/meta\": {\"sub\": true, \"vc\": 3},"
                + "\"accounts/user2/interview/1\": {\"i\": 1, \"q\": \"\u09aa\u09cd\u09b0\u09bf\u09af\u09bc \u09b6\u09ac\u09cd\u09a6?\", \"a1\": \"\u099b\u0995\", \"a2\": \"\u0998\u09b0\", \"a3\": \"\"},"
                + "\"accounts/user2/interview/0\": {\"i\": 0, \"q\": \"\u0995\u09c7\u09ae\u09a8 \u09b2\u09be\u0997\u09b2?\", \"a1\": \"\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb\"}}");
        openFromWinnerCard();

        assertEquals("\u09ae\u09bf\u09a4\u09be", ((androidx.appcompat.widget.Toolbar) display.findViewById(R.id.TOOLBAR)).getTitle());
        RecyclerView list = display.findViewById(R.id.INTERVIEW_LIST);
        // The meta document is not a question, so exactly two rows are shown.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("\u0995\u09c7\u09ae\u09a8 \u09b2\u09be\u0997\u09b2?", text(first, R.id.QUESTION_TEXT));
        assertEquals("\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb", text(first, R.id.ANSWER1));
        // Question 0 has only a1, so its second answer view is gone.
        assertEquals(View.GONE, first.findViewById(R.id.ANSWER2).getVisibility());
        assertEquals("\u0998\u09b0", text(second, R.id.ANSWER2));
        // Question 1's a3 is an empty string, and it is hidden just as a missing answer is.
        assertEquals(View.GONE, second.findViewById(R.id.ANSWER3).getVisibility());
    }

    @Test
    public void noInterviewOffersToCloseTheScreen() {
        openFromWinnerCard();
        TextView message = display.findViewById(com.google.android.material.R.id.snackbar_text);
        // With no interview documents for user2, the screen shows RETRY_MESSAGE in a snackbar.
        assertEquals(display.getString(R.string.RETRY_MESSAGE), message.getText().toString());
        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        // Child 1 of the snackbar layout is its action, and clicking it finishes the screen.
        assertTrue(display.isFinishing());

        // Opened with no intent at all, the activity finishes while starting.
        assertTrue(Robolectric.buildActivity(InterviewDisplayActivity.class).setup().get().isFinishing());
    }
}
