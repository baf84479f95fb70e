package com.google.android.material;

/** Stand-in for the Material library's R: the one id the app looks up in a Snackbar's view. */
public final class R {
    public static final class id {
        // package 0x7e: no resource of the app (0x7f) or the framework (0x01) has this id
        public static final int snackbar_text = 0x7e0b0001;
    }
}
