package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

/** Stand-in for Glide's RequestManager: starts a load of an image given by path, URL or Uri. */
public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A file path, or a Uri in text form. */
    public RequestBuilder load(String model) {
        return new RequestBuilder(context, model == null ? null : model.startsWith("/") ? Uri.fromFile(new java.io.File(model)) : Uri.parse(model));
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context, uri);
    }
}
