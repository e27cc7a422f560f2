package com.velmetia.middleplugin.utils;

import android.content.Context;

import com.ky.syntask.protocol.ApiConfig;

import java.net.URI;

/**
 * The plugin's application context and the live-chat addresses. The socket address is a setting
 * (the system property "fentavik.socket") that defaults to port 8087 on the API server's host; the
 * chat history is served by the API server.
 */
public class AppConfig {
    public static Context appContext;

    public static final String SOCKET_URL = System.getProperty("fentavik.socket",
            "http://" + URI.create(ApiConfig.BASE_URL).getHost() + ":8087");

    public static final String CHAT_HISTORY_URL = ApiConfig.BASE_URL + "/api/chatHistory";

    public static final String CHAT_LOG_URL = CHAT_HISTORY_URL;
}
