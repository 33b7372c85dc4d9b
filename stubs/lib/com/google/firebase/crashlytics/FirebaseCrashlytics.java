/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), outside code that
 * sends to Google's servers under the maker's Firebase project. This one keeps the logs and custom
 * keys it is given in memory, for a test to read, and reaches no network.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Logs and keys grow without bound here, whereas the library keeps only the most recent log
     * text and a limited number of custom keys.
     */
    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    // What a test reads.

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized Map<String, String> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }

    /** Forgets everything recorded: the next getInstance starts empty. */
    public static synchronized void reset() {
        instance = null;
    }
}
