package app.change;

import android.webkit.ValueCallback;

import i.q.b.o;

/**
 * Does nothing with the result except throw when it is null.
 */
public final class ScriptResultNullCheck<T> implements ValueCallback<String> {
    public static final ScriptResultNullCheck INSTANCE = new ScriptResultNullCheck();

    @Override
    public void onReceiveValue(String str) {
        if (str == null) {
            o.j("value");
            throw null;
        }
    }
}
