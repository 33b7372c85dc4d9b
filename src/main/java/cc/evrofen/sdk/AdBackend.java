/*
 * Declares three entry points marked @Keep so code shrinking does not rename or strip them. They
 * cover ad resource loading for an AdRequest, backend initialisation from a JSON config, and a
 * backend load that takes no arguments. A null request or config is rejected through Kotlin's
 * parameter check.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AdBackend {
    @Keep
    public final AdResource adLoad(AdRequest request) {
        if (request != null) {
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(null, "request");
            throw null;
        }
    }

    @Keep
    public final void backendInit(JSONObject config) {
        if (config != null) {
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(null, "config");
            throw null;
        }
    }

    @Keep
    public final void backendLoad() {
        throw null;
    }
}
