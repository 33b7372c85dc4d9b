/*
 * Outside code: binds the natives of cc.evrofen.sdk.Sdk to the stand-in for the native library
 * libsfox_sdk_android (SfoxEngine).
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.Sdk", isInAndroidSdk = false)
public class ShadowSdk {
    @Implementation
    public long createEngine(boolean debug, boolean flagA, boolean flagB, boolean flagC, boolean flagE, boolean flagD,
                             boolean flagF, boolean flagG, int[] missionTypes, int[] confirmTypes, Object assets, String env,
                             String controlPath, String filesDir, String appName, String channel, String packageName,
                             String versionName, String androidId, String sdkVersion) {
        return new SfoxEngine(debug, missionTypes, confirmTypes, env, appName, channel, packageName, versionName, androidId).eng;
    }

    @Implementation
    public long getUser(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? 0L : e.userH;
    }

    @Implementation
    public long getEngine(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? 0L : e.engineH;
    }

    @Implementation
    public long[] getEnvs(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? new long[0] : e.envHandles.clone();
    }

    @Implementation
    public long getEnvActive(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || e.envHandles.length == 0 ? 0L : e.envHandles[e.activeEnv];
    }

    @Implementation
    public boolean enableEngine(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return false;
        e.enable();
        return true;
    }

    @Implementation
    public void tickEngine(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.tick();
    }

    @Implementation
    public String getEffectLanguage(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.effectLanguage;
    }

    @Implementation
    public void setEffectLanguage(long eng, String language) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null && language != null) e.effectLanguage = language;
    }

    @Implementation
    public String getSelectLanguage(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.data.selectLanguage;
    }

    @Implementation
    public void setImsi(long eng, String imsi) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.imsi = imsi;
    }

    @Implementation
    public void startNamedPerfTrace(long eng, String name, String traceName, String attributes) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null && name != null) e.addTrace(name, traceName, attributes);
    }

    @Implementation
    public void scheduleExternalTest(long eng, String tasks) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.scheduleTests(tasks);
    }

    @Implementation
    public void setMedia(long eng, int type, String key, String value) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null && type >= 0 && type < cc.evrofen.sdk.Network.Media.values().length) e.setMedia(type, key, value);
    }

    @Implementation
    public long createAd(long eng, String place, int viewType) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || place == null ? 0L : e.createAd(place);
    }

    /** A page's server request: answered from the user's state by the server stand-in. */
    @Implementation
    public long svrRequest(long eng, int method, String path, String body) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return 0L;
        return e.serverOp("svr/" + path, () -> e.server.request(e.account == null ? null : e.account.token, method, path, body), null);
    }
}
