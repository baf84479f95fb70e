/*
 * Screen for the current day's puzzle, built on AdActivity. onCreate optionally secures the
 * window, forces night mode, sets a toolbar with an up arrow and records the puzzle day it opened
 * on. When the purchase flag reports no purchase, a banner is loaded. onStart closes the screen
 * once that day has passed.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import base.AdActivity;

import app.res.ids.AttrIds;
import app.res.ids.BoolIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import app.puzzle.util.PuzzleKeys;

public class TodaysGameActivity extends AdActivity {
    /**
     * Day key taken at creation and compared in every onStart.
     */
    private int dayStamp;

    @Override
    protected void onAdsEnabledChanged(boolean isPurchased) {
        // Runs on each purchase-flag change, so a banner may be requested more than once. Load
        // errors go to Crashlytics instead of crashing the screen.
        if (!isPurchased) {
            try {
                loadBannerAd(ViewIds.todaysAdFrame, ViewIds.todaysAdView, "TODAYS_GAME_BANNER_AD_UNIT_ID");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onBillingChecked(boolean isPurchased) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the animation applies to the finish that super triggers.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block screenshots and screen recording when configured
        if (getResources().getBoolean(BoolIds.secureScreen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // This forces night mode. The default night mode is process-wide, so other activities
        // opened afterwards use it too.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        setContentView(LayoutIds.activityTodaysGame);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.dayStamp = PuzzleKeys.todayKeyInt();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "TodaysGame", "TodaysGame");
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, then still falls through to super for the return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Close the screen once the puzzle day has changed
        if (this.dayStamp != PuzzleKeys.todayKeyInt()) {
            finish();
        }
    }
}
