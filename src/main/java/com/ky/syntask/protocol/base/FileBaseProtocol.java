/*
 * Uploads files as a multipart form POST and turns the server's JSON reply into either a success
 * callback or a thrown error. execute asks the subclass for its parameters and files and hands
 * them to uploadFiles. uploadFiles calls beforeRequest, checks the network, builds the form, lets
 * fillParams add to the parameter map, and sends the request. A reply whose integer "code" is 1
 * goes to onSuccess. Any other code, a blank body or a timeout is thrown as a KyException, and a
 * missing network as a NetException.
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

import java.io.File;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class FileBaseProtocol extends BaseTask {

    /**
     * Content type given to every file part; the file bytes are sent as they are.
     */
    private static final MediaType octetType = MediaType
            .parse("application/octet-stream; charset=utf-8");
    private String tag = "FileBaseProtocol";
    public String url = "";
    public boolean verbose = false;
    /**
     * Passed to the network check that runs before each upload.
     */
    public Context context = null;

    /**
     * Wraps the code and message in a KyException and throws it, so callers read the server's code
     * from the exception.
     */
    protected void throwError(int errorCode, String errorString) throws Exception {
        KyException e = new KyException(errorCode, errorString);
        throw e;
    }


    @Override
    public void execute(Bundle bundle) throws Exception {
        HashMap<String, String> params = getParams();
        ArrayList<File> files = getFiles();
        uploadFiles(params, files);
    }

    protected abstract HashMap<String, String> getParams();

    protected abstract ArrayList<File> getFiles();

    protected abstract void fillParams(HashMap<String, String> map);

    protected abstract void beforeRequest();

    /**
     * The subclass hook beforeRequest runs ahead of the network check, so it runs even when the
     * upload is refused with error 2000.
     */
    protected void uploadFiles(HashMap<String, String> map, ArrayList<File> files) throws Exception {
        beforeRequest();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Exception e = new Exception();
            throw new NetException(2000, e);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // A null or empty list sends a form with only text fields. Each file becomes a part named
        // "file" carrying its own file name. The one-file and many-file branches build the same
        // parts, so several files arrive as repeated "file" fields.
        if (files != null && files.size() > 0) {
            if (files.size() == 1) {
                RequestBody fileBody = RequestBody.create(octetType, files.get(0));
                builder.addFormDataPart("file", files.get(0).getName(), fileBody);
            } else {
                for (int i = 0; i < files.size(); i++) {
                    RequestBody fileBody = RequestBody.create(octetType, files.get(i));
                    builder.addFormDataPart("file", files.get(i).getName(), fileBody);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer sbTemp = new StringBuffer();
        // A request with no parameters of its own still gets the common ones.
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // A failure inside fillParams is printed and swallowed, and the request still goes out
        // with whatever the map holds by then.
        try {
            fillParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(url);
        sb.append("?");
        // Every parameter also goes into the multipart body as a text field, and a null value is
        // sent as an empty string. sb only feeds the log line and keeps values unencoded.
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
            builder.addFormDataPart(key, value);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (sbTemp.length() > 0) {
            sbTemp.deleteCharAt(sbTemp.length() - 1);
        }

        String bodyParams = sbTemp.toString();
        AppLog.logError(tag, "url = " + sb.toString());

        // A new client is built for each upload, with its connect, write and read timeouts each
        // set to five minutes.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            // The body is read fully as text before any check. A blank body becomes error code -1
            // with an empty message.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            AppLog.logError(tag, "result = " + result);
            if (TextUtils.isEmpty(result)) {
                throwError(-1, "");
            } else {
                // The reply must be a JSON object with an integer "code". A missing "code", or a
                // missing "msg" on failure, makes org.json throw a JSONException rather than a
                // KyException.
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
            // Timeouts arrive as InterruptedIOException, which SocketTimeoutException extends, and
            // are mapped to code 5000. Other IO failures propagate unchanged.
            AppLog.logError(tag, "");
            throwError(5000, "");
        }

    }

    /**
     * Does nothing by default; subclasses override it to read data from a reply whose code was 1.
     */
    protected void onSuccess(JSONObject response) throws Exception{

    }
}
