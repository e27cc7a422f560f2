/*
 * Sends form-encoded POST requests and turns the server's JSON reply into a success callback or a
 * thrown error. execute takes the subclass's parameters and passes them to post. post calls
 * beforeRequest, checks the network, lets fillParams add to the map, encodes the map as the
 * request body and sends it. A reply with integer "code" 1 reaches onSuccess, while any other
 * code, a blank body or a timeout is thrown as a KyException.
 */
package com.ky.syntask.protocol.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ky.syntask.BaseTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.exception.NetException;
import com.ky.syntask.utils.AppLog;
import com.ky.syntask.utils.NetworkUtil;

import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class PostBaseProtocol extends BaseTask {
    /**
     * Content type of the body, which is the key=value&key=value string built in post.
     */
    private static final MediaType formType = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private String tag = "PostBaseProtocol";
    public String url = "";
    public boolean verbose = false;
    public Context context = null;

    protected void throwError(int errorCode, String errorString) throws Exception {
        KyException e = new KyException(errorCode, errorString);
        throw e;
    }

    @Override
    public void execute(Bundle bundle) throws Exception {
        HashMap<String, String> params = getParams();
        post(params);
    }

    protected abstract HashMap<String, String> getParams();

    protected abstract void fillParams(HashMap<String, String> map);

    protected abstract void beforeRequest();

    /**
     * Called only for code 1; the default ignores the reply.
     */
    protected void onSuccess(JSONObject response) throws Exception{

    }

    /**
     * beforeRequest runs ahead of the network check, so it runs even when error 2000 is thrown.
     */
    protected void post(HashMap<String, String> map) throws Exception {
        beforeRequest();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Exception e = new Exception();
            throw new NetException(2000, e);
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer sbTemp = new StringBuffer();
        // A request with no parameters of its own still gets the common ones.
        if (map == null) {
            map = new HashMap<String, String>();
        }
        try {
            fillParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(url);
        sb.append("?");
        // Null values become empty strings. sb is used only for logging and keeps raw values,
        // while sbTemp URL-encodes each value as UTF-8 and becomes the body, so {q=a b} sends
        // "q=a+b". Keys are not encoded, and HashMap iteration gives no fixed order.
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (value == null) {
                value = "";
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("&");
            sbTemp.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (sbTemp.length() > 0) {
            sbTemp.deleteCharAt(sbTemp.length() - 1);
        }

        String bodyParams = sbTemp.toString();
        AppLog.logError(tag, "url = " + sb.toString());

        // Only the connect timeout is set, to 25 seconds; read and write keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .build();

        RequestBody requestBody = RequestBody.create(formType, bodyParams);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            AppLog.logError(tag, "result = " + result);
            // The reply rules match the upload base: a blank body gives -1, code 1 calls
            // onSuccess, other codes throw with the server's "msg", and a timeout gives 5000.
            if (TextUtils.isEmpty(result)) {
                throwError(-1, "");
            } else {
                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                int code = jsonObject.getInt("code");
                AppLog.logError(tag, "code = " + code);
                if (code == 1) {
                    onSuccess(jsonObject);
                } else {
                    throwError(code, jsonObject.getString("msg"));
                }
            }
        } catch (InterruptedIOException e) {
            AppLog.logError(tag, "");
            throwError(5000, "");
        }
    }
}
