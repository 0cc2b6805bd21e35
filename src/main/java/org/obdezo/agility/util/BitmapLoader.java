/*
 * Gives NetworkImageViews one shared volley ImageLoader, built on first use with its own request
 * queue and a memory cache keyed by URL. getInstance returns the single BitmapLoader. Each
 * setImageFromNetwork call hands a URL and that loader to the view, which fetches, caches and
 * shows the image.
 */
package org.obdezo.agility.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * Loads images into NetworkImageViews through volley's ImageLoader, keeping the latest ones in a
 * small memory cache. Its queue is made from the first view's application context.
 */
public final class BitmapLoader {

    /**
     * A limit in bytes, because sizeOf counts each Bitmap's byte count: a 1000x1000 ARGB_8888
     * bitmap takes 4,000,000 of the 4,194,304 bytes.
     */
    private static final int CACHE_BYTES = 4 * 1024 * 1024;

    private static BitmapLoader loader;

    /**
     * null until the first setImageFromNetwork call builds it.
     */
    private ImageLoader imageLoader;

    private BitmapLoader() {
    }

    public static synchronized BitmapLoader getInstance() {
        if (loader == null) {
            loader = new BitmapLoader();
        }
        return loader;
    }

    public void setImageFromNetwork(NetworkImageView view, String url) {
        view.setImageUrl(url, getImageLoader(view));
    }

    public void setImageFromNetwork(NetworkImageView view, String url, int defaultRes, int errorRes) {
        // The default image shows while loading, and the error image shows if the load fails.
        view.setDefaultImageResId(defaultRes);
        view.setErrorImageResId(errorRes);
        view.setImageUrl(url, getImageLoader(view));
    }

    private ImageLoader getImageLoader(NetworkImageView view) {
        if (imageLoader == null) {
            // Once the summed byte counts pass CACHE_BYTES, the least recently used bitmaps are
            // evicted.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            // The queue takes the first view's application context, and every later view shares
            // it.
            imageLoader = new ImageLoader(Volley.newRequestQueue(view.getContext().getApplicationContext()),
                    new ImageLoader.ImageCache() {
                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }
        return imageLoader;
    }
}
