/*
 * Feeds the shared ConnectConfig state from two sources. One is the "state.client" notices it
 * subscribes to when ServiceContext creates the engine connection; the other is the replies to the
 * "query-state" command that sync sends. Both go through apply, which accepts a bare state object
 * or one wrapped under "client". apply publishes only when the status or error code differs from
 * what is stored. A reply to sync also goes to the callback that was set when sync was called.
 */
package com.github.ss;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the connection's state in step with the engine: the engine's "state.client" notices and
 * the answers to "query-state" set the status and error, and a change is published.
 */
public final class StateService {
    public interface StateCallback {
        void onState(String state);
    }

    private final ServiceContext context;
    /** Told the engine's whole state after each sync. */
    public StateCallback callback;

    StateService(ServiceContext context) {
        this.context = context;
    }

    void start(EngineConnection connection) {
        connection.subscribeMonitor("state.client", 0, 0, (path, data) -> apply(data));
    }

    /** Asks the engine for its state. */
    public void sync() {
        // The callback is captured when the command is sent, so changing the field afterwards does
        // not redirect this reply.
        context.rpc.request("query-state", null, new QueryTask(this, callback));
    }

    void apply(String data) {
        if (data == null) return;
        try {
            JSONObject o = new JSONObject(data);
            JSONObject client = o.optJSONObject("client");
            // For example, {"client":{"status":2}} and {"status":2} both read as status 2.
            if (client == null) client = o;
            // A payload without "status" changes nothing, which also covers JSON that is not a
            // state at all.
            if (!client.has("status")) return;
            ConnectConfig.State state = context.config().state();
            int status = client.getInt("status");
            // A missing error-code reads as 0, and a missing message reads as null.
            int code = client.optInt("error-code", 0);
            String message = client.optString("error-message", null);
            // Only status and code decide whether anything changed: a new message with the same
            // pair is not stored, and nothing is published.
            if (status == state.status && code == state.errorCode) return;
            state.status = status;
            state.errorCode = code;
            state.errorMessage = message;
            state.publish();
        } catch (JSONException ignored) {
            // not a state: nothing changes
        }
    }

    /** The answer to a "query-state": applied to the state, then handed to the callback. */
    public static final class QueryTask implements EngineConnection.CmdCallback {
        private final StateService service;
        private final StateCallback callback;

        public QueryTask(StateService service, StateCallback callback) {
            this.service = service;
            this.callback = callback;
        }

        @Override
        public void onResult(String data) {
            service.apply(data);
            // The raw reply is passed on even when apply ignored it, for example unparsable text
            // or a null reply.
            if (callback != null) callback.onState(data);
        }
    }
}
