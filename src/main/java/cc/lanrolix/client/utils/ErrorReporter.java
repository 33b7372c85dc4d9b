package cc.lanrolix.client.utils;

import cc.lanrolix.client.utils.Analytics;

/** Reports a failed background job (the start-up config load) to the app's analytics. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report() {
        Analytics.logEvent("config_load_error", "");
    }
}
