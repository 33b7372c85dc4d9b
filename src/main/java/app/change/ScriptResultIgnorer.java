/*
 * A shared no-op ValueCallback that accepts and discards any JavaScript result, null included.
 */
package app.change;

import android.webkit.ValueCallback;

public final class ScriptResultIgnorer implements ValueCallback<String> {
    public static final ScriptResultIgnorer INSTANCE = new ScriptResultIgnorer();

    @Override
    public void onReceiveValue(String str) {
    }
}
