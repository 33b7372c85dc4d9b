/*
 * Holds static device and app facts and turns them into the common JSON request parameters. init
 * must run before getBaseParams, since deviceId, language and timeZone stay null until then. The
 * values are read once, so a later change of locale or time zone shows only after init runs again.
 */
package cc.lanrolix.client.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import cc.lanrolix.client.BuildConfig;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells its servers about itself and the device: set by init (App.onCreate) from the
 * device's settings, locale and time zone.
 */
public final class AppConfig {

    public static final String platform = "android";
    /** The store channel, as the Sdk is configured in App. */
    public static final String channel = "googleplay";
    /**
     * The same string as channel, sent under the channelName key.
     */
    public static final String channelName = channel;

    public static String deviceId;
    public static String language;
    public static String timeZone;

    private AppConfig() {
    }

    /**
     * The lint suppression covers reading ANDROID_ID, which on Android 8 and later is scoped to
     * the app's signing key and the user.
     */
    @SuppressLint("HardwareIds")
    public static void init(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getLanguage gives the bare language code of the default locale, such as "en" for en_US,
        // without the country.
        language = Locale.getDefault().getLanguage();
        // A zone ID such as "Europe/Paris", not an offset.
        timeZone = TimeZone.getDefault().getID();
    }

    /**
     * A new object on each call, for the caller to add its own fields to.
     */
    public static JSONObject getBaseParams() {
        JSONObject params = new JSONObject();
        try {
            // Before init these values are null, and org.json's put with a null value removes the
            // key, so the request then simply lacks deviceId, language and timeZone.
            params.put("deviceId", deviceId);
            // The Java package of the BuildConfig class, not the installed package name that
            // AppInfo reads from the context.
            params.put("pkgName", BuildConfig.class.getPackage().getName());
            params.put("appVersion", BuildConfig.VERSION_NAME);
            params.put("channelName", channelName);
            params.put("platForm", platform);
            params.put("language", language);
            params.put("timeZone", timeZone);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can occur here,
            // so a JSONException is rethrown as an unchecked error.
            throw new IllegalStateException(e);
        }
        return params;
    }

    public static JSONObject commonParams() {
        return getBaseParams();
    }
}
