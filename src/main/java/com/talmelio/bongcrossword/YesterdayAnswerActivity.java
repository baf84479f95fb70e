/*
 * Screen showing the previous puzzle's answer, built on AdActivity. onCreate optionally secures
 * the window, sets a toolbar with an up arrow and records the puzzle day. When the purchase flag
 * reports no purchase, an interstitial and a banner are loaded. Back and up leave directly unless
 * the screen has been started for over 30 seconds and an interstitial is ready; then the ad is
 * shown and the screen closes from its callback.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import base.AdActivity;

import app.res.ids.AttrIds;
import app.res.ids.BoolIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.puzzle.util.PuzzleKeys;

public class YesterdayAnswerActivity extends AdActivity {
    private int dayStamp;
    private InterstitialAd interstitialAd;
    /**
     * Reset in every onStart, so the 30 seconds count from the last time the screen came to the
     * front.
     */
    private long startTime;

    private void closeScreen() {
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        finish();
    }

    // The interstitial is only shown after the screen has been open for 30 seconds
    private boolean isTimeToShowAd() {
        // Example: started at t, back pressed at t + 31000 ms gives 31000 > 30000, so the ad may
        // show; at t + 30000 it does not.
        return System.currentTimeMillis() - this.startTime > 30000L;
    }

    /**
     * On a failed load interstitialAd keeps its previous value, null if nothing ever loaded.
     */
    private void loadInterstitial() {
        InterstitialAd.load(this, getString(StringRes.interstitialAdUnit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        YesterdayAnswerActivity.this.interstitialAd = ad;
                    }
                });
    }

    private boolean showInterstitial() {
        // The callback is set before show, so the screen closes whether the ad is dismissed or
        // fails to show.
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                YesterdayAnswerActivity.this.closeScreen();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                YesterdayAnswerActivity.this.closeScreen();
            }
        });
        this.interstitialAd.show(this);
        // Always true, so onOptionsItemSelected reports the up press as handled.
        return true;
    }

    @Override
    protected void onAdsEnabledChanged(boolean isPurchased) {
        if (!isPurchased) {
            try {
                // Runs on each purchase-flag change, so both ads may be requested more than once;
                // errors go to Crashlytics.
                loadInterstitial();
                loadBannerAd(ViewIds.yesterdayAdFrame, ViewIds.yesterdayAdView, "YESTERDAY_ANSWER_BANNER_AD_UNIT_ID");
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
        // Leaves at once when the 30 seconds have not passed or no ad is loaded; otherwise closing
        // waits for the ad's callback.
        if (!isTimeToShowAd() || this.interstitialAd == null) {
            super.onBackPressed();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
            return;
        }
        showInterstitial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block screenshots and screen recording when configured
        if (getResources().getBoolean(BoolIds.secureScreen)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutIds.activityYesterdayAnswer);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        this.dayStamp = PuzzleKeys.todayKeyInt();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "YesterdayAnswer", "YesterdayAnswer");
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; other items go to super.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Same gate as onBackPressed; false is returned after finishing directly.
        if (!isTimeToShowAd() || this.interstitialAd == null) {
            finish();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
            return false;
        }
        return showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recorded before the day check; a changed puzzle day closes the screen.
        this.startTime = System.currentTimeMillis();
        // Close the screen once the puzzle day has changed
        if (this.dayStamp != PuzzleKeys.todayKeyInt()) {
            finish();
        }
    }
}
