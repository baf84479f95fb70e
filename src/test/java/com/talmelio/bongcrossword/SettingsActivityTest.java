/*
 * Opens the settings screen and checks that the reminder preference starts on hour 7's summary. It
 * then picks hour 21 in the dialog that a list row opens, and checks both the stored integer and
 * the new summary. The summary is the notif_hours entry indexed by the stored hour, so array index
 * and hour must line up.
 */
package com.talmelio.bongcrossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.puzzle.util.AppSettings;

/** Settings: the hour of the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theChosenReminderHourIsKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        String[] hours = settings.getResources().getStringArray(R.array.notif_hours);
        assertEquals(hours[7], settings.findPreference("remind_timing").getSummary().toString());

        // List position 3 must be the row that opens the hour dialog, so reordering the
        // preferences breaks this click.
        shadowOf(list).performItemClick(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((NumberPicker) dialog.findViewById(R.id.hour_picker)).setValue(21);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains whatever the click queued on the main thread before the stored value and the
        // summary are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(21, AppSettings.getInstance().getInt(settings, "remind_timing", -1));
        assertEquals(hours[21], settings.findPreference("remind_timing").getSummary().toString());
    }
}
