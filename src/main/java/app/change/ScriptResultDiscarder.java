/*
 * A shared no-op callback for evaluateJavascript that drops the script's result, null included.
 */
package app.change;

import android.webkit.ValueCallback;

public final class ScriptResultDiscarder implements ValueCallback<String> {
    public static final ScriptResultDiscarder INSTANCE = new ScriptResultDiscarder();

    @Override
    public void onReceiveValue(String str) {
    }
}
