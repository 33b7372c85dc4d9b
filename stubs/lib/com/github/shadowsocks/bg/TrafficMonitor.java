/*
 * Stand-in for com.github.shadowsocks.bg.TrafficMonitor (the traffic counters the local
 * process's stat socket fed): the counters, zeroed by reset(), which also marks them ready.
 * Nothing feeds them here, so they stay zero.
 */
package com.github.shadowsocks.bg;

public final class TrafficMonitor {
    public static final TrafficMonitor instance = new TrafficMonitor();

    public long txRate, rxRate, txTotal, rxTotal, txPackets, rxPackets;
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void reset() {
        txRate = rxRate = txTotal = rxTotal = txPackets = rxPackets = 0;
        ready = true;
    }
}
