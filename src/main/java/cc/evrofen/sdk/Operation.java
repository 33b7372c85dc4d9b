/*
 * Wraps one native operation. The engine and operation handles go back on every native call. run
 * gives native code a Callback that carries this Operation and the listener, and the listener
 * reads the outcome through fetchError and fetchResponse. release destroys the native side once.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An engine request under way (login, code, mission, notice ...). Its result arrives once, on a
 * later engine tick, through the callback given to run; fetchError is null on success.
 */
public final class Operation {
    public final long engineHandle;
    /**
     * Not final, because release sets it to 0. A zero handle marks the operation as released, so a
     * second release does nothing.
     */
    public long handle;
    /**
     * When set, the native operation is freed right after its callback has run.
     */
    public final boolean releaseOnComplete;

    public Operation(long engineHandle, long handle, boolean releaseOnComplete) {
        this.engineHandle = engineHandle;
        this.handle = handle;
        this.releaseOnComplete = releaseOnComplete;
    }

    public final native void setTimeout(long engineHandle, long handle, int timeoutS);

    public final native void start(long engineHandle, long handle, Callback callback);

    public final native Error getError(long engineHandle, long handle);

    public final native Object getResponse(long engineHandle, long handle);

    public final native void destory(long engineHandle, long handle);

    /**
     * 0 waits without limit.
     */
    public final Operation withTimeout(int timeoutS) {
        // Returns this so it can chain before run, as in op.withTimeout(10).run(cb).
        setTimeout(this.engineHandle, this.handle, timeoutS);
        return this;
    }

    public final void run(Function1<? super Operation, Unit> callback) {
        start(this.engineHandle, this.handle, new Callback(this, callback));
    }

    public final Error fetchError() {
        return getError(this.engineHandle, this.handle);
    }

    public final Object fetchResponse() {
        return getResponse(this.engineHandle, this.handle);
    }

    /**
     * Cancels the operation if it is still running; its callback is not called afterwards.
     */
    public final void release() {
        if (this.handle != 0L) {
            destory(this.engineHandle, this.handle);
            this.handle = 0L;
        }
    }

    public static final class Callback {
        public final Operation operation;
        public final Function1<? super Operation, Unit> listener;

        public Callback(Operation operation, Function1<? super Operation, Unit> listener) {
            this.operation = operation;
            this.listener = listener;
        }

        /**
         * Kept under its name because native code calls it when the result arrives.
         */
        @Keep
        public final void invoke() {
            this.listener.invoke(this.operation);
            // The listener runs before release, so it can still read the error and the response
            // through the live handle.
            if (this.operation.releaseOnComplete) {
                this.operation.release();
            }
        }
    }
}
