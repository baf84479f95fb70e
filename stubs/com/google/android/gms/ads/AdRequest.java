package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdRequest: a request carries nothing, since no ad ever fills.
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
