/*
 * Exercises the main screen: its tabs and shared title bar, the broadcasts that switch tabs, the
 * red point for new IM messages, and the two-press back exit. It also covers the scan flow that
 * ends on the offline page and the user refresh made when the screen starts. setUp returns the app
 * to a fresh install before every test. logIn performs the app's login request through TaskUtil
 * and returns the user data; tests store that user in UserSession before building MainActivity, so
 * the screen starts out logged in.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.netease.nimlib.ImStore;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StartState.freshInstall();
    }

    @Test
    public void tabsSetTheirTitleBarsAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View titleBar = main.findViewById(R.id.ll_title_bar);
        // The home tab, shown first, keeps the shared title bar hidden, while the resource tab
        // shows it with its own title.
        assertEquals(View.GONE, titleBar.getVisibility());
        TextView title = (TextView) main.findViewById(R.id.tv_title_bar_title);
        main.findViewById(R.id.rb_res).performClick();
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("资源中心", title.getText().toString());
        // The int extra picks a page of the information tab. The broadcast is received
        // asynchronously, which is why the test awaits the title.
        main.sendBroadcast(new Intent("action.key.to.information").putExtra("com.fentavik.int", 2));
        StandIn.await(() -> "资讯中心".equals(title.getText().toString()));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_information)).isChecked());
        // type college sends the screen back to the resource tab.
        main.sendBroadcast(new Intent("action.key.tab.change").putExtra("type", "college"));
        StandIn.await(() -> "资源中心".equals(title.getText().toString()));
        // An empty channel name, which is how the home tab reports, must not hide the bar while
        // another tab is showing.
        main.setChannelName("");
        assertEquals("the home tab's channel leaves another tab's title bar alone", View.VISIBLE, titleBar.getVisibility());
        main.findViewById(R.id.rb_my).performClick();
        assertEquals(View.GONE, titleBar.getVisibility());

        // An incoming IM message sets the My tab's red point. The check compares the background's
        // source resource id with red_point.
        ImStore.receiveMessage("9001", "您好");
        StandIn.await(() -> main.findViewById(R.id.tv_my_red_point).getBackground() != null
                && shadowOf(main.findViewById(R.id.tv_my_red_point).getBackground()).getCreatedFromResId() == R.drawable.red_point);

        // The first back press only shows the warning toast. The second, sent straight after,
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanOpensTheOfflinePageThatScanUrlAnswers() {
        UserSession.setLoginInfo(logIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan button opens CaptureActivity for a result.
        main.findViewById(R.id.fl_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Cleared so that awaitStarted below sees only the screen opened after the scan result.
        shadowOf(main).clearNextStartedActivities();

        // Sets the text the capture screen returns. The answer for FAIR-1 is expected to be the
        // offline page with eId=1.
        CaptureActivity.setScanText("FAIR-1");
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Hands the capture screen's result code and intent back to main, as if the scan had just
        // ended.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent page = StartState.awaitStarted(main);
        assertEquals(OfflineActionActivity.class.getName(), page.getComponent().getClassName());
        // The offline page's URL travels in the com.fentavik.string extra.
        assertEquals(ApiConfig.BASE_URL + "/page/offline?eId=1", page.getStringExtra("com.fentavik.string"));
    }

    @Test
    public void resumeRefreshesTheUserAndAServerErrorLeavesTheSessionAsItWas() {
        LoginResponse.LoginInfo user = logIn();
        user.showName = "旧名字";
        UserSession.setLoginInfo(user);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building the screen fetches the user again. The old name is replaced by the current one
        // while the token stays the same.
        StandIn.await(() -> "张工".equals(UserSession.getShowName()));
        assertEquals(user.token, UserSession.getToken());

        LoginResponse.LoginInfo expired = logIn();
        // A token the server no longer accepts, so the refresh fails with the login-expired toast.
        expired.token = "expired";
        expired.showName = "旧名字";
        UserSession.setLoginInfo(expired);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After that failure the session still holds the very same object, with its name and token
        // unchanged.
        assertSame(expired, UserSession.getLoginInfo());
        assertEquals("旧名字", UserSession.getShowName());
        assertEquals("expired", UserSession.getToken());
    }

    /** Logs the stand-in's user in through the app's own request, as the login screen does. */
    private static LoginResponse.LoginInfo logIn() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", "13800000001");
        params.put("password", "123456");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().loginUrl);
        request.setParams(params);
        request.setResponseClass(LoginResponse.class);
        // The lambda cannot assign a local variable, so the result is held in a one-element array.
        // Zero means no answer yet, so the wait relies on result codes being non-zero.
        int[] code = {0};
        TaskUtil.createTask(request, (int result, KyException e, Bundle bundle) -> code[0] = result);
        StandIn.await(() -> code[0] != 0);
        // The response is read from the request once the callback has set code, and its data is
        // the logged-in user.
        return ((LoginResponse) request.getResponse()).data;
    }
}
