package cc.evrofen.sdk;

import androidx.annotation.Keep;

import i.m;
import i.q.a.p;
import i.q.b.o;

public final class Engine {

    public EngineClient client;
    public final long clientHandle;
    public final long shareHandle;

    public final native long subscribe(long clientHandle, long shareHandle, String topic, boolean flag, int firstValue, int secondValue, SubCallback callback);

    public final native long getClient(long clientHandle, long shareHandle);

    public final native long getShare(long clientHandle, long shareHandle);

    public final native int executeCmd(long clientHandle, long shareHandle, String cmd, String params, CmdCallback callback);

    /**
     * The client pointer must be fetched with both handles before EngineClient is built from it.
     */
    public Engine(long clientHandle, long shareHandle) {
        this.clientHandle = clientHandle;
        this.shareHandle = shareHandle;
        long clientPtr = this.getClient(this.clientHandle, this.shareHandle);
        this.client = new EngineClient(this.clientHandle, clientPtr);
        this.getShare(this.clientHandle, this.shareHandle);
    }

    public static final class CmdCallback {
        public final p<Error, Object, m> listener;

        @Keep
        public final void invoke(Error err, Object obj) {
            this.listener.invoke(err, obj);
        }

        /**
         * handle is accepted but not stored.
         */
        public CmdCallback(long handle, p<? super Error, Object, m> listener) {
            this.listener = (p<Error, Object, m>) listener;
        }
    }

    public static final class SubCallback {
        public p<? super String, Object, m> listener;

        /**
         * A null topic is rejected, so the listener always receives a non-null topic.
         */
        @Keep
        public final void invoke(String topic, Object data) {
            if (topic != null) {
                this.listener.invoke(topic, data);
            } else {
                o.j("topic");
                throw null;
            }
        }

        public SubCallback(p<? super String, Object, m> listener) {
            this.listener = listener;
        }
    }

    /**
     * The order of these constants fixes their ordinal values.
     */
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
