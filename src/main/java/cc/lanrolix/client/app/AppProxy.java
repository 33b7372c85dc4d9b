/*
 * Keeps one lazily made AppProxy. Its service() compares the configured API server with the base
 * URL of the last built service and rebuilds only when they differ. Both getInstance and service
 * are synchronized, so concurrent callers share one instance and one build. A caller that holds a
 * Service from before a server change keeps sending to the old server.
 */
package cc.lanrolix.client.app;

import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.utils.HttpClientHolder;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's Retrofit service on its API server (AppPreferences' api server). The service is
 * built again when that setting changes.
 */
public final class AppProxy {

    public interface Service {
        /** Uploads one file; the answer's JSON "data" is the address the server keeps it at. */
        @Multipart
        @POST("climb/v2/feedback/upload")
        Single<Response<ResponseBody>> upload(@Part MultipartBody.Part file);
    }

    private static AppProxy sInstance;

    public static synchronized AppProxy getInstance() {
        if (sInstance == null) sInstance = new AppProxy();
        return sInstance;
    }

    private String baseUrl;
    private Service service;

    public synchronized Service service() {
        String server = AppPreferences.getInstance().getApiServer();
        // Retrofit requires a base URL ending in "/", and the relative path is resolved under it.
        // For example, "host/api" becomes "host/api/", so the upload lands under api/ instead of
        // replacing that segment.
        String url = server.endsWith("/") ? server : server + "/";
        if (service == null || !url.equals(baseUrl)) {
            // No converter factory is added because the only types used are MultipartBody.Part and
            // Response<ResponseBody>, which Retrofit handles with its built-in converters.
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(HttpClientHolder.okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            baseUrl = url;
        }
        return service;
    }
}
