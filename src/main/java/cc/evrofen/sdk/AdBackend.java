package cc.evrofen.sdk;

import androidx.annotation.Keep;

import i.q.b.o;

import org.json.JSONObject;

public final class AdBackend {
    @Keep
    public final AdResource adLoad(AdRequest request) {
        if (request != null) {
            throw null;
        } else {
            o.j("request");
            throw null;
        }
    }

    @Keep
    public final void backendInit(JSONObject config) {
        if (config != null) {
            throw null;
        } else {
            o.j("config");
            throw null;
        }
    }

    @Keep
    public final void backendLoad() {
        throw null;
    }
}
