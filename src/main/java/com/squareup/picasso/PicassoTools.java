package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach the package-private memory cache of a Picasso instance.
 */
public final class PicassoTools {

    private PicassoTools() {
    }

    /**
     * Drops every bitmap from the instance's memory cache, so later loads fetch the images again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
