/*
 * Builds its whole screen from the settings XML resource. The framework saves each change under
 * the preference's key, so no code here reads or writes the values.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the display options and the hour of the daily reminder (remind_timing),
 * kept in the default shared preferences that AppSettings reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
