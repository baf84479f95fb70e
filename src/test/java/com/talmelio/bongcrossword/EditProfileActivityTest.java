/*
 * Opens the profile editor the way a user does, from the profile screen's edit button, with an
 * account holding Bengali names and two places seeded in Backend. The tests enter invalid and then
 * valid names, and pick a place from a dialog list, then save and clear it. They choose a photo
 * that is cropped, stored and uploaded and then removed, save a place for an account with no
 * document, and draw the card while saving to find the dimming layer. After each action they idle
 * for a set time because loads and saves complete asynchronously.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.puzzle.util.AppSettings;
import start.ShowScreen;

/** The profile editor: names, place and photo of the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private static final String ACC = ProfileActivityTest.ACC;
    private static final String KOLKATA = "\u0995\u09b2\u0995\u09be\u09a4\u09be";
    private EditProfileActivity edit;

    @Before
    public void setUp() throws Exception {
        ShowScreen.seedSample();
        // The list test expects place k, with nmsrt 1, as the first row ahead of b, with nmsrt 2.
        Backend.firestore("{\"" + ACC + "\": {\"id\": \"" + Backend.UID + "\", \"fName\": \"\u09b0\u09bf\u09a8\u09be\", \"lName\": \"\u09a6\u09be\u09b8\"},"
                + "\"places/b\": {\"bng\": \"\u09b9\u09be\u0993\u09a1\u09bc\u09be\", \"eng\": \"Howrah\", \"nmsrt\": 2},"
                + "\"places/k\": {\"bng\": \"" + KOLKATA + "\", \"eng\": \"Kolkata\", \"nmsrt\": 1}}");
        Backend.signedIn = true;
        // The editor is started from the intent the profile screen sends when edit is tapped, so
        // it gets whatever that screen passes.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ProfileActivityTest.idle(1000);
        profile.findViewById(R.id.edit_profile).performClick();
        edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ProfileActivityTest.idle(1000);
    }

    private void type(int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    private CharSequence error(int layout) {
        return ((TextInputLayout) edit.findViewById(layout)).getError();
    }

    /** Taps an item of the latest dialog's list. */
    private static void chooseItem(int position) {
        // The list is found by searching the dialog's decor view. The click passes no view, only
        // the position, as both position and id.
        ListView list = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, position, position);
    }

    /**
     * Depth-first search: returns the view itself if it is a ListView, otherwise the first match
     * among its children in order, or null when there is none.
     */
    private static ListView list(View v) {
        ListView found = v instanceof ListView ? (ListView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found = list(((ViewGroup) v).getChildAt(i));
        return found;
    }

    private Map<String, Object> account() {
        return Backend.docs.get(ACC);
    }

    @Test
    public void namesAreCheckedAndSaved() {
        assertEquals("\u09b0\u09bf\u09a8\u09be", ((TextView) edit.findViewById(R.id.firstName)).getText().toString());
        // A Latin last name must be refused with the error and must leave the stored last name
        // unchanged.
        type(R.id.lastName, "Dutta");
        edit.findViewById(R.id.saveButton).performClick();
        ProfileActivityTest.idle(1000);
        assertEquals(edit.getString(R.string.lastNameError), error(R.id.lastNameLayout).toString());
        assertEquals("\u09a6\u09be\u09b8", account().get("lName"));

        // Bengali last and second-last names are saved to lName and lName2, and the saved toast is
        // shown.
        type(R.id.lastName, "\u09a6\u09a4\u09cd\u09a4");
        type(R.id.secondLastName, "\u09b0\u09be\u09af\u09bc");
        edit.findViewById(R.id.saveButton).performClick();
        ProfileActivityTest.idle(1000);
        assertEquals("\u09a6\u09a4\u09cd\u09a4", account().get("lName"));
        assertEquals("\u09b0\u09be\u09af\u09bc", account().get("lName2"));
        assertEquals(edit.getString(R.string.profileSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeIsPickedCheckedSavedAndCleared() {
        // Saving with no place chosen shows the required error on the Bengali place field.
        edit.findViewById(R.id.savePlaceButton).performClick();
        assertEquals(edit.getString(R.string.placeRequired), error(R.id.placeNameBnLayout).toString());

        edit.findViewById(R.id.placeNameBn).performClick();
        RecyclerView places = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.placesRecycler);
        ProfileActivityTest.idle(100);
        // Each row shows the Bengali name with the English one in brackets.
        assertEquals(KOLKATA + " (Kolkata)", ((TextView) places.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        places.getChildAt(0).performClick();
        ProfileActivityTest.idle(500);
        assertEquals(KOLKATA, ((TextView) edit.findViewById(R.id.placeNameBn)).getText().toString());

        // A Latin sub-place name is refused and nothing is stored. The Bengali one then saves plP,
        // plS and the chosen place's id k.
        type(R.id.placeNameEn, "Salt Lake");
        edit.findViewById(R.id.savePlaceButton).performClick();
        assertEquals(edit.getString(R.string.placeNameError), error(R.id.placeNameEnLayout).toString());
        assertNull(account().get("plP"));
        type(R.id.placeNameEn, "\u09b8\u09b2\u09cd\u099f \u09b2\u09c7\u0995");
        edit.findViewById(R.id.savePlaceButton).performClick();
        ProfileActivityTest.idle(1000);
        assertEquals(KOLKATA, account().get("plP"));
        assertEquals("\u09b8\u09b2\u09cd\u099f \u09b2\u09c7\u0995", account().get("plS"));
        assertEquals("k", account().get("plId"));
        assertEquals(edit.getString(R.string.placeSaved), ShadowToast.getTextOfLatestToast());

        // Clearing removes plP from the account and empties the picked field.
        edit.findViewById(R.id.clearPlaceButton).performClick();
        ProfileActivityTest.idle(1000);
        assertFalse(account().containsKey("plP"));
        assertEquals("", ((TextView) edit.findViewById(R.id.placeNameBn)).getText().toString());
        assertEquals(edit.getString(R.string.placeCleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPhotoIsCroppedStoredAndUploaded() throws Exception {
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The image is 300 by 200, so a square stored image shows it was cropped to equal
            // sides.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The images permission is granted before picking; the test then expects a chooser to
        // start.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        edit.findViewById(R.id.pickImage).performClick();
        // Item 0 of the photo dialog leads to the chooser; item 1, used later, removes the photo.
        chooseItem(0);
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Hands back the picked file as the chooser's result.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ProfileActivityTest.idle(1000);

        Bitmap stored = android.graphics.BitmapFactory.decodeFile(AppSettings.getInstance().getProfileImagePath(edit));
        assertEquals(stored.getWidth(), stored.getHeight());
        // Both a large and a normal avatar are uploaded under the user's folder, and the account
        // gains imageLg.
        assertNotNull(Backend.files.get("bongcrossword/prod/users/" + Backend.UID + "/avatar_lg.jpg"));
        assertNotNull(Backend.files.get("bongcrossword/prod/users/" + Backend.UID + "/avatar.jpg"));
        assertTrue(account().containsKey("imageLg"));

        edit.findViewById(R.id.pickImage).performClick();
        chooseItem(1);
        ProfileActivityTest.idle(500);
        assertNull(account().get("image"));
        assertFalse(account().containsKey("imageLg"));
    }

    @Test
    public void anAccountWithoutAProfileCanPickAndSaveAPlace() {
        // With the account document gone, the editor is rebuilt from the same intent; picking and
        // saving a place must still write plP and plId.
        Backend.docs.remove(ACC);
        edit = Robolectric.buildActivity(EditProfileActivity.class, edit.getIntent()).setup().get();
        ProfileActivityTest.idle(1000);
        edit.findViewById(R.id.placeNameBn).performClick();
        RecyclerView places = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.placesRecycler);
        ProfileActivityTest.idle(100);
        places.getChildAt(0).performClick();
        ProfileActivityTest.idle(500);
        type(R.id.placeNameEn, "\u09b8\u09b2\u09cd\u099f \u09b2\u09c7\u0995");
        edit.findViewById(R.id.savePlaceButton).performClick();
        ProfileActivityTest.idle(1000);
        assertEquals(KOLKATA, account().get("plP"));
        assertEquals("k", account().get("plId"));
    }

    @Test
    public void whileSavingTheCardIsDimmedOverItsContent() {
        edit.findViewById(R.id.saveButton).performClick();
        View card = edit.findViewById(R.id.profileProgress);
        // Draws the card into a bitmap of its size. The shadow canvas describes its draw calls in
        // order, so the description must end with the translucent black fill.
        Canvas canvas = new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888));
        card.draw(canvas);
        // the scrim comes last, over the fields and buttons
        assertTrue(shadowOf(canvas).getDescription().endsWith("draw color " + Color.argb(50, 0, 0, 0)));
    }
}
