/*
 * Declares the operations the service exposes to its clients. ServiceStub is the base class that a
 * service's implementation extends. Because the stub is itself a Binder, its asBinder returns the
 * stub object itself.
 */
package com.github.shadowsocks;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * ShadowsocksService's binder (onBind for any action but android.net.VpnService): register and
 * unregister a ServiceCallback, apply a Profile, read the extras and traffic stats, stop.
 */
public interface ServiceInterface extends android.os.IInterface {
    void register(ServiceCallback callback);

    void unregister(ServiceCallback callback);

    void applyProfile(Profile profile);

    Bundle getExtras();

    long[] getStats();

    void stop();

    /** The service's side: the binder itself. */
    abstract class ServiceStub extends Binder implements ServiceInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
