/*
 * Checks TaskUtil's request path end to end. A login ApiRequest or a FileUploadTask is run, and
 * the callback's code, error and thread are captured into fields that the assertions then read.
 * run does not return until the callback has set done, so each test sees a finished result. setUp
 * gives AppConfig the Robolectric application and calls StandIn.start before every test.
 */
package com.ky.syntask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fentavik.StandIn;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.exception.NetException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.FileUploadTask;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppConfig;
import com.ky.syntask.utils.TaskUtil;
import com.velmetia.middleplugin.task.UploadFileResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    /**
     * Filled by the callback in run. JUnit makes a new instance for each test method, so these
     * values never carry over between tests.
     */
    private int code;
    private KyException error;
    private boolean onMainLooper;
    private boolean done;

    @Before
    public void setUp() {
        AppConfig.setApplication(RuntimeEnvironment.getApplication());
        StandIn.start();
    }

    private void run(BaseTask task) {
        TaskUtil.createTask(task, (c, e, bundle) -> {
            code = c;
            error = e;
            // Checked inside the callback itself, so the test learns which thread delivered the
            // result.
            onMainLooper = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        });
        StandIn.await(() -> done);
    }

    /**
     * Builds the request without sending it, so the caller keeps the object and can read its
     * parsed response afterwards.
     */
    private ApiRequest login(String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", "13800000001");
        params.put("password", password);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().loginUrl);
        request.setParams(params);
        request.setResponseClass(LoginResponse.class);
        return request;
    }

    @Test
    public void postIsParsedIntoItsResponseClassOnTheMainLooper() {
        ApiRequest request = login("123456");
        run(request);
        // Success comes back as code 1 with no error, and the parsed LoginResponse is attached to
        // the same request object.
        assertEquals(1, code);
        assertNull(error);
        assertTrue(onMainLooper);
        LoginResponse response = (LoginResponse) request.getResponse();
        assertEquals("1001", response.data.userId);
        assertEquals("张工", response.data.showName);
        assertTrue(response.data.isAuth);
    }

    @Test
    public void serverErrorArrivesWithItsMessage() {
        ApiRequest request = login("wrong");
        run(request);
        // A wrong password gives code 0, the server's message as the exception message, and no
        // response object.
        assertEquals(0, code);
        assertEquals("密码错误", error.getMessage());
        assertNull(request.getResponse());
    }

    @Test
    public void noNetworkGivesTheNetExceptionCode() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the task ends with code 2000 and a NetException.
        shadowOf(manager).setActiveNetworkInfo(null);
        run(login("123456"));
        assertEquals(2000, code);
        assertTrue(error instanceof NetException);
    }

    @Test
    public void uploadedFileIsServedBack() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        byte[] content = "jpeg bytes".getBytes("UTF-8");
        Files.write(file.toPath(), content);
        FileUploadTask task = new FileUploadTask();
        task.setUrl(ApiConfig.getInstance().uploadFileUrl);
        // The query map is empty; the file list carries the single temporary file.
        task.setQueryMap(new HashMap<>());
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        task.setFiles(files);
        task.setResponseClass(UploadFileResponse.class);
        run(task);
        assertEquals(1, code);
        String url = ((UploadFileResponse) task.getResponse()).data.fullurl;
        // The returned fullurl is fetched with a plain OkHttpClient, and its body must match the
        // bytes written to the file.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(content, response.body().bytes());
        }
    }
}
