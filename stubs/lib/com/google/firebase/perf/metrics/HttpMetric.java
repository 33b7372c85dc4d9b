/*
 * Stand-in for com.google.firebase.perf.metrics.HttpMetric (Firebase Performance Monitoring,
 * outside code): one HTTP request's timing, response code and payload size, kept in memory for a
 * test to read.
 */
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private Integer httpResponseCode;
    private Long requestPayloadSize;
    private long startNanos = -1;
    private long stopNanos = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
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

    public synchronized void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }

    public synchronized void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    /**
     * Every attribute is kept unchecked, whereas the library holds at most five custom attributes
     * and checks the length of their names and values.
     */
    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    /** null until set. */
    public synchronized Integer getHttpResponseCode() {
        return httpResponseCode;
    }

    /** null until set. */
    public synchronized Long getRequestPayloadSize() {
        return requestPayloadSize;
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
        return "HttpMetric(" + httpMethod + " " + url + ", code=" + httpResponseCode
                + ", requestPayloadSize=" + requestPayloadSize + ", started=" + isStarted() + ", stopped=" + isStopped() + ")";
    }
}
