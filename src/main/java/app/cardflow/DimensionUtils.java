/*
 * Converts dp to pixels with the system display density.
 */
package app.cardflow;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen's density.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static float dpToPx(int dp) {
        // Density comes from the system Resources and the result is not rounded. Example: 8 dp at
        // density 2.0 gives 16.0.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
