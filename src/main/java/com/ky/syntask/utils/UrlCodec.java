package com.ky.syntask.utils;

import com.ky.syntask.protocol.ApiConfig;

/**
 * Turns an address that the server hands back into one that the app can load:
 * an absolute address stays, a path is resolved against the server's base address.
 */
public class UrlCodec {
    private static final UrlCodec instance = new UrlCodec();

    public static UrlCodec getInstance() {
        return instance;
    }

    public String convert(String url) throws Exception {
        String value = url == null ? "" : url.trim();
        if (value.isEmpty()) {
            throw new Exception("empty url");
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        return ApiConfig.BASE_URL + (value.startsWith("/") ? "" : "/") + value;
    }
}
