package cc.lanrolix.client.utils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.data.ACache;

/**
 * Strings kept across runs in the ACache under the app's files directory (the cache UserInfo
 * clears).
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    public static void put(String key, String value) {
        ACache cache = ACache.get(App.instance.getFilesDir());
        if (cache != null) {
            cache.put(key, value);
        }
    }

    public static String get(String key) {
        ACache cache = ACache.get(App.instance.getFilesDir());
        return cache == null ? null : cache.getAsString(key);
    }
}
