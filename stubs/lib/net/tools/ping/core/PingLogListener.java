/*
 * Stand-in for net.tools.ping.core.PingLogListener (a ping library no registry serves): told each
 * line of a ping's progress.
 */
package net.tools.ping.core;

public interface PingLogListener {
    void onLog(String message);
}
