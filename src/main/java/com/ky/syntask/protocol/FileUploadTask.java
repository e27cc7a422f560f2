/*
 * Configures a multipart upload. Callers set the address, the query fields, the files and the
 * response class, then read getResponse after success. Both collections are copied in and copied
 * out, and the only session value added is userId.
 */
package com.ky.syntask.protocol;

import com.google.gson.Gson;
import com.ky.syntask.protocol.base.FileBaseProtocol;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.AppConfig;
import com.ky.syntask.utils.UserSession;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A multipart upload of files, with its query fields, parsed into the class set on it.
 */
public class FileUploadTask extends FileBaseProtocol {
    private final HashMap<String, String> queryMap = new HashMap<>();
    private final ArrayList<File> files = new ArrayList<>();
    private Class<? extends BaseResponse> responseClass = BaseResponse.class;
    private BaseResponse response;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQueryMap(HashMap<String, String> queryMap) {
        this.queryMap.clear();
        if (queryMap != null) {
            this.queryMap.putAll(queryMap);
        }
    }

    /**
     * Replaces the earlier list, and null clears it; the files are copied, so later changes to the
     * caller's list are not uploaded.
     */
    public void setFiles(ArrayList<File> files) {
        this.files.clear();
        if (files != null) {
            this.files.addAll(files);
        }
    }

    public void setResponseClass(Class<? extends BaseResponse> responseClass) {
        this.responseClass = responseClass;
    }

    public BaseResponse getResponse() {
        return response;
    }

    @Override
    protected HashMap<String, String> getParams() {
        return new HashMap<>(queryMap);
    }

    @Override
    protected ArrayList<File> getFiles() {
        return new ArrayList<>(files);
    }

    @Override
    protected void fillParams(HashMap<String, String> map) {
        // Unlike ApiRequest, a key that is present blocks the fill even when its value is empty,
        // and no token is added.
        if (UserSession.isLoggedIn() && !map.containsKey("userId")) {
            map.put("userId", UserSession.getUserId());
        }
    }

    @Override
    protected void beforeRequest() {
        if (context == null) {
            // Falls back to the application context when none was given.
            context = AppConfig.application;
        }
    }

    @Override
    protected void onSuccess(JSONObject json) throws Exception {
        // Parses the whole JSON into responseClass; getResponse stays null until this runs.
        response = new Gson().fromJson(json.toString(), responseClass);
    }
}
