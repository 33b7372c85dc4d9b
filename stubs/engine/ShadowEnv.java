/*
 * Outside code: binds the natives of cc.evrofen.sdk.Env to the stand-in for the native library
 * libsfox_sdk_android: names, resource URLs and upgrade info come from the data file; the values
 * the app sets (sources, ad config, user tags) are kept per env and given back.
 */
package stubs.engine;

import cc.evrofen.sdk.UpgradeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(className = "cc.evrofen.sdk.Env", isInAndroidSdk = false)
public class ShadowEnv {
    private static EngineData.Env env(long eng, long env) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return null;
        for (int i = 0; i < e.envHandles.length; i++) if (e.envHandles[i] == env) return e.data.envs.get(i);
        return null;
    }

    private static Map<String, String> values(long eng, long env) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.envValues.get(env);
    }

    @Implementation
    public String getName(long eng, long env) {
        EngineData.Env e = env(eng, env);
        return e == null ? null : e.name;
    }

    @Implementation
    public String getResourceUrl(long eng, long env) {
        EngineData.Env e = env(eng, env);
        return e == null ? null : e.resourceUrl;
    }

    @Implementation
    public UpgradeInfo upgradeInfo(long eng, long env) {
        EngineData.Env e = env(eng, env);
        return e == null ? null : e.upgrade;
    }

    @Implementation
    public void updateSourceExternal(long eng, long env, String name, String value) {
        Map<String, String> v = values(eng, env);
        if (v != null && name != null) v.put("source." + name, value);
    }

    @Implementation
    public void setAdConfig(long eng, long env, String config) {
        Map<String, String> v = values(eng, env);
        if (v != null) v.put("adConfig", config);
    }

    @Implementation
    public String getAdConfig(long eng, long env) {
        Map<String, String> v = values(eng, env);
        return v == null ? null : v.get("adConfig");
    }

    @Implementation
    public void setExternalUserTags(long eng, long env, String tags) {
        Map<String, String> v = values(eng, env);
        if (v != null) v.put("userTags", tags);
    }
}
