package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' VideoOptions: no video ad plays here, so the options hold nothing.
public class VideoOptions {
    VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
