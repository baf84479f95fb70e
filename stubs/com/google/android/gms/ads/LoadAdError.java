package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

// Stand-in for Google Mobile Ads' LoadAdError; noFill hands every load here its no-fill failure.
public class LoadAdError extends AdError {
    /**
     * The SDK's constructor also takes a code, domain, cause and response info.
     */
    public LoadAdError(String message) {
        super(message);
    }

    /** Posts the no-fill error to the main looper, where the real SDK calls back. */
    public static void noFill(Consumer<LoadAdError> failure) {
        new Handler(Looper.getMainLooper()).post(() -> failure.accept(
                new LoadAdError("No fill.")));
    }
}
