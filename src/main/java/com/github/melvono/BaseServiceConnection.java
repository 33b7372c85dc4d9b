/*
 * Wraps one bindService binding. bind() asks the system to bind the intent's service, creating it
 * if needed, and the system then calls onServiceConnected. That method links to the binder's death
 * before it passes the binder to the subclass hook. Three hooks, left empty for subclasses, report
 * a connection, a disconnect reported by the system (onServiceStopped) and the death of the remote
 * process (onBinderDied). The bound flag and the held binder are the shared state, and unbind()
 * clears both at any time.
 */
package com.github.melvono;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * A binding to a service: bind and unbind, the service's binder when it connects, and word when
 * the service stops or its process dies.
 */
public abstract class BaseServiceConnection implements ServiceConnection, IBinder.DeathRecipient {
    public final Context context;
    private final Intent intent;
    private IBinder binder;
    private boolean bound;

    protected BaseServiceConnection(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void bind() {
        // When bindService returns false, bound stays false, so a later bind() tries again and
        // unbind() skips unbindService.
        if (!bound) bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // Unlinking first means a death after unbind no longer reaches onBinderDied.
        if (binder != null) binder.unlinkToDeath(this, 0);
        binder = null;
        if (bound) context.unbindService(this);
        bound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
        // A null binder gets no death link but is still passed to the hook.
        if (service != null) {
            try {
                service.linkToDeath(this, 0);
            } catch (RemoteException e) {
                binder = null;
                onBinderDied();
                return;
            }
        }
        onServiceConnected(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        binder = null;
        onServiceStopped();
    }

    @Override
    public final void binderDied() {
        binder = null;
        onBinderDied();
    }

    public void onServiceConnected(IBinder service) {
    }

    public void onServiceStopped() {
    }

    public void onBinderDied() {
    }
}
