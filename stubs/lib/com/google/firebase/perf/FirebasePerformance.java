/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), outside code
 * that sends to Google's servers under the maker's Firebase project. This one keeps every trace and
 * HTTP metric it hands out in memory, for a test to read, and reaches no network.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static FirebasePerformance instance;

    private final List<Trace> traces = new ArrayList<>();
    private final List<HttpMetric> httpMetrics = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    /**
     * The flag is only stored and nothing here reads it, whereas the library stops sending traces
     * and metrics while it is off.
     */
    public synchronized void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    public synchronized boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized Trace newTrace(String traceName) {
        Trace trace = new Trace(traceName);
        traces.add(trace);
        return trace;
    }

    public synchronized HttpMetric newHttpMetric(String url, String httpMethod) {
        HttpMetric metric = new HttpMetric(url, httpMethod);
        httpMetrics.add(metric);
        return metric;
    }

    // What a test reads: everything handed out, in order.

    public synchronized List<Trace> getTraces() {
        return new ArrayList<>(traces);
    }

    public synchronized List<HttpMetric> getHttpMetrics() {
        return new ArrayList<>(httpMetrics);
    }

    /** Forgets everything recorded: the next getInstance starts empty. */
    public static synchronized void reset() {
        instance = null;
    }
}
