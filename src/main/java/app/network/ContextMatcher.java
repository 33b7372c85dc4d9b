/*
 * Predicate that picks Sdk.ResultHandler entries whose context field equals the given context,
 * using null-safe equality. A non-ResultHandler argument throws ClassCastException.
 */
package app.network;

import android.content.Context;

import cc.evrofen.sdk.Sdk;

import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class ContextMatcher implements Predicate {
    public final Context context;

    @Override // java.util.function.Predicate
    public boolean test(Object obj) {
        Sdk.ResultHandler it = (Sdk.ResultHandler) obj;
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Intrinsics.areEqual(it.context, this.context);
    }

    public ContextMatcher(Context context) {
        this.context = context;
    }
}
