/*
 * Stand-in for com.github.shadowsocks.proxy.Registrar (the first generation's registration
 * step before the session, not to be had): start, close and its listener.
 */
package com.github.shadowsocks.proxy;

public abstract class Registrar {
    public interface RegistrarListener {
        void onCompleted(Registrar completed);

        void onFailed(Registrar failed, String address);
    }

    public abstract void start();

    public abstract void close();
}
