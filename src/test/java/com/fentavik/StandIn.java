package com.fentavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.ky.syntask.utils.AppConfig;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Test helper: starts the backend stand-in (outside Robolectric's sandbox) and waits on the main looper. */
public final class StandIn {
    private StandIn() {
    }

    /**
     * Starts the stand-in once per JVM and reseeds its state from its JSON file; the app starts as a
     * fresh install, with the preferences that AppPrefs keeps open across tests emptied.
     */
    public static void start() {
        try {
            if (AppConfig.application != null) {
                for (Field field : AppPrefs.class.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == SharedPreferences.class) {
                        field.setAccessible(true);
                        SharedPreferences prefs = (SharedPreferences) field.get(null);
                        if (prefs != null) {
                            prefs.edit().clear().commit();
                        }
                    }
                }
                UserSession.setLoginInfo(null);
            }
            Class.forName("stub.server.BackendServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("start", int.class, String.class)
                    .invoke(null, port(), "stubs/server/data.json");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port of the app's base address (the system property fentavik.server), 8086 by default. */
    private static int port() {
        int port = java.net.URI.create(System.getProperty("fentavik.server", "http://127.0.0.1:8086")).getPort();
        return port > 0 ? port : 8086;
    }

    /** The body of a page of the stand-in, as a web view would load it. */
    public static String fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
