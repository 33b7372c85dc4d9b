/*
 * Reads device facts as plain strings, from the first locale of the resources' configuration and
 * from build constants.
 */
package com.github.ss.utils;

import android.content.Context;

import java.util.Locale;

/** What the engine is told about the device: its language, country and settings profile. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    private static Locale locale(Context context) {
        // Only the first, highest-priority locale of the configured list is used.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    /** The device's model and Android version. */
    public static String getSettingProfile(Context context) {
        // Gives the model name, a slash, then the SDK level as a number.
        return android.os.Build.MODEL + "/" + android.os.Build.VERSION.SDK_INT;
    }
}
