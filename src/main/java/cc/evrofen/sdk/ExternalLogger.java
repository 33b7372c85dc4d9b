/*
 * Connects native logging and performance tracing to Kotlin callbacks supplied at construction.
 * The constructor stores the seven callbacks and then registers a logger under loggerName with
 * native code, using the Sdk's engineHandle. Each @Keep method checks its required argument and
 * forwards to one callback. The begin methods return whatever context object their callback
 * produces, and the matching commit methods require that object back as ctx. A begin callback that
 * returns null therefore makes its commit fail the null check.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ExternalLogger {
    public final Sdk sdk;
    public final Function2<String, JSONObject, Unit> onLogEvent;
    public final Function1<String, Unit> onSetUserId;
    public final Function2<String, String, Unit> onSetUserProperty;
    public final Function2<String, Sdk.Method, Object> onPerfHttpBegin;
    public final Function3<Object, Error, Integer, Unit> onPerfHttpCommit;
    public final Function2<String, JSONObject, Object> onPerfTraceBegin;
    public final Function2<Object, JSONObject, Unit> onPerfTraceCommit;

    @Keep
    public final void logEvent(String name, JSONObject extra) {
        // A null name is reported under the parameter name event; extra may be null.
        if (name != null) {
            this.onLogEvent.invoke(name, extra);
        } else {
            Intrinsics.checkNotNullParameter(null, "event");
            throw null;
        }
    }

    @Keep
    public final void setUserId(String userId) {
        // There is no null check here, so a null userId reaches the callback.
        this.onSetUserId.invoke(userId);
    }

    @Keep
    public final void setUserProperty(String name, String value) {
        if (name != null) {
            this.onSetUserProperty.invoke(name, value);
        } else {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
    }

    @Keep
    public final Object perfHttpBegin(String urlStr, int method) {
        if (urlStr != null) {
            // method is used as an index into Sdk.Method.values(), so a negative or too-large
            // value throws ArrayIndexOutOfBoundsException before the callback runs. A null urlStr
            // is reported under the name url.
            return this.onPerfHttpBegin.invoke(urlStr, Sdk.Method.values()[method]);
        } else {
            Intrinsics.checkNotNullParameter(null, "url");
            throw null;
        }
    }

    @Keep
    public final void perfHttpCommit(Object ctx, Error err, int status) {
        if (ctx != null) {
            // status is boxed to Integer for the Function3; err may be null.
            this.onPerfHttpCommit.invoke(ctx, err, status);
        } else {
            Intrinsics.checkNotNullParameter(null, "ctx");
            throw null;
        }
    }

    @Keep
    public final Object perfTraceBegin(String name, JSONObject extra) {
        if (name != null) {
            return this.onPerfTraceBegin.invoke(name, extra);
        } else {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
    }

    @Keep
    public final void perfTraceCommit(Object ctx, JSONObject extra) {
        if (ctx != null) {
            this.onPerfTraceCommit.invoke(ctx, extra);
        } else {
            Intrinsics.checkNotNullParameter(null, "ctx");
            throw null;
        }
    }

    public final native long createLogger(long engineHandle, String loggerName);

    public ExternalLogger(Sdk sdk, String loggerName, Function2<? super String, ? super JSONObject, Unit> onLogEvent, Function1<? super String, Unit> onSetUserId, Function2<? super String, ? super String, Unit> onSetUserProperty, Function2<? super String, ? super Sdk.Method, ? extends Object> onPerfHttpBegin, Function3<Object, ? super Error, ? super Integer, Unit> onPerfHttpCommit, Function2<? super String, ? super JSONObject, ? extends Object> onPerfTraceBegin, Function2<Object, ? super JSONObject, Unit> onPerfTraceCommit) {
        this.sdk = sdk;
        this.onLogEvent = (Function2)onLogEvent;
        this.onSetUserId = (Function1)onSetUserId;
        this.onSetUserProperty = (Function2)onSetUserProperty;
        this.onPerfHttpBegin = (Function2)onPerfHttpBegin;
        this.onPerfHttpCommit = (Function3)onPerfHttpCommit;
        this.onPerfTraceBegin = (Function2)onPerfTraceBegin;
        this.onPerfTraceCommit = (Function2)onPerfTraceCommit;
        // This call runs after every callback field is assigned. It needs sdk to be non-null
        // because it reads sdk.engineHandle.
        this.createLogger(this.sdk.engineHandle, loggerName);
    }
}
