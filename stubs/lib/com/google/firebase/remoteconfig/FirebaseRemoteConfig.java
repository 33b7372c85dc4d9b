/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), outside code that
 * fetches from Google's servers under the maker's Firebase project. The "server" here is a static
 * map a run sets (setServerValue), or makes fail (setFetchFails). Fetch and activate answer from it
 * with real play-services Tasks; nothing reaches the network.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    // The server side, set by a run.
    private static final Map<String, String> serverValues = new HashMap<>();
    private static boolean fetchFails;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    /** Fetched and not yet activated; null when there is nothing new. */
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Of these settings, only the minimum fetch interval is read here, by fetchAndActivate.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Values used for keys the active config does not have. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Fetches (unless the last successful fetch is younger than the minimum fetch interval, when
     * the cached config is kept) and activates. The result is true when this call activated a newly
     * fetched config. A failing server fails the task and leaves the active config as it was.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        // The task returned is already complete, with its result or failure, whereas the library's
        // task finishes later, once its fetch over the network is done.
        long now = System.currentTimeMillis();
        boolean throttled = lastFetchMillis >= 0
                && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L;
        if (!throttled) {
            synchronized (FirebaseRemoteConfig.class) {
                if (fetchFails) {
                    return Tasks.forException(new FirebaseRemoteConfigException("Fetch failed: the server did not answer."));
                }
                fetched = new HashMap<>(serverValues);
            }
            lastFetchMillis = now;
        }
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    // The server side, for a run to set.

    /** Puts a value on the server; a null value removes the key. Seen from the next fetch on. */
    public static synchronized void setServerValue(String key, String value) {
        if (value == null) {
            serverValues.remove(key);
        } else {
            serverValues.put(key, value);
        }
    }

    /** true: every fetch from now on fails (FirebaseRemoteConfigException). */
    public static synchronized void setFetchFails(boolean fails) {
        fetchFails = fails;
    }

    /** Empties the server, lets fetches succeed, and drops the instance with its config. */
    public static synchronized void reset() {
        serverValues.clear();
        fetchFails = false;
        instance = null;
    }
}
