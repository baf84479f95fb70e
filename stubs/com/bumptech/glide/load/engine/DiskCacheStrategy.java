package com.bumptech.glide.load.engine;

/** Stand-in for Glide's DiskCacheStrategy: the cache choice of a request (nothing is cached here). */
public enum DiskCacheStrategy {
    /**
     * Glide's other strategies, such as NONE and AUTOMATIC, are missing here.
     */
    ALL
}
