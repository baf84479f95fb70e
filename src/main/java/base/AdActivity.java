/*
 * Base class for screens with a banner. loadBannerAd wires a layout AdView to an ad unit, starts
 * one request and reveals the surrounding frame when that request succeeds.
 */
package base;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talmelio.bongcrossword.BaseActivity;

/**
 * A screen with a banner ad: the AdView of its layout sits in a frame that shows once an ad loads.
 */
public abstract class AdActivity extends BaseActivity {

    /**
     * Call this after the layout is set, since both views are looked up by id; the ad unit id can
     * be set only once per AdView. Only a successful load changes the frame, and nothing here
     * hides it again.
     */
    protected void loadBannerAd(int frameViewId, int adViewId, String adUnitName) {
        final View frame = findViewById(frameViewId);
        AdView adView = findViewById(adViewId);
        adView.setAdUnitId(adUnitName);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frame.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
