/*
 * Tests ProfileActivity against a seeded account, its game stats and this week's score. It checks
 * the displayed name and stats, the link to the merit list, account deletion online and offline,
 * and last week's winner card with its certificate. It also checks the reward buttons and the
 * conversion of the mhr balance into keys or weekly score. open keeps the screen in the profile
 * field that the text helper reads, while stat reads the backend's stats document directly.
 * Results are checked both on screen and in the backend's document map.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.Backend;
import com.google.firebase.auth.FirebaseAuth;
import com.talmelio.v2.activity.MeritListActivity;

import endpoints.EndpointServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.puzzle.util.PuzzleKeys;
import start.ShowScreen;

/** The profile screen: name and statistics, the winner card, account deletion, rewards and the mhr balance. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Paths of the account document and of its game stats document.
     */
    static final String ACC = "accounts/" + Backend.UID, GS = ACC + "/stats/gamestats";
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        System.setProperty("endpoints.local", "true");
        EndpointServer.install();
        // Seeds a named account, stats with 24 magic keys, 4 kabochs and 20 mhr, and a weekly
        // score of 120 under this week's key.
        Backend.firestore("{\"" + ACC + "\": {\"id\": \"" + Backend.UID + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\"},"
                + "\"" + GS + "\": {\"mc\": 5, \"hs\": 90, \"s1\": 1, \"s2\": 2, \"s3\": 3, \"mk\": 24, \"kbc\": 4, \"mhr\": 20},"
                + "\"scores/" + PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt()) + "/users/" + Backend.UID + "\": {\"ds\": 120, \"score\": 120}}");
        Backend.signedIn = true;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ProfileActivity open(Intent intent) {
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle(1000);
        return profile;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private long stat(String field) {
        // Reads the field as a long whatever numeric type it was stored with.
        return ((Number) Backend.docs.get(GS).get(field)).longValue();
    }

    /** A winner card for last week; the winner's own card unless uid is another account. */
    public static void seedWinner(String uid, boolean interview) throws Exception {
        // The card is keyed by the previous week; sakh takes the interview flag, and the account
        // named by uid gets its own document with a name.
        Backend.firestore("{\"certs/" + PuzzleKeys.previousWeekKey(PuzzleKeys.todayKeyInt()) + "\": {\"single\": true, \"uid\": \"" + uid
                + "\", \"score\": 250, \"sakh\": " + interview + "}, \"accounts/" + uid + "\": {\"id\": \"" + uid
                + "\", \"fName\": \"\u09ae\u09bf\u09a4\u09be\", \"lName\": \"\u09b8\u09c7\u09a8\"}}");
    }

    @Test
    public void landingOpensProfileWithNameAndStats() {
        // The profile is reached through the landing screen's button, so the intent under test is
        // the one the landing screen sends.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        idle(1000);
        landing.findViewById(R.id.profile_button).performClick();
        open(shadowOf(landing).getNextStartedActivity());

        assertEquals("\u09b0\u09bf\u09a8\u09be \u09a6\u09be\u09b8", text(R.id.user_name));
        // The high score of 90 and the 24 magic keys are shown in the screen's own digits.
        assertEquals("\u09ef\u09e6", text(R.id.stat_hs));
        assertEquals("\u09e8\u09ea", text(R.id.stat_mk));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.weekly_stats).getVisibility());
        assertEquals("\u09e7\u09e8\u09e6", text(R.id.weekly_score));
        profile.findViewById(R.id.merit_list_button).performClick();
        assertEquals(MeritListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountMarksItLeftAndGoesToStarter() {
        open(null);
        profile.findViewById(R.id.delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);

        // Deletion marks the account leftApp rather than removing its document, signs out, and
        // sends the user to the starter screen.
        assertEquals(true, Backend.docs.get(ACC).get("leftApp"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(profile.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals(StarterActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountOfflineKeepsIt() {
        open(null);
        // With no active network the deletion stops before anything is written.
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile.findViewById(R.id.delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);

        assertEquals(profile.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.docs.get(ACC).containsKey("leftApp"));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void winnerDownloadsAndOpensCertificate() throws Exception {
        seedWinner(Backend.UID, false);
        // A few bytes that begin like a PNG; only their unchanged copy matters.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Backend.files.put("bongcrossword/prod/cert/" + PuzzleKeys.previousWeekKey(PuzzleKeys.todayKeyInt()) + "/" + Backend.UID + "/certificate.png", png);
        open(null);
        // The entry shows the card's score of 250.
        assertEquals("\u09b8\u09cd\u0995\u09cb\u09b0 \u09e8\u09eb\u09e6", text(R.id.entry_score));
        assertTrue(profile.findViewById(R.id.certificate_button).isShown());
        assertFalse(profile.findViewById(R.id.read_interview_button).isShown());
        profile.findViewById(R.id.certificate_button).performClick();
        idle(500);

        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        // The download is written into the certificates folder of the app's files directory, and
        // the viewer gets it through a file provider content URI with the same file name.
        File cert = new File(profile.getFilesDir(), "certificates").listFiles()[0];
        assertArrayEquals(png, Files.readAllBytes(cert.toPath()));
        assertEquals("content://com.talmelio.bongcrossword.fileprovider/certificates/" + cert.getName(), viewer.getData().toString());
    }

    @Test
    public void missingCertificateTellsWhomToAsk() throws Exception {
        seedWinner(Backend.UID, false);
        open(null);
        profile.findViewById(R.id.certificate_button).performClick();
        idle(500);

        // With no stored file, a toast names whom to contact, nothing is started and the button
        // stays enabled for a retry.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("support@puzzleapp.example"));
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(profile.findViewById(R.id.certificate_button).isEnabled()); // a retry
    }

    @Test
    public void rewardButtonsStayOffWhileNoAdFills() {
        open(null);
        View key = profile.findViewById(R.id.key_award_button);
        // No rewarded ad fills under Robolectric, so both buttons stay disabled, and a click
        // neither shows a dialog nor changes mk.
        assertFalse(key.isEnabled());
        assertFalse(profile.findViewById(R.id.kaboc_award_button).isEnabled());
        key.performClick();
        idle(1000);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(24, stat("mk"));
    }

    /** Picks keys (0) or score (1) for the mhr balance, then taps the given buttons of the conversion dialog. */
    private AlertDialog convert(int option, int... taps) {
        profile.findViewById(R.id.mhr_button).performClick();
        // Picks the option from the chooser list; the conversion dialog opens during the following
        // idle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle(1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // submit is off until a step is taken, and a finger taps only what is on
        assertFalse(dialog.findViewById(R.id.submit_button).isEnabled());
        for (int id : taps) {
            assertTrue(dialog.findViewById(id).isEnabled());
            dialog.findViewById(id).performClick();
        }
        return dialog;
    }

    @Test
    public void mhrBalanceBuysKeysAndWeeklyScore() throws Exception {
        // Each key step costs 5 mhr for 2 keys, and each score step costs 5 mhr for 10 points,
        // with a weekly limit of 100.
        Backend.firestore("{\"ratechart/mhrKey\": {\"cost\": 5, \"unit\": 2, \"weekLimit\": 0, \"weekLimitEx\": []},"
                + "\"ratechart/mhrScr\": {\"cost\": 5, \"unit\": 10, \"weekLimit\": 100, \"weekLimitEx\": []}}");
        open(null);
        assertEquals("\u09e8\u09e6", text(R.id.stat_mhr));

        // Two steps: 2 × 5 = 10 mhr spent and 2 × 2 = 4 keys gained, so mhr goes 20 → 10 and mk 24
        // → 28.
        convert(0, R.id.keys_plus, R.id.keys_plus, R.id.submit_button);
        idle(1000);
        assertEquals(10, stat("mhr"));
        assertEquals(28, stat("mk"));
        assertEquals("\u09e8\u09ee", text(R.id.stat_mk));

        // One step: 5 mhr for 10 points, kept as mBns and added to the weekly score, 120 → 130.
        AlertDialog score = convert(1, R.id.score_plus, R.id.submit_button);
        // The score dialog may stay open until its work is done, so the loop waits up to 100
        // rounds for it to close before checking.
        for (int i = 0; i < 100 && score.isShowing(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        idle(1000);
        Map<String, Object> week = Backend.docs.get("scores/" + PuzzleKeys.weekKey(PuzzleKeys.todayKeyInt()) + "/users/" + Backend.UID);
        assertEquals(5, stat("mhr"));
        assertEquals(10L, week.get("mBns"));
        assertEquals(130L, week.get("score"));
        assertEquals("\u09eb", text(R.id.stat_mhr));
    }
}
