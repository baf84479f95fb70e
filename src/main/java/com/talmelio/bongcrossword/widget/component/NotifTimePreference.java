/*
 * Lets the user pick a notification hour from 0 to 23 in a dialog and stores it as an int
 * preference. onCreateDialogView loads the number picker with the current hour and labels each
 * value from the notif_hours string array. Confirming the dialog copies the picker value into
 * selectedHour, persists it and shows the matching label as the summary. onSetInitialValue seeds
 * the hour from storage or from the default of 7. The nested saved state carries the picker value
 * across instance-state saves when the preference is not persistent.
 */
package com.talmelio.bongcrossword.widget.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import res.ArrayRes;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

public class NotifTimePreference extends DialogPreference {

    private NumberPicker picker;
    /**
     * Used as an index into the notif_hours array, both for the summary and for the picker's
     * starting value.
     */
    private int selectedHour;

    public NotifTimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setDialogLayoutResource(LayoutIds.dialog_notif_time);
        setPositiveButtonText(StringRes.button_positive);
        setNegativeButtonText(StringRes.button_negative);
        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // If the layout has no such view, picker stays null and closing the dialog saves nothing.
        picker = (NumberPicker) view.findViewById(ViewIds.hour_picker);
        if (picker != null) {
            picker.setMinValue(0);
            picker.setMaxValue(23);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker needs at least 24 labels here, one for each value from 0 to 23, or it
            // throws.
            picker.setDisplayedValues(getContext().getResources().getStringArray(ArrayRes.notif_hours));
            picker.setValue(selectedHour);
        }

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && picker != null) {
            selectedHour = picker.getValue();
            persistInt(picker.getValue());
            // The stored hour selects the summary label; for example, hour 7 shows the eighth
            // entry of the array.
            setSummary(getContext().getResources().getStringArray(ArrayRes.notif_hours)[selectedHour]);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Always 7, whatever the attribute holds; onSetInitialValue casts the result back to
        // Integer.
        return (7);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact HourSavedState is unwrapped; any other state goes to the superclass
        // unchanged.
        if (state != null && state.getClass().equals(HourSavedState.class)) {
            HourSavedState ss = (HourSavedState) state;

            super.onRestoreInstanceState(ss.getSuperState());
            picker.setValue(ss.hour);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        if (isPersistent()) {// No need to save instance state since it's persistent
            return (superState);
        }

        HourSavedState hss = new HourSavedState(superState);

        hss.hour = picker.getValue();

        return (hss);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Falls back to 7 when nothing has been stored yet.
            selectedHour = getPersistedInt(7);
        } else {
            selectedHour = (Integer) defaultValue;
            // Writes the default at once, so later reads find a stored value.
            persistInt(selectedHour);
        }

        setSummary(getContext().getResources().getStringArray(ArrayRes.notif_hours)[selectedHour]);
    }

    /**
     * Writes the base state first and the hour after it; the Parcel constructor reads them in the
     * same order, so the two must change together.
     */
    private static class HourSavedState extends Preference.BaseSavedState {

        public static final Creator<HourSavedState> CREATOR = new Creator<HourSavedState>() {
            @Override
            public HourSavedState createFromParcel(Parcel source) {
                return new HourSavedState(source);
            }

            @Override
            public HourSavedState[] newArray(int size) {
                return new HourSavedState[size];
            }
        };
        int hour;

        public HourSavedState(Parcel source) {
            super(source);
            hour = source.readInt();// Get the saved preference state.
        }

        public HourSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);// Write the preference's state.
        }
    }
}
