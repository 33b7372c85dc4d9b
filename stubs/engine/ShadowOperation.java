/*
 * Outside code: binds the natives of cc.evrofen.sdk.Operation to the stand-in for the native
 * library libsfox_sdk_android: an operation's work starts on a tick after start, its callback
 * runs once on a later tick; destory cancels and frees it (no callback afterwards).
 */
package stubs.engine;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Operation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.Operation", isInAndroidSdk = false)
public class ShadowOperation {
    private static SfoxEngine.Op op(long eng, long h) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.ops.get(h);
    }

    @Implementation
    public void setTimeout(long eng, long h, int timeoutS) {
        SfoxEngine.Op op = op(eng, h);
        if (op != null) op.timeoutS = Math.max(0, timeoutS);
    }

    @Implementation
    public void start(long eng, long h, Operation.Callback callback) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null && callback != null) e.start(h, callback);
    }

    @Implementation
    public Error getError(long eng, long h) {
        SfoxEngine.Op op = op(eng, h);
        return op == null || !op.done ? null : op.error;
    }

    @Implementation
    public Object getResponse(long eng, long h) {
        SfoxEngine.Op op = op(eng, h);
        return op == null || !op.done ? null : op.response;
    }

    @Implementation
    public void destory(long eng, long h) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.destroyOp(h);
    }
}
