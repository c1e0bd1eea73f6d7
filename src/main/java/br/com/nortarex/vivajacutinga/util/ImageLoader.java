package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Static class to load images.
 *
 */
public class ImageLoader {

    /**
     * Loads the url into the image view.
     *
     * @param imageUrl    Image URL.
     * @param imageView   Image view.
     */
    public static void loadImage(String imageUrl, ImageView imageView) {
        // A null or empty URL, or a null view, is ignored and the view keeps its current image.
        // asBitmap decodes a still image, so an animated GIF shows one frame.
        // DiskCacheStrategy.ALL caches both the source and the resized result.
        if (!TextUtils.isEmpty(imageUrl) && imageView != null) {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Loads the url into the image view.
     *
     * @param imageUrl    Image URI.
     * @param imageView   Image view.
     */
    public static void loadImage(Uri imageUrl, ImageView imageView) {
        // Same rules as the String overload: a null URI or a null view is ignored.
        if (imageUrl != null && imageView != null) {
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Loads new user photo (Before AWS upload).
     *
     * @param context   {@link Context}.
     * @param imageView {@link ImageView}.
     * @param uri       URI.
     */
    public static void loadNewProfileImage(Context context, ImageView imageView, Uri uri) {
        // Uses the given context instead of the view's, with no null checks and Glide's default
        // caching.
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }
}
