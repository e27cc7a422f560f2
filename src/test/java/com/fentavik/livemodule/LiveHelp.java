package com.fentavik.livemodule;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fentavik.StandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.velmetia.middleplugin.utils.AppConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;

/** Test helpers of the live screens: the stand-in with its chat server, its state, and a pull on a refresh layout. */
final class LiveHelp {
    private LiveHelp() {
    }

    /** Starts the stand-in and waits until its chat server (which comes up on a thread of its own) takes connections. */
    static void start() throws Exception {
        StandIn.start();
        URI chat = URI.create(AppConfig.SOCKET_URL);
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket(chat.getHost(), chat.getPort())) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** The stand-in's list under key (it runs outside Robolectric's sandbox, so it is read as JSON). */
    static JsonArray state(String key) throws Exception {
        Field state = Class.forName("stub.server.BackendServer", true, ClassLoader.getSystemClassLoader())
                .getDeclaredField("state");
        state.setAccessible(true);
        String json;
        synchronized (state.getDeclaringClass()) {
            json = state.get(null).toString();
        }
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(key);
    }

    /** What a pull-down does: the spinner shows and the layout's listener is told. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
