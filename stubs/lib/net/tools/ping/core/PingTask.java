/*
 * Stand-in for net.tools.ping.core.PingTask (a ping library no registry serves): runs a Ping on
 * whatever thread runs it.
 */
package net.tools.ping.core;

public class PingTask implements Runnable {
    private final Ping ping;

    public PingTask(Ping ping) {
        this.ping = ping;
    }

    @Override
    public void run() {
        ping.run();
    }
}
