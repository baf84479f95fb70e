package com.bumptech.glide;

import android.content.Context;

/** Stand-in for Glide: the entry point that hands out a RequestManager for a context. */
public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
