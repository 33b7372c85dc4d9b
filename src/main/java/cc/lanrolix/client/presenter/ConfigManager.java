/*
 * A single instance posts the base device parameters to the config endpoint and caches the
 * returned settings in a volatile field, which any thread may then read. The cache is replaced
 * only when a response carries data.
 */
package cc.lanrolix.client.presenter;

import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.SettingInfo;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

/** The app's settings as the server gives them for this device (loaded at start-up, AppStartUpService). */
public final class ConfigManager {
    public static final ConfigManager instance = new ConfigManager();

    /** The settings of the last load, or null before one succeeded. */
    public volatile SettingInfo settings;

    private ConfigManager() {
    }

    public Single<SettingInfo> loadConfig() {
        // The request body is rebuilt from AppConfig's base parameters at each call, so every load
        // sends the current values.
        return ApiClient.post("climb/v2/config/getConfig", new TypeToken<BaseResponse<SettingInfo>>() {},
                        new ApiClient.ParamsBody(AppConfig.getBaseParams().toString()))
                .map(response -> {
                    // Throwing inside map turns a missing body into the Single's error and leaves
                    // the previous settings in place.
                    if (response.data == null) throw new IllegalStateException("no settings");
                    settings = response.data;
                    return response.data;
                });
    }
}
