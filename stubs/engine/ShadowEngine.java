/*
 * Outside code: binds the natives of cc.evrofen.sdk.Engine to the stand-in for the native library
 * libsfox_sdk_android (SfoxEngine): client/share handles, executeCmd("query-state"), and the
 * "statistics.client" subscription fed by the tunnel stand-in.
 */
package stubs.engine;

import cc.evrofen.sdk.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.Engine", isInAndroidSdk = false)
public class ShadowEngine {
    @Implementation
    public long getClient(long eng, long engine) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || engine != e.engineH ? 0L : e.clientH;
    }

    @Implementation
    public long getShare(long eng, long engine) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || engine != e.engineH ? 0L : e.shareH;
    }

    @Implementation
    public int executeCmd(long eng, long engine, String cmd, String params, Engine.CmdCallback callback) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null || callback == null) return -1;
        e.executeCmd(cmd, params, callback);
        return 0;
    }

    /** Topics: "statistics.client" every interval ms; immediate sends the first on the next tick. */
    @Implementation
    public long subscribe(long eng, long engine, String topic, boolean immediate, int interval, int keep, Engine.SubCallback callback) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null || callback == null || !"statistics.client".equals(topic)) return 0L;
        SfoxEngine.Sub s = new SfoxEngine.Sub();
        s.topic = topic;
        s.cb = callback;
        s.interval = interval;
        s.born = e.ticks;
        s.next = immediate ? 0L : android.os.SystemClock.uptimeMillis() + interval;
        long h = SfoxEngine.newHandle();
        e.subs.put(h, s);
        return h;
    }
}
