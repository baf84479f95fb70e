/*
 * Drives the interview editor through Robolectric on data that setUp seeds: the sample store, a
 * signed-in account made the winner, and a two-question interview in Backend's documents. The
 * first test reaches the editor from the profile's button and dialog, fills the answers out of
 * order, submits, and checks the written documents. It then reopens the editor to find them
 * locked. The second opens the editor directly and cancels the submit, and views and the toolbar's
 * submit action are reached by id throughout.
 */
package com.talmelio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.Backend;
import com.talmelio.bongcrossword.ProfileActivity;
import com.talmelio.bongcrossword.ProfileActivityTest;
import com.talmelio.bongcrossword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.ShowScreen;

/** Last week's winner writes the interview from the winner card; once submitted it shows read-only. */
@RunWith(RobolectricTestRunner.class)
public class InterviewEditActivityTest {
    /**
     * Prefix of what the editor writes: a meta document, plus one document per question named by
     * that question's i value (0 and 1 here).
     */
    private static final String INTERVIEW = "accounts/" + Backend.UID + "/interview/";
    private InterviewEditActivity edit;

    @Before
    public void setUp() throws Exception {
        // seedSample resets Backend before loading, so the winner and interview seeds must come
        // after it or they would be wiped.
        ShowScreen.seedSample();
        Backend.signedIn = true;
        ProfileActivityTest.seedWinner(Backend.UID, false);
        // qcount 2 matches the two question documents; vc 3 is the value the submit test later
        // finds in the meta document.
        Backend.firestore("{\"interview/details\": {\"qcount\": 2, \"vc\": 3},"
                + "\"interview/q1\": {\"i\": 0, \"q\": \"\u0995\u09c7\u09ae\u09a8 \u09b2\u09be\u0997\u09b2?\", \"fc\": 1, \"l\": 40},"
                + "\"interview/q2\": {\"i\": 1, \"q\": \"\u09aa\u09cd\u09b0\u09bf\u09af\u09bc \u09b6\u09ac\u09cd\u09a6?\", \"fc\": 3}}");
    }

    /**
     * setup runs create, start and resume; the idle afterwards gives the editor's loading a chance
     * to run before any view is read.
     */
    private InterviewEditActivity open(Intent intent) {
        edit = Robolectric.buildActivity(InterviewEditActivity.class, intent).setup().get();
        ProfileActivityTest.idle(1000);
        return edit;
    }

    private void type(int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    private Menu menu() {
        return ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void winnerWritesAndSubmitsInterview() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ProfileActivityTest.idle(1000);
        // The button only opens a confirmation; its positive button starts the editor, whose
        // Intent is then reused so the editor gets what the profile sent.
        profile.findViewById(R.id.add_interview_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(shadowOf(profile).getNextStartedActivity());
        ViewPager pager = edit.findViewById(R.id.viewPager);

        // The second answer is entered first, so the submit below meets an empty first question.
        edit.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        type(R.id.answerInput2, "\u099b\u0995");
        // With question one empty, submitting shows a toast and turns the pager back to page 0,
        // the unanswered page.
        menu().performIdentifierAction(R.id.actionSubmit, 0);
        assertEquals("\u0995\u09bf\u099b\u09c1 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8 \u0985\u09b8\u09ae\u09cd\u09aa\u09c2\u09b0\u09cd\u09a3 \u0986\u099b\u09c7\u0964", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        type(R.id.singleAnswerInput, "\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb");
        // With both answers filled, submit asks for confirmation; the positive button starts the
        // write, and idling lets it reach the documents.
        menu().performIdentifierAction(R.id.actionSubmit, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileActivityTest.idle(1000);

        assertEquals("\u09a4\u09a5\u09cd\u09af\u099f\u09bf \u09b8\u09a0\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u099c\u09ae\u09be \u09a8\u09c7\u0993\u09df\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964", ShadowToast.getTextOfLatestToast());
        // Meta is marked submitted and carries vc 3; each answer lands under its question's index,
        // with that question's text copied beside it.
        assertEquals(true, Backend.docs.get(INTERVIEW + "meta").get("sub"));
        assertEquals(3L, Backend.docs.get(INTERVIEW + "meta").get("vc"));
        assertEquals("\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb", Backend.docs.get(INTERVIEW + "0").get("a1"));
        assertEquals("\u099b\u0995", Backend.docs.get(INTERVIEW + "1").get("a2"));
        assertEquals("\u09aa\u09cd\u09b0\u09bf\u09af\u09bc \u09b6\u09ac\u09cd\u09a6?", Backend.docs.get(INTERVIEW + "1").get("q"));

        // Reopened without the profile's Intent, the editor shows the stored answer but hides
        // submit and disables the field.
        open(null);
        assertFalse(menu().findItem(R.id.actionSubmit).isVisible());
        assertEquals("\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb", ((TextView) edit.findViewById(R.id.singleAnswerInput)).getText().toString());
        assertFalse(edit.findViewById(R.id.singleAnswerLayout).isEnabled());
    }

    @Test
    public void cancellingTheSubmitKeepsTheAnswersEditable() {
        open(null);
        type(R.id.singleAnswerInput, "\u0996\u09c1\u09ac \u09ad\u09be\u09b2\u09cb");
        edit.findViewById(R.id.buttonNext).performClick();
        type(R.id.answerInput1, "\u099b\u0995");
        menu().performIdentifierAction(R.id.actionSubmit, 0);
        // The negative button only dismisses the confirmation; back on page 0 the first answer is
        // still editable, so a cancelled submit locks nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        edit.findViewById(R.id.buttonPrevious).performClick();
        assertTrue(edit.findViewById(R.id.singleAnswerLayout).isEnabled());
    }
}
