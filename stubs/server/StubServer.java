/*
 * Outside code: the stand-in for the older versions' servers, which cannot be had: their REST API
 * (the climb/... paths), the resource server (pages and files) and the exchange's WebSocket. One
 * OkHttp MockWebServer on this machine (127.0.0.1) whose dispatcher routes each request to the
 * handler an area registered for its method and path. Each area registers its paths from its own
 * file (one line in registerAreas) and keeps its state in memory; its data is its section of
 * server-data.json (system property server.data, by default stubs/server/server-data.json). The
 * tests' base resets it before each test and points the app's server settings at url().
 */
package stubs.server;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    static final String PROPERTY = "server.data";
    static final String DEFAULT_PATH = "stubs/server/server-data.json";

    /** Answers one request. */
    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    /** One request as the server received it. */
    public static final class Call {
        public final String method;
        /** The path without the query, e.g. "/climb/v1/feedback". */
        public final String path;
        public final HttpUrl url;
        public final Headers headers;
        public final byte[] body;

        Call(RecordedRequest request) {
            method = request.getMethod();
            url = request.getRequestUrl();
            path = url.encodedPath();
            headers = request.getHeaders();
            body = request.getBody().readByteArray();
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + url;
        }
    }

    private static MockWebServer server;
    private static JSONObject data;
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static final List<Call> received = new CopyOnWriteArrayList<>();

    private StubServer() {
    }

    /** The areas of the older versions' servers: each adds its own paths. */
    private static void registerAreas() {
        ResourceFiles.register();
        SecurityApi.register();
        ExchangeApi.register();
        UpgradeApi.register();
        FeedbackQuestionnaireApi.register();
        AppRouteApi.register();
        ConfigApi.register();
        RewardApi.register();
    }

    /**
     * Starts the server once, then forgets what it received and every area's state: the data file
     * is read again and the areas register afresh.
     */
    public static synchronized void reset() {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return StubServer.dispatch(request);
                }
            });
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        received.clear();
        routes.clear();
        data = load(System.getProperty(PROPERTY, DEFAULT_PATH));
        registerAreas();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public static String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** ws://127.0.0.1:port, for the WebSocket clients. */
    public static String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    /**
     * Registers the handler of a method and path. A path ending in "/*" takes every path under it
     * (the longest such prefix wins when no exact path matches).
     */
    public static void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** An area's section of the data file (an empty object when it has none). */
    public static JSONObject data(String area) {
        JSONObject section = data.optJSONObject(area);
        return section == null ? new JSONObject() : section;
    }

    /** The requests received for this path since the last reset. */
    public static List<Call> received(String path) {
        List<Call> calls = new ArrayList<>();
        for (Call call : received) {
            if (call.path.equals(path)) calls.add(call);
        }
        return calls;
    }

    /** A JSON answer. */
    public static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    static MockResponse dispatch(RecordedRequest request) {
        Call call = new Call(request);
        received.add(call);
        Handler handler = routes.get(call.method + " " + call.path);
        if (handler == null) {
            String best = null;
            for (String key : routes.keySet()) {
                if (!key.endsWith("/*")) continue;
                String prefix = key.substring(0, key.length() - 1);
                if ((call.method + " " + call.path).startsWith(prefix) && (best == null || prefix.length() > best.length() - 1)) {
                    best = key;
                }
            }
            if (best != null) handler = routes.get(best);
        }
        try {
            if (handler == null) return error(404, "no such path: " + call.method + " " + call.path);
            return handler.handle(call);
        } catch (Exception e) {
            return error(500, String.valueOf(e));
        }
    }

    /** A JSON error answer: {"error": message}. */
    public static MockResponse error(int code, String message) {
        try {
            return json(code, new JSONObject().put("error", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject load(String path) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server data " + path, e);
        }
    }
}
