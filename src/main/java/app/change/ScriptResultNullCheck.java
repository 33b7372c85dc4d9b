/*
 * A shared script-result callback that does nothing with the value but throws NullPointerException
 * through the Kotlin check when the result is null.
 */
package app.change;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ScriptResultNullCheck implements ValueCallback<String> {
    public static final ScriptResultNullCheck INSTANCE = new ScriptResultNullCheck();

    @Override
    public void onReceiveValue(String str) {
        if (str == null) {
            Intrinsics.checkNotNullParameter(null, "value");
            throw null;
        }
    }
}
