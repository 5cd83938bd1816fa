/*
 * Loads two font files from the app's assets on first request and keeps each Typeface in a static
 * field, so later calls return the same object.
 */
package com.soldenix.connect;

import android.content.Context;
import android.graphics.Typeface;

class FontClass {

    private static Typeface arialTypeface;
    private static Typeface titilliumTypeface;

    public static Typeface Arial(Context context) {
        if (arialTypeface == null) {
            // Assets come from the application context, so the cached Typeface does not depend on
            // the context passed by the caller.
            arialTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    "fonts/arial.ttf");
        }
        return arialTypeface;
    }

    public static Typeface Titillium(Context context) {
        if (titilliumTypeface == null) {
            titilliumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    "fonts/titillium_semibold.ttf");
        }
        return titilliumTypeface;
    }
}
