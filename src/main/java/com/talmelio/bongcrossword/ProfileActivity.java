/*
 * Profile screen that hosts rewarded ads for an AdListener and shows a native ad through the base
 * activity. onCreate starts loading a rewarded ad. The load callback stores it in rewardedAd and
 * tells the listener it is ready, or clears it and reports a reset. showRewardedAd shows the ad
 * only when one is loaded. It runs the ad at once if the user already agreed for that kind of
 * reward, and otherwise hands it to an AdHelper dialog. Once a shown ad ends, it is dropped and
 * the next one loads. rewardedAd and listener are shared by all these callbacks.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;
import app.puzzle.util.AppSettings;

import base.AdHelper;
import com.talmelio.bongcrossword.BaseActivity;
import callbacks.AdHost;
import callbacks.AdListener;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class ProfileActivity extends BaseActivity implements AdHost {

    @Override
    public void onBillingChecked(boolean ads) {}

    @Override
    protected void onAdsEnabledChanged(boolean enabled){
        // The native ad is loaded only when the flag passed in is false.
        if(!enabled) {
            try {
                loadNativeAd(ViewIds.profileAdFrame, ViewIds.profileAdHolder, "YOUR_NATIVE_AD_UNIT_ID");
            } catch (Exception e) {
                // Any failure is recorded and swallowed, so the screen carries on without the ad.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
    private String tag = "PROFILEACT";
    /**
     * Null until a load succeeds, and null again after a failed load or a shown ad ends;
     * showRewardedAd acts only when this is set.
     */
    private RewardedAd rewardedAd;
    private AdHelper adHelper = new AdHelper();
    /**
     * May be null; every callback checks it before use.
     */
    private AdListener listener;

    @Override
    public void setListener(AdListener listener){
        this.listener = listener;
    }

    /**
     * Releases the inherited native ad, if one is held.
     */
    public void destroyNativeAd(){
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Nothing is reported if the listener is not set yet. On failure the ad is cleared and
     * onAdReset fires, so a waiting caller is released.
     */
    private void loadRewardedAd() {
        // Each call starts a new asynchronous load whose result replaces rewardedAd.
        RewardedAd.load(this,
                "YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Stored before the listener is told, so a listener that calls
                        // showRewardedAd from onAdReady finds the ad.
                        rewardedAd = ad;
                        Log.d(tag, "Ad was loaded.");
                        if(listener != null) {
                            Log.d(tag, "Called listener.");
                            listener.onAdReady();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(tag, loadAdError.getMessage());
                        rewardedAd = null;
                        if(listener != null) {
                            listener.onAdReset();
                        }
                    }
                });
    }

    @Override
    public void showRewardedAd(final boolean isHint){
        if (rewardedAd != null) {

            // Wrapped in a Runnable so it can run now or later from the confirmation dialog.
            Runnable showAd = new Runnable() {
                @Override
                public void run() {
                    // Both overrides end with onAdReset. Together with the reward path, the
                    // listener may get that call more than once per show. A shown ad is used up,
                    // so both drop it and load the next one.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Cleared before the reload so the used ad is never shown again.
                            rewardedAd = null;
                            loadRewardedAd();
                            if(listener != null){
                                listener.onAdReset();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            rewardedAd = null;
                            loadRewardedAd();
                            if(listener != null) {
                                listener.onAdReset();
                            }
                        }
                    });
                    rewardedAd.show(ProfileActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Only the amount is forwarded, together with isHint.
                            int rewardAmount = rewardItem.getAmount();
                            rewardItem.getType();
                            Log.d(tag, "The user earned the reward:" + rewardAmount);
                            // The reward is reported before onAdReset.
                            if(listener != null) {
                                listener.onRewardEarned(isHint, rewardAmount);
                                listener.onAdReset();
                            }
                        }
                    });
                }
            };

            // Ask first through the dialog unless the user already agreed for this kind of reward
            if (AppSettings.getInstance().getBoolean(ProfileActivity.this,
                    isHint ? getString(StringRes.hintRewardPrefKey) :
                            getString(StringRes.nonHintRewardPrefKey), false)) {
                // The preference key depends on isHint and defaults to false, so the first hint
                // request with no stored answer goes through the dialog.
                showAd.run();
            } else {
                // The action and the hint flag are set before show, so the dialog has both when
                // the user answers.
                adHelper.setAction(showAd);
                adHelper.setHint(isHint);
                adHelper.show(getSupportFragmentManager(), adHelper.getTag());
            }
        } else {
            // With no ad loaded, nothing is shown and the listener gets no call.
            Log.d(tag, "The rewarded ad wasn't ready yet.");
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super so it applies to this closing screen.
        super.onBackPressed();
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.profile);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(StringRes.profileTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "ProfilePage", "ProfilePage");
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
        // Loading starts at creation so an ad can be ready before a listener asks for one.
        loadRewardedAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen with the same transition, then still falls through to
        // super.
        if(id == android.R.id.home){
            finish();
            overridePendingTransition(AttrIds.enter, AttrIds.exit);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            // The reference is dropped as the screen is destroyed.
            rewardedAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
