package cc.lanrolix.client.utils;

import com.google.gson.Gson;

/**
 * JSON through Gson. Callers reach it as {@code JsonUtils.INSTANCE}, {@code JsonUtils.instance}
 * or statically.
 */
public final class JsonUtils {

    public static final JsonUtils INSTANCE = new JsonUtils();
    public static final JsonUtils instance = INSTANCE;

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
