/*
 * Stand-in for com.google.firebase.perf.metrics.Trace (Firebase Performance Monitoring, outside
 * code): a named timing with attributes, kept in memory for a test to read.
 */
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startNanos = -1;
    private long stopNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A second start is ignored, as in the library. */
    public synchronized void start() {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
    }

    /** A stop before start, or a second stop, is ignored, as in the library. */
    public synchronized void stop() {
        if (startNanos >= 0 && stopNanos < 0) {
            stopNanos = System.nanoTime();
        }
    }

    /**
     * Every attribute is kept unchecked, whereas the library holds at most five custom attributes
     * and checks name and value lengths.
     */
    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public synchronized boolean isStarted() {
        return startNanos >= 0;
    }

    public synchronized boolean isStopped() {
        return stopNanos >= 0;
    }

    @Override
    public synchronized String toString() {
        return "Trace(" + name + ", " + attributes + ", started=" + isStarted() + ", stopped=" + isStopped() + ")";
    }
}
