package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in for Glide's RequestBuilder: into() decodes a local image (file, content or resource
 * Uri) and sets it on the ImageView on the main thread. A remote URL is not fetched here: the
 * view keeps the placeholder or what it shows.
 */
public class RequestBuilder {
    private final Context context;
    private final Uri uri;
    private int placeholder;
    private boolean centerCrop;

    RequestBuilder(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** Nothing is cached here, so every strategy is the same. */
    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    /** No transition is played here. */
    public RequestBuilder dontAnimate() {
        return this;
    }

    public RequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    public void into(final ImageView view) {
        if (placeholder != 0) view.setImageResource(placeholder);
        // Only the scale type is set here, while Glide crops the bitmap itself.
        if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String scheme = uri == null ? null : uri.getScheme();
        if (!"file".equals(scheme) && !"content".equals(scheme) && !"android.resource".equals(scheme)) return;
        // The image is decoded on the main thread and at full size, unlike Glide, which loads it
        // off that thread and downsamples it to the view.
        new Handler(Looper.getMainLooper()).post(() -> {
            try (InputStream in = "file".equals(scheme) ? new FileInputStream(uri.getPath())
                    : context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) view.setImageBitmap(bitmap);
            } catch (Exception | OutOfMemoryError ignored) {
                // as Glide's failed load without an error drawable: the view keeps its image
            }
        });
    }
}
