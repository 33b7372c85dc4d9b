/*
 * Stand-in for com.github.shadowsocks.stats.StatsTracker (the first generation's session
 * statistics, reported to its server, which can't be had): what ShadowsocksService records.
 */
package com.github.shadowsocks.stats;

public interface StatsTracker {
    void init(String token, String appVersion, String systemRelease);

    void registerStarted();

    void registerFinished();

    void reportFailure(String type, String message);

    void stop();

    long getSessionId();
}
