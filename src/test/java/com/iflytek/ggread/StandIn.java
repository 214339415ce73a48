package com.iflytek.ggread;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Starts the stand-in server once for the test JVM, and waits for the app's replies. */
public final class StandIn {
    public static final String BASE = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT;
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized void start() {
        if (server == null) {
            try {
                server = new StandInServer(StandInServer.DEFAULT_PORT).start();
            } catch (BindException running) {
                server = new StandInServer(StandInServer.DEFAULT_PORT); // one sandbox earlier started it
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (ten seconds at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out waiting");
    }

    /** A GET on the stand-in's own admin paths. */
    public static String admin(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/standin/" + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
