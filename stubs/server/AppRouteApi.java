/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): the per-app
 * routing list of each device (AppRoutePresenter). climb/v2/aps/getaps answers the state of each
 * app the device names (true: through the VPN, false: kept out); climb/v2/aps/setaps stores the
 * states the device sends and answers them back. server-data.json's "appRoute"."kept" gives the
 * apps some devices start with kept out ({deviceId: [package, ...]}).
 */
package stubs.server;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppRouteApi {
    /** Packages kept out of the VPN, by device id. */
    private static final Map<String, Set<String>> kept = new HashMap<>();

    private AppRouteApi() {
    }

    static void register() {
        kept.clear();
        JSONObject start = StubServer.data("appRoute").optJSONObject("kept");
        if (start != null) {
            for (java.util.Iterator<String> it = start.keys(); it.hasNext(); ) {
                String device = it.next();
                JSONArray a = start.optJSONArray(device);
                Set<String> s = new HashSet<>();
                for (int i = 0; a != null && i < a.length(); i++) s.add(a.optString(i));
                kept.put(device, s);
            }
        }
        StubServer.route("POST", "/climb/v2/aps/getaps", call -> answer(new JSONObject(call.bodyText()), false));
        StubServer.route("POST", "/climb/v2/aps/setaps", call -> answer(new JSONObject(call.bodyText()), true));
    }

    /** The apps a device keeps out of the VPN, as the server last stored them. */
    public static synchronized Set<String> kept(String deviceId) {
        Set<String> s = kept.get(deviceId);
        return s == null ? new HashSet<>() : new HashSet<>(s);
    }

    private static synchronized MockResponse answer(JSONObject body, boolean store) throws Exception {
        String device = body.optString("deviceId", "");
        if (device.isEmpty()) return StubServer.error(400, "no deviceId");
        JSONArray apps = body.optJSONArray("changeApps");
        if (apps == null) return StubServer.error(400, "no changeApps");
        Set<String> out = kept.computeIfAbsent(device, d -> new HashSet<>());
        JSONArray data = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            String pkg = app != null ? app.optString("pkgName", "") : apps.optString(i, "");
            if (pkg.isEmpty()) continue;
            if (store && app != null) {
                if (app.optBoolean("state", true)) out.remove(pkg);
                else out.add(pkg);
            }
            data.put(new JSONObject().put("pkgName", pkg).put("state", !out.contains(pkg)));
        }
        return StubServer.json(200, new JSONObject().put("code", 0).put("data", data));
    }
}
