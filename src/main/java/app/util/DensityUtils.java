package app.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the display density of the given context.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Rounded to the nearest pixel: 10dp at density 2.625 gives 26px. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Not rounded, so callers keep the fraction or truncate it themselves. */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
