/*
 * Builds the user parameters with the mission type, posts them to the reward endpoint, and unwraps
 * BaseResponse. Only a successful answer with data decrements the mission's remaining rounds in
 * the local database, so a refused claim leaves the count unchanged.
 */
package cc.lanrolix.client.presenter;

import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.model.BaseResponse;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

/**
 * Claims a mission's reward ("firstconn", "comment") from the API server; once given, one of the
 * mission's rounds is used up in the app's mission table too.
 */
public class RewardPresenter {

    /** What the server gave: MB of traffic and sfox. */
    public static class RewardResult {
        public long mb;
        public double sfox;

        @Override
        public String toString() {
            return "RewardResult{mb=" + mb + ", sfox=" + sfox + "}";
        }
    }

    public static Single<RewardResult> requestReward(String type) {
        return Single.fromCallable(() -> ApiClient.user().put("type", type).toString())
                .flatMap(json -> ApiClient.post("climb/v2/mission/reward",
                        new TypeToken<BaseResponse<RewardResult>>() {}, new ApiClient.ParamsBody(json)))
                .map(response -> {
                    // A code other than 0, or a missing body, becomes an ErrnoException, and the
                    // map ends before the database is touched.
                    if (response.code != 0 || response.data == null) {
                        throw new ErrnoException("requestReward " + type, response.code);
                    }
                    // Runs inside map on the thread that delivers the response. For example, a
                    // "comment" mission with 3 rounds left has 2 once a claim succeeds.
                    AppDataBase.getInstance().missionDao().decrementLeft(type);
                    return response.data;
                });
    }
}
