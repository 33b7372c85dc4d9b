/*
 * Every call is built on post, which returns a lazy Single. Nothing is sent until it is
 * subscribed, and the request then runs on, and blocks, the subscribing thread. The named wrappers
 * only fix a path and an answer type. request unwraps the answer's data for callers that need only
 * that.
 */
package cc.lanrolix.client.api;

import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.BaseStateInfo;
import cc.lanrolix.client.model.CheckResponse;
import cc.lanrolix.client.model.VerificationResponse;
import cc.lanrolix.client.utils.HttpClientHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older versions' REST API: a JSON body posted to a "climb/..." path of the API server (the
 * api_server setting, AppPreferences), the JSON answer read into the given type.
 */
public final class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ApiClient() {
    }

    /** A request's JSON parameters. */
    public static class ParamsBody {
        final String json;

        public ParamsBody(String json) {
            this.json = json;
        }
    }

    /** The signed-in user's parameters (userName, userToken), for a request to add its own to. */
    public static JSONObject user() throws JSONException {
        UserInfo.IdentityInfo identity = UserInfo.IdentityInfo.getInstance();
        return new JSONObject().put("userName", identity.getClientId()).put("userToken", identity.getUserToken());
    }

    public static <T> Single<T> post(String path, TypeToken<T> type, ParamsBody body) {
        return Single.fromCallable(() -> {
            // The base URL is read at subscribe time, so a changed api_server setting applies to
            // the next subscription. resolve treats path as relative: a base ending in /v/ keeps
            // v, while one ending in /v drops it.
            Request request = new Request.Builder()
                    .url(HttpUrl.get(AppPreferences.getInstance().getApiServer()).resolve(path))
                    .post(RequestBody.create(JSON, body.json))
                    .build();
            // try-with-resources closes the response on every path, including when the IOException
            // is thrown.
            try (Response response = HttpClientHolder.okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // Any non-2xx status becomes an IOException and reaches the subscriber as the
                    // Single's error.
                    throw new IOException(path + ": HTTP " + response.code());
                }
                // A new Gson is created for each call, and the whole body is read into a string
                // before parsing.
                return new Gson().fromJson(response.body().string(), type.getType());
            }
        });
    }

    public static Single<BaseResponse<VerificationResponse>> sendVerification(String json) {
        return post("climb/v2/code/sendVerification",
                new TypeToken<BaseResponse<VerificationResponse>>() {}, new ParamsBody(json));
    }

    public static Single<BaseResponse<CheckResponse>> checkVerification(String json) {
        return post("climb/v2/code/checkVerification",
                new TypeToken<BaseResponse<CheckResponse>>() {}, new ParamsBody(json));
    }

    public static Single<BaseResponse<BaseStateInfo.PayPasswordResponse>> payPassword(String json) {
        return post("climb/v2/user/payPassword",
                new TypeToken<BaseResponse<BaseStateInfo.PayPasswordResponse>>() {}, new ParamsBody(json));
    }

    /** The exchange's payment-password check (action verification_paypwd): state and transToken. */
    public static Single<BaseResponse<BaseStateInfo.PayPasswordResponse>> postJson(String json) {
        return post("climb/v2/user/checkPayPassword",
                new TypeToken<BaseResponse<BaseStateInfo.PayPasswordResponse>>() {}, new ParamsBody(json));
    }

    /** The type of a request's result: the "data" of the server's answer. */
    public static class ResultTypeToken<T> {
        final Class<T> type;

        public ResultTypeToken(Class<T> type) {
            this.type = type;
        }
    }

    /** Posts the parameters and gives the answer's "data" as the result type. */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> request(String path, ResultTypeToken<T> result, ParamsBody body) {
        // T is erased at run time, so BaseResponse<T> is built from the Class. This means T cannot
        // itself be a generic type.
        TypeToken<BaseResponse<T>> type = (TypeToken<BaseResponse<T>>) TypeToken.getParameterized(BaseResponse.class, result.type);
        // A null data becomes an error, because RxJava 2's map does not accept a null result.
        return post(path, type, body).map(response -> response.data).toObservable();
    }
}
