/*
 * Hands every client that binds the same Binder, made once per service instance. It returns
 * START_STICKY, so the system recreates the service after killing its process while it is started;
 * binding needs no further setup.
 */
package com.github.melvono;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A keep-alive service: a client and a server side (KnightForClientService,
 * KnightForServerService) that are bound to keep each other's process running. It gives a plain
 * binder to whoever binds it and stays started until stopped.
 */
public abstract class KnightBaseService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
