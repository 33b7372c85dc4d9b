package cc.lanrolix.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's default SharedPreferences (the same file AppPreferences reads), as the older files
 * reach it: {@code get(ctx)}, {@code getInstance(ctx)} and {@code getPrefs(ctx)} all give it.
 */
public final class PrefsUtils {

    public final SharedPreferences prefs;

    private PrefsUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsUtils get(Context context) {
        return new PrefsUtils(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static PrefsUtils getInstance(Context context) {
        return get(context);
    }

    public static PrefsUtils getPrefs(Context context) {
        return get(context);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * A copy the caller may change (never null); the stored set itself must not be changed.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
