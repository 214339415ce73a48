/*
 * Every method goes through one shared Gson instance; Gson keeps no per-call state, so it can be
 * reused across threads.
 */
package com.iflytek.util.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON and beans, through Gson.
 */
public final class JsonUtil {
    private static final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static Map jsonToMap(String json) {
        // The anonymous TypeToken keeps the Map<String, String> type at runtime. A nested object
        // or array value cannot become a String and makes Gson throw.
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    public static String mapToJson(Map<String, ?> map) {
        return gson.toJson(map);
    }

    public static Object jsonToBean(String json, Class<?> cls) {
        return gson.fromJson(json, cls);
    }

    public static Object jsonToBean(String json, Type type) {
        // The Type overload handles generic targets, such as a list of beans built with a
        // TypeToken, which a plain Class cannot express.
        return gson.fromJson(json, type);
    }
}
