/*
 * Checks each call the offline activity page can make on its keyiJs bridge and how the activity
 * answers. setUp logs out, opens OfflineActionActivity on PAGE and fetches the bridge. Each test
 * then calls js directly and reads the reply as the last URL the WebView loaded, usually a
 * javascript: call back into the page. Calls that open another screen are completed by handing a
 * result back with receiveResult. Calls that need a runtime permission are answered with grant
 * first.
 */
package com.fentavik.activity;

import static com.fentavik.activity.ActionActivityTest.grant;
import static com.fentavik.activity.action.FairTestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.myInterface.OfflineInterface;
import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.ky.syntask.utils.UserSession;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The offline activity page and each call that it makes to the app. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActionActivityTest {
    /**
     * Plain http on the local loopback with an empty userId, which is the URL the activity is
     * opened with.
     */
    private static final String PAGE = "http://127.0.0.1:8086/page/action/11?userId=";
    private OfflineActionActivity activity;
    private WebView webView;
    /**
     * The bridge the page's scripts call. Tests call it from the test thread unless they start a
     * thread of their own.
     */
    private OfflineInterface js;

    @Before
    public void setUp() {
        StandIn.start();
        FairTestKit.login(null, null);
        activity = Robolectric.buildActivity(OfflineActionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OfflineActionActivity.class).putExtra("com.fentavik.string", PAGE)).setup().get();
        webView = activity.findViewById(R.id.wv_com_webview);
        js = (OfflineInterface) shadowOf(webView).getJavascriptInterface("keyiJs");
    }

    private String lastScript() {
        // The shadow records javascript: URLs like any other load, so this returns the activity's
        // latest reply to the page.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Logged out the page finds no user and asks for the login, then is refreshed; a bound mobile is handed back. */
    @Test
    public void loginAndBindPhoneForThePage() {
        assertEquals(PAGE, lastScript());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // When logged out, the user id comes back as an empty string, not null.
        assertEquals("", js.getUserId());
        js.toLogin();
        Intent login = started(activity, LoginActivity.class);
        // Logs user 1001 in before the login result arrives, so that the refreshed page and
        // getUserId both see that user.
        FairTestKit.login("1001", null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("javascript:refreshPage()", lastScript());
        assertEquals("1001", js.getUserId());

        js.toBindPhone();
        Intent bind = started(activity, BindMobileActivity.class);
        // The bind screen is opened with type 3.
        assertEquals(3, bind.getIntExtra("type", 0));
        UserSession.setMobile("13800000009");
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK, null);
        // The mobile number now in the session is passed into the page as a single-quoted JS
        // string.
        assertEquals("javascript:backPhone('13800000009')", lastScript());
        assertEquals("13800000009", js.getPhone());
    }

    /** One picked image is uploaded and handed to the page; after it, several are, all of them. */
    @Test
    public void picksAndUploadsOneOrSeveralImages() throws IOException {
        FairTestKit.login("1001", "13800000001");
        js.pickImage();
        // The camera permission is requested with code 100; once grant answers it, the picker
        // opens.
        grant(activity, Manifest.permission.CAMERA, 100);
        Intent picker = started(activity, PhotoPickerActivity.class);
        // The single pick allows one image, and the multi pick below allows nine.
        assertEquals(1, picker.getIntExtra(PhotoPickerActivity.PARAM_MAX_COUNT, 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, FairTestKit.picked("face.png"));
        // The upload runs asynchronously. The page then receives the uploaded http URL, which ends
        // in the picked file's name.
        StandIn.await(() -> lastScript().startsWith("javascript:getAppFacePhoto('http"));
        assertTrue(lastScript(), lastScript().endsWith("/face.png')"));

        js.pickImageMulity();
        picker = started(activity, PhotoPickerActivity.class);
        assertEquals(9, picker.getIntExtra(PhotoPickerActivity.PARAM_MAX_COUNT, 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, FairTestKit.picked("one.png", "two.png"));
        StandIn.await(() -> lastScript().startsWith("javascript:getAppFacePhotoMulity('http"));
        // Only the start of the script and its ending with the second picked file are checked.
        assertTrue(lastScript(), lastScript().endsWith("/two.png')"));
    }

    /** Scan, call (after its permission), share, the back key inside the page, and a search handed back. */
    @Test
    public void scanCallShareBackAndSearch() throws InterruptedException {
        js.scanQRcode();
        Intent scan = started(activity, CaptureActivity.class);
        assertEquals(CaptureActivity.FROM_WEB, scan.getIntExtra("from", 0));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.RESULT_KEY, "it's"));
        // The single quote in the scanned text is escaped with a backslash, so it's arrives as
        // it\'s inside the JS string literal.
        assertEquals("javascript:getQRcodeContent('it\\'s')", lastScript());

        js.callTellPhone("09511234567");
        // The first call asks for CALL_PHONE with code 101. Once it is granted, a confirm dialog
        // appears, and its button starts an ACTION_CALL to a tel: URI.
        grant(activity, Manifest.permission.CALL_PHONE, 101);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09511234567", call.getDataString());
        // granted already, the call comes on the page's script thread
        Thread bridge = new Thread(() -> js.callTellPhone("09517654321"));
        // Called off the main thread, the dialog appears later, so the test waits for it to show
        // before confirming.
        bridge.start();
        bridge.join();
        StandIn.await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("tel:09517654321", shadowOf(activity).getNextStartedActivity().getDataString());

        js.share("活动", "内容", PAGE, "");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        StandIn.await(() -> "javascript:addShareNum()".equals(lastScript()));

        // Reports a URL other than PAGE as finished. The back key then goes to the page's own
        // back() script instead of closing the activity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE + "&page=2");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:back()", lastScript());
        assertFalse(activity.isFinishing());

        js.searchActList("http://127.0.0.1:8086/page/search?key=a");
        // A search hands its URL back in the url extra with RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://127.0.0.1:8086/page/search?key=a", shadowOf(activity).getResultIntent().getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }
}
