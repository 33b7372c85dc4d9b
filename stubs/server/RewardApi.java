/*
 * Outside code: part of the stand-in for the older versions' servers (StubServer): the mission
 * rewards the old connect panel claims (RewardPresenter). climb/v2/mission/reward with
 * {"userName", "type"} gives the reward of that mission type from server-data.json ("reward":
 * {"missions": {type: {"mb", "sfox", "times"}}}) as long as the user has claimed it fewer than
 * "times" times: {"code": 0, "data": {"mb", "sfox"}}; an unknown type answers code 1, a used-up
 * one code 2.
 */
package stubs.server;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class RewardApi {
    /** Claims so far, by "userName/type". */
    private static final Map<String, Integer> claimed = new HashMap<>();

    private RewardApi() {
    }

    static void register() {
        synchronized (RewardApi.class) {
            claimed.clear();
        }
        StubServer.route("POST", "/climb/v2/mission/reward", RewardApi::reward);
    }

    private static MockResponse reward(StubServer.Call call) throws Exception {
        JSONObject request = new JSONObject(call.bodyText());
        String type = request.optString("type");
        JSONObject mission = StubServer.data("reward").getJSONObject("missions").optJSONObject(type);
        if (mission == null) return StubServer.json(200, new JSONObject().put("code", 1));
        String key = request.optString("userName") + "/" + type;
        synchronized (RewardApi.class) {
            int times = claimed.getOrDefault(key, 0);
            if (times >= mission.getInt("times")) return StubServer.json(200, new JSONObject().put("code", 2));
            claimed.put(key, times + 1);
        }
        return StubServer.json(200, new JSONObject().put("code", 0).put("data",
                new JSONObject().put("mb", mission.getLong("mb")).put("sfox", mission.getDouble("sfox"))));
    }
}
