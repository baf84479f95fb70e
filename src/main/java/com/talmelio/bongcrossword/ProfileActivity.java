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
import base.BaseActivity;
import callbacks.AdHost;
import callbacks.AdListener;

import r6.k_2;
import r6.l_2;
import r6.q_2;

/**
 * Loads a rewarded ad when the screen is created. It reports load, reward and completion to the
 * listener registered through setListener.
 */
public class ProfileActivity extends BaseActivity implements AdHost {

    @Override
    public void onBillingChecked(boolean ads) {}

    @Override
    protected void onAdsEnabledChanged(boolean enabled){
        if(!enabled) {
            try {
                loadNativeAd(ViewIds.profileAdFrame, ViewIds.profileAdHolder, "YOUR_NATIVE_AD_UNIT_ID");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
    private String tag = "PROFILEACT";
    private i7.c_2 rewardedAd;
    private AdHelper adHelper = new AdHelper();
    private AdListener listener;

    @Override
    public void setListener(AdListener listener){
        this.listener = listener;
    }

    public void destroyNativeAd(){
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Nothing is reported if the listener is not set yet. On failure the ad is cleared and
     * onRewardedAdDone fires, so a waiting caller is released.
     */
    private void loadRewardedAd() {
        i7.c_2.load(this,
                "YOUR_REWARDED_AD_UNIT_ID",
                new r6.f_2.a_2().c(),
                new i7.d_2() {
                    @Override
                    public void onAdLoaded(i7.c_2 ad) {
                        rewardedAd = ad;
                        Log.d(tag, "Ad was loaded.");
                        if(listener != null) {
                            Log.d(tag, "Called listener.");
                            listener.onRewardedAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(l_2 loadAdError) {
                        Log.d(tag, loadAdError.c());
                        rewardedAd = null;
                        if(listener != null) {
                            listener.onRewardedAdDone();
                        }
                    }
                });
    }

    @Override
    public void showRewardedAd(final boolean isHint){
        if (rewardedAd != null) {

            // Wrapped so it can run now or later, after the dialog is confirmed.
            Runnable arunnable = new Runnable() {
                @Override
                public void run() {
                    final ProfileActivity ref = ProfileActivity.this;
                    // Both overrides end with onRewardedAdDone. Together with the reward path, the
                    // listener may get that call more than once per show.
                    rewardedAd.setFullScreenContentCallback(new k_2() {
                        @Override
                        public void b() {
                            super.b();
                            if(listener != null){
                                listener.onRewardedAdDone();
                            }
                        }

                        @Override
                        public void c(r6.a_2 adError) {
                            super.c(adError);
                            if(listener != null) {
                                listener.onRewardedAdDone();
                            }
                        }
                    });
                    rewardedAd.show(ref, new q_2() {
                        @Override
                        public void onUserEarnedReward(i7.b_2 rewardItem) {
                            int rewardAmount = rewardItem.getAmount();
                            rewardItem.getType();
                            Log.d(tag, "The user earned the reward:" + rewardAmount);
                            // The reward is reported before onRewardedAdDone.
                            if(listener != null) {
                                listener.onRewardEarned(isHint, rewardAmount);
                                listener.onRewardedAdDone();
                            }
                        }
                    });
                }
            };

            // Ask first through the dialog unless the user already agreed for this kind of reward
            if (AppSettings.getInstance().getBoolean(ProfileActivity.this,
                    isHint ? getString(StringRes.hintRewardPrefKey) :
                            getString(StringRes.nonHintRewardPrefKey), false)) {
                arunnable.run();
            } else {
                adHelper.setAction(arunnable);
                adHelper.setHint(isHint);
                adHelper.f2(v0(), adHelper.Z());
            }
        } else {
            Log.d(tag, "The rewarded ad wasn't ready yet.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AttrIds.attrFirst, AttrIds.attrSecond);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.profile);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        H0().w(getString(StringRes.profileTitle));
        H0().t(true);

        overridePendingTransition(AttrIds.attrFirst, AttrIds.attrSecond);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "ProfilePage", "ProfilePage");
        overridePendingTransition(AttrIds.attrFirst, AttrIds.attrSecond);
        // Loaded here so an ad can be ready before showRewardedAd is called.
        loadRewardedAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            overridePendingTransition(AttrIds.attrFirst, AttrIds.attrSecond);
        }
        // Home also finishes the screen, but the item is still passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
