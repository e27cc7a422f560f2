/*
 * Drives SplashActivity through Robolectric against the backend data seeded by StandIn, checking
 * each startup path: the privacy dialog, the phone-state permission, the place cache, the update
 * prompt, the guide and the jump to the main screen, plus opening a chat from an IM notification.
 * Every test starts from StartState.freshInstall, so agreement, guide flag, saved version code and
 * login all begin cleared. Tests that skip the first-launch steps call agreedAndGuided before
 * building the splash. Robolectric records started activities without launching them, so each
 * following screen is built by hand from the intent the previous one started, and
 * StartState.awaitStarted or awaitConfirmDialog waits for the work the splash finishes later.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.dialog.ProtocolDialog;
import com.fentavik.utils.PlaceCacheUtil;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Runs before every test so that no agreement, guide flag, version code or login carries
        // over from one test into the next.
        StartState.freshInstall();
    }

    @Test
    public void firstLaunchGoesThroughPrivacyPlacesVersionAndGuideToMainAndTheSecondStraightToMain() {
        // setup() runs the lifecycle through resume; by then the privacy dialog is showing because
        // freshInstall cleared the agreement.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ProtocolDialog privacy = (ProtocolDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        Spanned content = (Spanned) ((TextView) privacy.findViewById(R.id.tv_dialog_content)).getText();
        // Index 1 is the second clickable link in the dialog text, which the asserts below show
        // opens WebViewActivity on the privacy detail page; the span's onClick is called directly,
        // so a null view is enough.
        content.getSpans(0, content.length(), ClickableSpan.class)[1].onClick(null);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.portal.example/app/privacy/detail.aspx", page.getStringExtra("com.fentavik.string"));

        // Confirming stores the agreement, and only then is the phone-state permission requested.
        privacy.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(AppPrefs.hasAgreedProtocol());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Robolectric does not answer permission requests by itself, so the grant is recorded on
        // the application and the callback is invoked by hand with request code 1 and one granted
        // result per permission asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});

        // With the permission granted the splash fetches places and checks the version, and
        // because the guide flag was cleared the first screen it starts is the guide; awaitStarted
        // idles the main looper in 100 ms steps until that intent appears.
        assertEquals(GuidePageActivity.class.getName(), StartState.awaitStarted(splash).getComponent().getClassName());
        // Index 1 of the cached places shows that the place list was fetched and stored during
        // startup.
        assertEquals("宁夏回族自治区", PlaceCacheUtil.getPlaces().get(1).name);
        assertFalse("the version check's loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        // The guide is built separately, since getNextStartedActivity only returns the recorded
        // intent.
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        View start = guide.findViewById(R.id.tv_guide_start);
        // The start button stays hidden until the last page, so the pager is moved to index 2, the
        // third page, before the click.
        assertEquals(View.GONE, start.getVisibility());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide_page)).setCurrentItem(2);
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // ShadowDialog keeps returning the last dialog shown, so it is saved here to tell a new
        // privacy dialog from the one left over by the first launch.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the second launch the agreement and guide flag are still stored, so the splash goes
        // straight to MainActivity.
        assertEquals(MainActivity.class.getName(), StartState.awaitStarted(second).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProtocolDialog && ShadowDialog.getLatestDialog() != shownBefore);
    }

    @Test
    public void skippedOptionalUpdateIsNotOfferedAgain() throws Exception {
        // versionCode 2 is above the 0 saved by freshInstall, so an update is offered, and
        // strongUp 0 makes it optional.
        StartState.setServerState("newVersion", "{versionCode: 2, strongUp: 0, updateContent: '新增扫码签到', downloadUrl: 'http://127.0.0.1:8086/page/download'}");
        agreedAndGuided();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConfirmDialog update = awaitConfirmDialog();
        assertEquals("新增扫码签到", ((TextView) update.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Cancelling an optional update saves the offered versionCode 2, so a later launch sees no
        // newer version; startup then continues to MainActivity.
        update.findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals(2, AppPrefs.getVersionCode());
        assertEquals(MainActivity.class.getName(), StartState.awaitStarted(splash).getComponent().getClassName());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartState.awaitStarted(second);
        // getShownDialogs holds every dialog shown in this test, so a count of 1 means the second
        // launch offered no update.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
    }

    @Test
    public void cancellingTheForcedUpdateLeavesTheApp() throws Exception {
        // strongUp 1 makes the update forced.
        StartState.setServerState("newVersion", "{versionCode: 2, strongUp: 1, updateContent: '', downloadUrl: 'http://127.0.0.1:8086/page/download'}");
        agreedAndGuided();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConfirmDialog update = awaitConfirmDialog();
        // The forced prompt cannot be dismissed by back or an outside touch, leaving its buttons
        // as the only way out.
        assertFalse(shadowOf(update).isCancelable());
        SecurityManager before = System.getSecurityManager();
        // Cancelling calls System.exit, which would stop the test JVM, so this manager turns the
        // exit into a SecurityException carrying the status; the empty checkPermission lets every
        // other check pass, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // If the click returns normally no exit was attempted, which fails the test.
        try {
            update.findViewById(R.id.tv_dialog_cancel).performClick();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(before);
        }
        // The activity is finished before the exit, and no other screen is started.
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void imNotificationOpensTheNotifiedChat() {
        LoginResponse.LoginInfo user = new LoginResponse.LoginInfo();
        user.userId = "1001";
        user.token = "t";
        UserSession.setLoginInfo(user);
        // The messages stored for session 9001 are put in the launch intent under the
        // notification-content key, as a notification tap would deliver them.
        ImStore.receiveMessage("9001", "您好");
        ArrayList<IMMessage> notified = new ArrayList<>(ImStore.get().queryMessages("9001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notified);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Given that extra, the splash opens the chat at once and finishes instead of running the
        // normal startup; the chat receives a message whose session id names the chat.
        Intent chat = shadowOf(splash).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001", ((IMMessage) chat.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")).getSessionId());
        assertTrue(splash.isFinishing());
    }

    /**
     * Leaves the app as a user who agreed, has seen the guide and granted phone state, so the
     * splash goes straight to the version check.
     */
    private static void agreedAndGuided() {
        AppPrefs.saveAgreeProtocol(true);
        AppPrefs.saveHasOpened(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The update prompt follows an asynchronous version request, so this waits until the latest
     * dialog is a showing ConfirmDialog before returning it.
     */
    private static ConfirmDialog awaitConfirmDialog() {
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }
}
