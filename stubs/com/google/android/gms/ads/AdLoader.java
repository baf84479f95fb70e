package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

// Stand-in for Google Mobile Ads' AdLoader: native loads never fill, so the listener is never called.
public class AdLoader {
    AdLoader() {
    }

    public void loadAd(AdRequest request) {
    }

    public static class Builder {
        /**
         * Context and unit id are ignored here; the SDK's builder keeps both for the load.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
