/*
 * Wraps a native test case by its engine and test-case handles and reports success to native code,
 * passing the result object as JSON text.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

@Keep
public final class TestCase {
    public final long _engine;
    public final long _test_case;

    private final native void success(long engine, long testCase, String result);

    public final long get_engine() {
        return this._engine;
    }

    public final long get_test_case() {
        return this._test_case;
    }

    public final void success(@Nullable JSONObject result) {
        // A null result is forwarded as null rather than as "{}".
        success(this._engine, this._test_case, result != null ? result.toString() : null);
    }

    public TestCase(long engine, long testCase) {
        this._engine = engine;
        this._test_case = testCase;
    }
}
