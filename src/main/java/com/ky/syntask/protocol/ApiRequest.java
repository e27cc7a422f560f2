/*
 * Configures a form post. Callers set the address, the parameters, the response class and whether
 * session or channel fields should be added, then read getResponse after success. fillParams adds
 * session values only where the map lacks a value for the key, and onSuccess parses the whole JSON
 * with Gson into the chosen class.
 */
package com.ky.syntask.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ky.syntask.protocol.base.PostBaseProtocol;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.AppConfig;
import com.ky.syntask.utils.UserSession;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A form post to one of ApiConfig's addresses whose answer is parsed into the class set on it.
 */
public class ApiRequest extends PostBaseProtocol {
    private final HashMap<String, String> params = new HashMap<>();
    private Class<? extends BaseResponse> responseClass = BaseResponse.class;
    private BaseResponse response;
    private boolean channelRequest = false;
    private boolean needLogin = false;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Replaces the earlier parameters rather than merging with them, and null leaves the map
     * empty; the entries are copied, so later changes to the caller's map are not sent.
     */
    public void setParams(Map<String, String> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void setResponseClass(Class<? extends BaseResponse> responseClass) {
        this.responseClass = responseClass;
    }

    public BaseResponse getResponse() {
        return response;
    }

    public void setChannelRequest(boolean channelRequest) {
        this.channelRequest = channelRequest;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    @Override
    protected HashMap<String, String> getParams() {
        // Returns a copy, so changes made to it do not alter the stored parameters.
        return new HashMap<>(params);
    }

    @Override
    protected void fillParams(HashMap<String, String> map) {
        // needLogin forces userId and token even when the session does not report a login;
        // putIfEmpty then skips any that are empty.
        if (needLogin || UserSession.isLoggedIn()) {
            putIfEmpty(map, "userId", UserSession.getUserId());
            putIfEmpty(map, "token", UserSession.getToken());
        }
        if (channelRequest) {
            putIfEmpty(map, "channelId", UserSession.getChannelId());
            putIfEmpty(map, "yunId", UserSession.getYunId());
            putIfEmpty(map, "channelUserId", UserSession.getChannelUserId());
        }
    }

    private static void putIfEmpty(HashMap<String, String> map, String key, String value) {
        // Fills only when the existing value is missing or empty and the session value is not, so
        // a userId given by the caller wins.
        if (TextUtils.isEmpty(map.get(key)) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    @Override
    protected void beforeRequest() {
        if (context == null) {
            context = AppConfig.application;
        }
    }

    @Override
    protected void onSuccess(JSONObject json) throws Exception {
        // response stays null until a success is parsed.
        response = new Gson().fromJson(json.toString(), responseClass);
    }
}
