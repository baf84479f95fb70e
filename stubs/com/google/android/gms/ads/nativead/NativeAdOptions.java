package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

// Stand-in for Google Mobile Ads' NativeAdOptions.
public class NativeAdOptions {
    NativeAdOptions() {
    }

    public static class Builder {
        /**
         * Ignores the options; the SDK's builder keeps them.
         */
        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
