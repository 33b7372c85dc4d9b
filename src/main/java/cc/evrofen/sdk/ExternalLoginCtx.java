package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

import i.q.b.o;

@Keep
public final class ExternalLoginCtx {
    public final Activity activity;

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * A null activity is rejected at construction, so getActivity never returns null.
     */
    public ExternalLoginCtx(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        } else {
            o.j("activity");
            throw null;
        }
    }
}
