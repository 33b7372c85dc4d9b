/*
 * Carries a non-null Activity and is marked @Keep so code shrinking leaves it intact. A null
 * activity is rejected through Kotlin's parameter check at construction.
 */
package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class ExternalLoginCtx {
    public final Activity activity;

    public final Activity getActivity() {
        return this.activity;
    }

    public ExternalLoginCtx(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        } else {
            Intrinsics.checkNotNullParameter(null, "activity");
            throw null;
        }
    }
}
