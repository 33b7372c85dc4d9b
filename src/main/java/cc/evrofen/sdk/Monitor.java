/*
 * Creates a native monitor that delivers events to a Kotlin listener, then registers interest in
 * event types. The constructor wraps the listener in a Callback, passes it to native create and
 * keeps the returned handle. subscribe sends each type's ordinal to native code while that handle
 * is non-zero.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class Monitor {
    public final long engineHandle;
    public long monitorHandle;

    public final native long create(long engineHandle, Callback callback);

    public final native int subscrib(long engineHandle, long monitorHandle, int type);

    public final native void destory(long engineHandle, long monitorHandle);

    public final Monitor subscribe(Event.Type type) {
        if (type != null) {
            // A zero handle skips the native call but still returns this, so chained subscribe
            // calls become no-ops instead of failing.
            if (this.monitorHandle != 0L) {
                this.subscrib(this.engineHandle, this.monitorHandle, type.ordinal());
            }

            return this;
        } else {
            Intrinsics.checkNotNullParameter(null, "type");
            throw null;
        }
    }

    public Monitor(long engineHandle, Function1<? super Event, Unit> listener) {
        this.engineHandle = engineHandle;
        this.monitorHandle = this.create(this.engineHandle, new Callback(listener));
    }

    public static final class Callback {

        public Function1<? super Event, Unit> listener;

        @Keep
        public final void invoke(Event evt) {
            // A null event is rejected through Kotlin's parameter check; the listener itself is
            // not checked.
            if (evt != null) {
                this.listener.invoke(evt);
            } else {
                Intrinsics.checkNotNullParameter(null, "evt");
                throw null;
            }
        }

        public Callback(Function1<? super Event, Unit> listener) {
            this.listener = listener;
        }
    }
}
