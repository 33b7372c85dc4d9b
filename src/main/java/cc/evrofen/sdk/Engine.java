/*
 * Builds a client wrapper from a pair of native handles and exposes native command execution and
 * topic subscription. The constructor asks native code for the client pointer, wraps it together
 * with clientHandle in an EngineClient, and then calls getShare. CmdCallback and SubCallback carry
 * Kotlin listeners into native code. Their @Keep invoke methods forward each command result or
 * published topic to those listeners.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class Engine {

    public EngineClient client;
    public final long clientHandle;
    public final long shareHandle;

    /**
     * Every native method here takes clientHandle and shareHandle as its first two arguments,
     * matching the fields the constructor sets.
     */
    public final native long subscribe(long clientHandle, long shareHandle, String topic, boolean immediate, int interval, int keep, SubCallback callback);

    public final native long getClient(long clientHandle, long shareHandle);

    public final native long getShare(long clientHandle, long shareHandle);

    public final native int executeCmd(long clientHandle, long shareHandle, String cmd, String params, CmdCallback callback);

    public Engine(long clientHandle, long shareHandle) {
        this.clientHandle = clientHandle;
        this.shareHandle = shareHandle;
        // getClient must run after both handle fields are assigned, because it is passed them. Its
        // result becomes the second argument of EngineClient.
        long clientPtr = this.getClient(this.clientHandle, this.shareHandle);
        this.client = new EngineClient(this.clientHandle, clientPtr);
        this.getShare(this.clientHandle, this.shareHandle);
    }

    public static final class CmdCallback {
        public final Function2<Error, Object, Unit> listener;

        @Keep
        public final void invoke(Error err, Object result) {
            this.listener.invoke(err, result);
        }

        public CmdCallback(long handle, Function2<? super Error, Object, Unit> listener) {
            // The unchecked cast only narrows the declared listener type; invoke passes an Error
            // in that position.
            this.listener = (Function2<Error, Object, Unit>) listener;
        }
    }

    public static final class SubCallback {
        public Function2<? super String, Object, Unit> listener;

        @Keep
        public final void invoke(String topic, Object data) {
            // A null topic is rejected through Kotlin's parameter check; data may be null.
            if (topic != null) {
                this.listener.invoke(topic, data);
            } else {
                Intrinsics.checkNotNullParameter(null, "topic");
                throw null;
            }
        }

        public SubCallback(Function2<? super String, Object, Unit> listener) {
            this.listener = listener;
        }
    }

    public enum State {
        Unknown,
        Syncing,
        Stoping,
        Stoped,
        Starting,
        Connecting,
        Established,
        WaitingRestart;

        State() {
        }
    }
}
