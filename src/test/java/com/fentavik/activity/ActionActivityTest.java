/*
 * Robolectric tests of the fair hub ActionActivity, whose tab is chosen by the "type" extra
 * (absent, 1 or 2). They also cover AllActionActivity and ServerActivity's customer service page.
 * Each test starts from a fresh backend. FairTestKit opens activities, waits for row text, taps,
 * and reads the next started intent. choose and grant here drive the filter popup and the
 * permission flow.
 */
package com.fentavik.activity;

import static com.fentavik.activity.action.FairTestKit.await;
import static com.fentavik.activity.action.FairTestKit.open;
import static com.fentavik.activity.action.FairTestKit.started;
import static com.fentavik.activity.action.FairTestKit.tap;
import static com.fentavik.activity.action.FairTestKit.tapRow;
import static com.fentavik.activity.action.FairTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.activity.hall.AllActionActivity;
import com.fentavik.activity.login.BindMobileActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.livemodule.FullScreenPlayActivity;
import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.ky.syntask.protocol.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    @Before
    public void setUp() {
        StandIn.start();
        // Each test starts logged out; the publish steps of the offline tab rely on this to reach
        // LoginActivity first.
        FairTestKit.login(null, null);
    }

    /** The hub's online tab lists the fairs; one opens its detail, the service icon the customer service. */
    @Test
    public void onlineTabListsFairs() {
        ActionActivity activity = open(ActionActivity.class, new Intent());
        tapRow(await(activity, "2026银川线上技术对接会"));
        Intent detail = started(activity, FairDetailActivity.class);
        // The id travels as a String extra and the status as an int. Reading each with its own
        // getter also checks the type, because a mismatched type yields null or the default.
        assertEquals("2", detail.getStringExtra("com.fentavik.fairId"));
        assertEquals(4, detail.getIntExtra("com.fentavik.status", 0));
        tap(activity.findViewById(R.id.iv_service));
        started(activity, ServerActivity.class);
    }

    /** The offline tab's filters narrow the list; a row opens its page; publishing needs a login and a mobile. */
    @Test
    public void offlineTabFiltersAndPublishes() {
        ActionActivity activity = open(ActionActivity.class, new Intent().putExtra("type", 1));
        await(activity, "枸杞产业技术路演");
        tap(activity.findViewById(R.id.tv_act_type));
        // Row 2 of the type filter drops the roadshow row. Its absence is asserted at once,
        // because choose already let the list reload.
        choose(2);
        assertNull(text(activity.getWindow().getDecorView(), "枸杞产业技术路演"));
        tapRow(await(activity, "银川科技成果对接会"));
        // The URL ends with an empty userId because no user is logged in yet.
        assertTrue(started(activity, OfflineActionActivity.class).getStringExtra("com.fentavik.string").endsWith("/page/action/12?userId="));

        tap(activity.findViewById(R.id.tv_state));
        choose(3);
        await(activity, "暂无数据");

        // Publishing is gated in order: with no user it starts LoginActivity. A user without a
        // mobile gets BindMobileActivity with type 3. A user with a mobile gets the publish page
        // URL carrying the user id.
        tap(activity.findViewById(R.id.tv_publish_action));
        started(activity, LoginActivity.class);
        FairTestKit.login("1001", null);
        tap(activity.findViewById(R.id.tv_publish_action));
        assertEquals(3, started(activity, BindMobileActivity.class).getIntExtra("type", 0));
        FairTestKit.login("1001", "13800000001");
        tap(activity.findViewById(R.id.tv_publish_action));
        assertEquals(ApiConfig.BASE_URL + "/page/publishActHome?userId=1001",
                started(activity, OfflineActionActivity.class).getStringExtra("com.fentavik.string"));
    }

    /** The live tab lists the broadcasts; one opens the live screen with the extras that it reads. */
    @Test
    public void liveTabOpensTheLiveScreen() {
        // The user id extra asserted below is the logged-in user's, so logging in comes before
        // opening the hub.
        FairTestKit.login("1001", "13800000001");
        ActionActivity activity = open(ActionActivity.class, new Intent().putExtra("type", 2));
        tapRow(await(activity, "枸杞产业发展直播"));
        Intent live = started(activity, FullScreenPlayActivity.class);
        assertEquals("rtmp://127.0.0.1/live/r1", live.getStringExtra("intent.key.user.finalPlayRtmpUrl"));
        assertEquals("r1", live.getStringExtra("intent.key.user.roomid"));
        assertEquals("1001", live.getStringExtra("intent.key.user.id"));
        assertEquals("李教授", live.getStringExtra("intent.key.live.showname"));
    }

    /** All fairs: the list, and customer service on the page that it passes. */
    @Test
    public void allFairsAndTheirCustomerService() {
        FairTestKit.login("1001", "13800000001");
        AllActionActivity activity = open(AllActionActivity.class, new Intent());
        tapRow(await(activity, "2026宁夏科技成果对接会"));
        assertEquals("1", started(activity, FairDetailActivity.class).getStringExtra("com.fentavik.fairId"));
        tap(activity.findViewById(R.id.iv_service));
        ServerActivity server = open(ServerActivity.class, started(activity, ServerActivity.class));
        String page = shadowOf((WebView) server.findViewById(R.id.wv)).getLastLoadedUrl();
        // The user id follows custom_channel= and is joined by '+' to more text, so only the
        // prefix is checked.
        assertTrue(page, page.startsWith(ApiConfig.getInstance().serviceUrl + "?custom_channel=1001+"));
    }

    /** The service page's file chooser waits for the storage and camera permissions, then gets the picked image. */
    @Test
    public void serviceFileChooserAnsweredWithThePickedImage() throws java.io.IOException {
        ServerActivity server = open(ServerActivity.class, new Intent());
        WebView webView = server.findViewById(R.id.wv);
        // Opened directly, the page must be customerServiceUrl with a custom_channel parameter
        // appended.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(ApiConfig.getInstance().customerServiceUrl + "&custom_channel="));
        // A one-slot array lets the lambda below store the chooser's answer, since a captured
        // local must be effectively final.
        Uri[][] answer = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> answer[0] = value, null);
        // The permissions are requested one after the other, storage with request code 103 and
        // then camera with 100. Granting them in that order lets the picker start.
        grant(server, Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
        grant(server, Manifest.permission.CAMERA, 100);
        Intent picker = started(server, PhotoPickerActivity.class);
        Intent picked = FairTestKit.picked("a.png");
        shadowOf(server).receiveResult(picker, Activity.RESULT_OK, picked);
        // The answer must be the file Uri of the first path in the picked result's
        // EXTRA_RESULT_SELECTION list.
        assertEquals(Uri.fromFile(new java.io.File(picked.getStringArrayListExtra("EXTRA_RESULT_SELECTION").get(0))), answer[0][0]);
    }

    /** Chooses a row of the filter popup and lets the list reload. */
    private static void choose(int row) {
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, row, row);
        // settle lets the reload that the item click triggers finish before the caller asserts on
        // the list.
        FairTestKit.settle();
    }

    /** Answers the activity's request for the permission with a grant, as the system does. */
    static void grant(Activity activity, String permission, int requestCode) {
        // Fails at once if the activity asked for a different permission than the one about to be
        // granted.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The app-wide grant comes first so that permission checks made inside
        // onRequestPermissionsResult already see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[] {permission},
                new int[] {PackageManager.PERMISSION_GRANTED});
    }
}
