package cc.evrofen.sdk;

import androidx.annotation.Keep;

import i.m;
import i.q.a.l;
import i.q.a.p;
import i.q.a.q;
import i.q.b.o;

import org.json.JSONObject;

public final class ExternalLogger {
    public final Sdk sdk;
    public final p<String, JSONObject, m> onLogEvent;
    public final l<String, m> onSetUserId;
    public final p<String, String, m> onSetUserProperty;
    public final p<String, Sdk.Method, Object> onPerfHttpBegin;
    public final q<Object, Error, Integer, m> onPerfHttpCommit;
    public final p<String, JSONObject, Object> onPerfTraceBegin;
    public final p<Object, JSONObject, m> onPerfTraceCommit;

    @Keep
    public final void logEvent(String name, JSONObject extra) {
        if (name != null) {
            this.onLogEvent.invoke(name, extra);
        } else {
            o.j("event");
            throw null;
        }
    }

    @Keep
    public final void setUserId(String userId) {
        // userId is not checked, so a null id reaches onSetUserId.
        this.onSetUserId.invoke(userId);
    }

    @Keep
    public final void setUserProperty(String name, String value) {
        if (name != null) {
            this.onSetUserProperty.invoke(name, value);
        } else {
            o.j("name");
            throw null;
        }
    }

    @Keep
    public final Object perfHttpBegin(String urlStr, int method) {
        if (urlStr != null) {
            // Whatever onPerfHttpBegin returns is handed back unchanged. Because perfHttpCommit
            // rejects a null ctx, a begin function that returns null cannot be committed here.
            return this.onPerfHttpBegin.invoke(urlStr, Sdk.Method.values()[method]);
        } else {
            o.j("url");
            throw null;
        }
    }

    @Keep
    public final void perfHttpCommit(Object ctx, Error err, int status) {
        if (ctx != null) {
            this.onPerfHttpCommit.invoke(ctx, err, status);
        } else {
            o.j("ctx");
            throw null;
        }
    }

    @Keep
    public final Object perfTraceBegin(String name, JSONObject extra) {
        if (name != null) {
            return this.onPerfTraceBegin.invoke(name, extra);
        } else {
            o.j("name");
            throw null;
        }
    }

    @Keep
    public final void perfTraceCommit(Object ctx, JSONObject extra) {
        if (ctx != null) {
            this.onPerfTraceCommit.invoke(ctx, extra);
        } else {
            o.j("ctx");
            throw null;
        }
    }

    public final native long createLogger(long engineHandle, String loggerName);

    /**
     * All function fields are assigned before createLogger, so they are in place when native code
     * is given this object. sdk must be non-null, since its engineHandle is read.
     */
    public ExternalLogger(Sdk sdk, String loggerName, p<? super String, ? super JSONObject, m> onLogEvent, l<? super String, m> onSetUserId, p<? super String, ? super String, m> onSetUserProperty, p<? super String, ? super Sdk.Method, ? extends Object> onPerfHttpBegin, q<Object, ? super Error, ? super Integer, m> onPerfHttpCommit, p<? super String, ? super JSONObject, ? extends Object> onPerfTraceBegin, p<Object, ? super JSONObject, m> onPerfTraceCommit) {
        this.sdk = sdk;
        this.onLogEvent = (p)onLogEvent;
        this.onSetUserId = (l)onSetUserId;
        this.onSetUserProperty = (p)onSetUserProperty;
        this.onPerfHttpBegin = (p)onPerfHttpBegin;
        this.onPerfHttpCommit = (q)onPerfHttpCommit;
        this.onPerfTraceBegin = (p)onPerfTraceBegin;
        this.onPerfTraceCommit = (p)onPerfTraceCommit;
        long engineHandle = this.sdk.engineHandle;
        this.createLogger(engineHandle, loggerName);
    }
}
