package com.telrirex.dashboard;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes given in dp to pixels for the screen of the given context.
 */
public class DimensionUtils {

    /**
     * The result keeps its fraction (1.5dp on a 2.0 density screen gives 3.0f): the dashboard
     * draws with float strokes, radii and text sizes. Callers that need whole pixels truncate it.
     */
    public static float getSizeInPixels(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
