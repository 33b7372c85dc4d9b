/*
 * Keeps one process-wide config whose State is where engine status is written and where listeners
 * are told. Writers set status, errorCode and errorMessage directly and then call publish; nothing
 * publishes on its own. The status fields start at 0 and errorMessage starts null until the first
 * write.
 */
package com.github.ss;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection's settings (mode, channel) and its current state as the engine last reported it:
 * status (2 connected, 3 connecting, 4 disconnected, 5 disconnecting, 99 error), the error, and
 * the bundle that keeps the params and profile of the last connect.
 */
public final class ConnectConfig {
    private static ConnectConfig GLOBAL = new ConnectConfig();

    /** The channel the engine is created for. */
    public String channelId = "official";
    /** 0: the device's traffic goes through the VPN, which needs the user's consent. */
    private int mode = 0;
    private final State state = new State();

    public static ConnectConfig globalConfig() {
        return GLOBAL;
    }

    public int mode() {
        return mode;
    }

    public State state() {
        return state;
    }

    public static final class State {
        public interface Listener {
            void onPublish(State state);
        }

        public int status;
        public int errorCode;
        public String errorMessage;
        private final Bundle bundle = new Bundle();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public Bundle bundle() {
            return bundle;
        }

        /**
         * Returns the same live Bundle as bundle(), not a copy, so a change made through either is
         * seen by both.
         */
        public Bundle toBundle() {
            return bundle;
        }

        /**
         * The same listener added twice gets onPublish twice per publish, and one removeListener
         * takes out only one entry.
         */
        public void addListener(Listener l) {
            listeners.add(l);
        }

        public void removeListener(Listener l) {
            listeners.remove(l);
        }

        /** Tells every listener the current status. */
        public void publish() {
            // Listeners run on the calling thread in the order they were added; the copy-on-write
            // list lets a listener remove itself inside onPublish.
            for (Listener l : listeners) l.onPublish(this);
        }
    }
}
