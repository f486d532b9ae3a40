/*
 * Multiplies a dp count by the display density through the shared instance, so 10 dp at density
 * 2.0 gives 20.0 px.
 */
package ma.mbo.oldneedforspeed.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to the display's pixels.
 */
public final class DensityUtils {
    public static final DensityUtils instance = new DensityUtils();

    private DensityUtils() {
    }

    public final float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
