/*
 * Stand-in for com.github.shadowsocks.stats.SessionReporter (the first generation's session
 * records, kept for upload to its server, which can't be had). It keeps each session's record in
 * memory as JSON: token, app version, system release, registration times, failure and end. An
 * ended session is unread until markReported; loadConfig gives its record.
 */
package com.github.shadowsocks.stats;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SessionReporter implements StatsTracker {
    private static final Map<Long, JSONObject> SESSIONS = new LinkedHashMap<>();
    private static long nextId = 1;

    private long id;
    private JSONObject record = new JSONObject();

    public SessionReporter(Context context) {
    }

    @Override
    public void init(String token, String appVersion, String systemRelease) {
        synchronized (SessionReporter.class) {
            id = nextId++;
            put("token", token);
            put("app", appVersion);
            put("system", systemRelease);
            SESSIONS.put(id, record);
        }
    }

    @Override
    public void registerStarted() {
        put("registerStarted", System.currentTimeMillis());
    }

    @Override
    public void registerFinished() {
        put("registerFinished", System.currentTimeMillis());
    }

    @Override
    public void reportFailure(String type, String message) {
        put("failure", type);
        put("message", message);
    }

    @Override
    public void stop() {
        put("stopped", System.currentTimeMillis());
    }

    @Override
    public long getSessionId() {
        return id;
    }

    public static synchronized long[] getUnreadIds() {
        return SESSIONS.entrySet().stream().filter(e -> e.getValue().has("stopped"))
                .mapToLong(Map.Entry::getKey).toArray();
    }

    public static synchronized String loadConfig(long id) {
        JSONObject record = SESSIONS.get(id);
        return record == null ? null : record.toString();
    }

    public static synchronized void markReported(long id) {
        SESSIONS.remove(id);
    }

    private void put(String key, Object value) {
        synchronized (SessionReporter.class) {
            try {
                record.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
