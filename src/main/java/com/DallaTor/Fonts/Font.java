/*
 * Lazily creates one shared Typeface. getInstance builds the Font on the first call and returns
 * the same object after that, and synchronized keeps two threads from loading it twice.
 */
package com.DallaTor.Fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app typeface, loaded once from the asset ITCAvantGardeStd-Bk.otf.
 */
public class Font {

    private static Font instance;
    private final Typeface typeface;

    private Font(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "ITCAvantGardeStd-Bk.otf");
    }

    public static synchronized Font getInstance(Context context) {
        if (instance == null) {
            // Only the application context's assets are used, and the context is not stored.
            instance = new Font(context.getApplicationContext());
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
