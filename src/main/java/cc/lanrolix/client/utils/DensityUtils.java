package cc.lanrolix.client.utils;

import android.content.Context;

/**
 * dp to pixels on the context's display.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
