/*
 * Stand-in for the statistics and online-config SDK. It keeps the events it is given in memory,
 * and reads the online params from online-params.properties (stubs/); a key that is not set
 * there gives null.
 */
package com.iflytek.sunflower;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class FlowerCollector {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static Properties params;

    private FlowerCollector() {
    }

    /** The events recorded so far, each as "name" or "name {params}". */
    public static List<String> getEvents() {
        return events;
    }

    private static synchronized Properties params() {
        if (params == null) {
            params = new Properties();
            try (InputStream in = FlowerCollector.class.getResourceAsStream("/online-params.properties")) {
                if (in != null) {
                    params.load(new java.io.InputStreamReader(in, "UTF-8"));
                }
            } catch (IOException e) {
                params.clear();
            }
        }
        return params;
    }

    public static String getOnlineParams(Context context, String key) {
        return params().getProperty(key);
    }

    /**
     * Rereads the local properties file and calls the listener at once on the calling thread,
     * where the SDK fetches the online params over the network.
     */
    public static void updateOnlineConfig(Context context, OnlineConfigListener listener) {
        synchronized (FlowerCollector.class) {
            params = null;
        }
        if (listener != null) {
            listener.onDataReceived(new JSONObject((Map) params()));
        }
    }

    /**
     * These bodies are empty here, while the SDK's versions take part in collecting and sending
     * statistics.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void setCaptureUncaughtException(boolean capture) {
    }

    public static void openPageMode(boolean pageMode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void flush(Context context) {
    }

    public static void onEvent(Context context, String name) {
        events.add(name);
    }

    public static void onEvent(Context context, String name, Map<String, String> values) {
        events.add(name + " " + values);
    }

    public static void onEventBegin(Context context, String name) {
        events.add(name + " begin");
    }

    public static void onEventEnd(Context context, String name) {
        events.add(name + " end");
    }

    public static void onPageStart(String page) {
        events.add(page + " start");
    }

    public static void onPageEnd(String page) {
        events.add(page + " end");
    }
}
