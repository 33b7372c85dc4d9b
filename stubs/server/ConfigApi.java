/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): the app's
 * settings that climb/v2/config/getConfig gives a device (ConfigManager, loaded at start-up by
 * AppStartUpService). server-data.json's "config" part gives them; a request without a deviceId
 * is refused.
 */
package stubs.server;

import org.json.JSONObject;

final class ConfigApi {
    private ConfigApi() {
    }

    static void register() {
        JSONObject settings = StubServer.data("config").optJSONObject("settings");
        StubServer.route("POST", "/climb/v2/config/getConfig", call -> {
            JSONObject body = new JSONObject(call.bodyText());
            if (body.optString("deviceId", "").isEmpty()) return StubServer.error(400, "no deviceId");
            return StubServer.json(200, new JSONObject().put("code", 0).put("data", settings == null ? new JSONObject() : settings));
        });
    }
}
