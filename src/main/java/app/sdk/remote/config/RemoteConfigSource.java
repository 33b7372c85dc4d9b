/*
 * Named source that configures Firebase Remote Config and starts a fetchAndActivate as soon as it
 * is constructed, handing the result to RemoteConfigListener. The listener reads this object's
 * sdk, envName and getValue. getValue gives the fallbackValues map priority over fetched values,
 * which lets a caller pin specific keys locally.
 */
package app.sdk.remote.config;

import android.content.Context;

import app.network.Named;

import cc.evrofen.sdk.Sdk;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfigSource implements Named {
    public final Sdk sdk;
    public final boolean enabled;
    public final String envName;
    public final Map<String, String> fallbackValues;

    public RemoteConfigSource(Context context, Sdk sdk, boolean enabled, String envName, Map map, int flags) {
        // Only bit 0x10 of flags is read; all other bits are ignored.
        int defaultsMask = flags & 0x10;
        // Bit 0x10 marks the map as left at its default, which is none.
        if (defaultsMask != 0) {
            map = null;
        }
        this.sdk = sdk;
        this.enabled = enabled;
        this.envName = envName;
        this.fallbackValues = map;
        // All fields are assigned before the fetch starts, so the completion listener never sees
        // them unset.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(remoteConfig, "FirebaseRemoteConfig.getInstance()");
        // enabled sets the minimum fetch interval to 0, so every fetch goes to the server.
        // Otherwise fetched values are reused for up to 3600 seconds.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(this.enabled ? 0 : 3600).build();
        Intrinsics.checkExpressionValueIsNotNull(settings, "FirebaseRemoteConfigSett\u2026g())\n            .build()");
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.fetchAndActivate().addOnCompleteListener(new RemoteConfigListener(this));
    }

    public final String getValue(FirebaseRemoteConfig config, String name) {
        Map<String, String> map = this.fallbackValues;
        // Example: with fallbackValues {"tags"="a"}, getValue(config, "tags") returns "a" without
        // consulting Firebase, while "seeds" falls through to the remote value.
        String value = (map != null ? map.get(name) : null);
        if (value != null) {
            return value;
        }

        // For an unknown key Firebase returns an empty string, so callers check length() rather
        // than null.
        String remoteValue = config.getString(name);
        Intrinsics.checkExpressionValueIsNotNull(remoteValue, "remoteConfig.getString(name)");
        return remoteValue;
    }

    @Override
    public String getName() {
        // This fixed label identifies the source.
        return "FirebaseConfig";
    }
}
