package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets, each created once per path.
 */
public class FontCache {

    private static final Map<String, Typeface> sFontCache = new HashMap<>();

    /**
     * A font that cannot be loaded gives null, which leaves the default font in place.
     */
    public static synchronized Typeface getTypeface(String assetPath, Context context) {
        Typeface typeface = sFontCache.get(assetPath);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sFontCache.put(assetPath, typeface);
            } catch (Exception e) {
                LogHandler.e("FontCache", "getTypeface " + assetPath, e);
            }
        }

        return typeface;
    }
}
