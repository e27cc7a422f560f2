package com.fentavik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentavik.StandIn;
import com.ky.syntask.utils.AppPrefs;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helper: a freshly installed app against a freshly seeded stand-in, and the screens that it starts. */
final class StartState {
    private StartState() {
    }

    static void freshInstall() {
        StandIn.start();
        AppPrefs.saveAgreeProtocol(false);
        AppPrefs.saveHasOpened(false);
        AppPrefs.saveVersionCode(0);
        AppPrefs.clearLogin();
    }

    /** Replaces one top-level key of the stand-in's state with the given JSON. */
    static void setServerState(String key, String json) throws ReflectiveOperationException {
        ClassLoader server = ClassLoader.getSystemClassLoader();
        Field state = Class.forName("stub.server.BackendServer", true, server).getDeclaredField("state");
        state.setAccessible(true);
        Class<?> element = Class.forName("com.google.gson.JsonElement", true, server);
        Object value = Class.forName("com.google.gson.JsonParser", true, server).getMethod("parseString", String.class).invoke(null, json);
        state.get(null).getClass().getMethod("add", String.class, element).invoke(state.get(null), key, value);
    }

    /** Runs the looper, with its clock, until the activity starts a screen of the app; returns its intent. */
    static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
