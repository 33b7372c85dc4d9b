package cc.lanrolix.client.utils;

import android.os.Bundle;
import android.text.TextUtils;

import cc.lanrolix.client.App;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Events to Firebase Analytics. A non-empty label goes with the event as its "label" parameter.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String event, String label) {
        Bundle params = null;
        if (!TextUtils.isEmpty(label)) {
            params = new Bundle();
            params.putString("label", label);
        }
        FirebaseAnalytics.getInstance(App.instance).logEvent(event, params);
    }

    public static void track(String event, String label) {
        logEvent(event, label);
    }

    public static void trackEvent(String event) {
        logEvent(event, null);
    }
}
