package cc.evrofen.sdk;

import androidx.annotation.Keep;

import i.m;
import i.q.a.l;
import i.q.b.o;

/**
 * monitorHandle comes from native create; 0 is treated as "no monitor".
 */
public final class Monitor {
    public final long engineHandle;
    public long monitorHandle;

    public final native long create(long engineHandle, Callback callback);

    public final native int subscrib(long engineHandle, long monitorHandle, int type);

    public final native void destory(long engineHandle, long monitorHandle);

    /**
     * Returns this so calls can be chained.
     */
    public final Monitor subscribe(Event.Type type) {
        if (type != null) {
            // With no native monitor, subscribing does nothing instead of passing a 0 handle to
            // native code.
            if (this.monitorHandle != 0L) {
                // The Event.Type ordinal is what crosses to native code, so reordering that enum
                // changes which event is subscribed. The int result is discarded.
                this.subscrib(this.engineHandle, this.monitorHandle, type.ordinal());
            }

            return this;
        } else {
            o.j("type");
            throw null;
        }
    }

    /**
     * listener is not null-checked here; a null listener fails only when an event arrives.
     */
    public Monitor(long engineHandle, l<? super Event, m> listener) {
        this.engineHandle = engineHandle;
        long handle = this.engineHandle;
        Callback callback = new Callback(listener);
        this.monitorHandle = this.create(handle, callback);
    }

    public static final class Callback {

        public l<? super Event, m> listener;

        @Keep
        public final void invoke(Event evt) {
            // Null events are rejected, so the listener never receives null.
            if (evt != null) {
                this.listener.invoke(evt);
            } else {
                o.j("evt");
                throw null;
            }
        }

        public Callback(l<? super Event, m> listener) {
            this.listener = listener;
        }
    }
}
