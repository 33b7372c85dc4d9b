package cc.lanrolix.client.utils;

import android.app.Activity;
import android.os.SystemClock;

import app.ui.toast.KeyboardHelper;

import java.text.DecimalFormat;

/**
 * Number formats of the exchange screens, the keyboard, and a guard against double taps.
 */
public final class ActivityUtils {

    /**
     * Prices and balances: up to four decimals (as many as they are typed with, sfox_decimal_length),
     * no trailing zeros, so a float prints as it was entered.
     */
    public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.####");
    /** Amounts of money: two decimals. */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public static final DecimalFormat formatter = NUMBER_FORMAT;

    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    private ActivityUtils() {
    }

    public static String formatNumber(double value) {
        return NUMBER_FORMAT.format(value);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            KeyboardHelper.INSTANCE.hideKeyboard(activity);
        }
    }

    /** True when the previous tap was less than half a second ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
