/*
 * Robolectric tests of the detail activities against a freshly started backend. Each one is
 * checked for the page URL its web view loads, its title and where its chat button leads. Helpers
 * log a user in or out through UserSession, build an activity from a bare Intent of extras, and
 * wait until a web view has loaded a URL. They also read a TextView and take the next started
 * intent as a chat with P2PMessageActivity.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.hall.TecDetailActivity;
import com.fentavik.myInterface.JsWebViewInterface;
import com.fentavik.protocol.data.mode.CollegeInfo;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.UserSession;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The detail pages, each opened with the extras that its callers give it, on the stand-in's items. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Before
    public void setUp() {
        StandIn.start();
        // Each test starts logged out; tests that need a user call logIn themselves.
        logIn(null);
        // ClickUtil keeps the time of the last tap from test to test, while the clock starts again.
        ClickUtil.isFastClick();
        // Moving the clock a second past the tap just recorded keeps the test's first tap from
        // being taken as too quick after it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private static void logIn(String userId) {
        // A null userId leaves info null, and setting a null LoginInfo is how the tests log out.
        LoginResponse.LoginInfo info = null;
        if (userId != null) {
            info = new LoginResponse.LoginInfo();
            info.userId = userId;
        }
        UserSession.setLoginInfo(info);
    }

    private static <T extends Activity> T open(Class<T> page, Intent extras) {
        // putExtras copies the given intent's extras onto an intent aimed at the page, so callers
        // pass an Intent that holds only extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtras(extras);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String loaded(Activity page, int webViewId) {
        WebView web = page.findViewById(webViewId);
        // Loading may wait on a backend call, so the helper runs the looper until a URL is set and
        // then returns it.
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The chat screen that the page started, with whom. */
    private static String chattedWith(Activity page) {
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra("account");
    }

    @Test
    public void collegeShowsItsHeaderAndFourTabs() {
        CollegeInfo item = new CollegeInfo();
        item.collegeUserId = "3001";
        // Both the id extra and the CollegeInfo's collegeUserId name 3001, the account that the
        // chat is later expected to reach.
        CollegeDetailActivity page = open(CollegeDetailActivity.class, new Intent().putExtra("id", "3001").putExtra("com.fentavik.content", item));
        StandIn.await(() -> text(page, R.id.tv_college_detail_name).equals("宁夏大学"));
        assertEquals("宁夏回族自治区 银川市", text(page, R.id.tv_college_detail_adress));
        ViewPager tabs = page.findViewById(R.id.vp_college_detail);
        assertEquals(4, tabs.getAdapter().getCount());
        // Idling the looper for 100 ms lets the intro tab's content bind before its subject text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("农学 化工", text(page, R.id.tv_college_intro_subject));

        // A user is logged in only before the tap, since the page itself loads while logged out.
        logIn("1005");
        page.findViewById(R.id.iv_college_detail_talk).performClick();
        assertEquals("3001", chattedWith(page));
    }

    @Test
    public void aMissingCollegeShowsTheServersMessageInPlaceOfThePage() {
        // Id 2999 is absent on the backend, and the backend's message then fills the no-data view
        // in place of the page.
        CollegeDetailActivity page = open(CollegeDetailActivity.class, new Intent().putExtra("id", "2999"));
        StandIn.await(() -> text(page, R.id.no_data).length() > 0);
        assertEquals("内容不存在或已下架", text(page, R.id.no_data));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void patentLoadsItsPageWhichSetsTheTitle() throws Exception {
        PatentDetailActivity page = open(PatentDetailActivity.class, new Intent().putExtra("com.fentavik.int", 201));
        assertEquals(ApiConfig.BASE_URL + "/page/patents?id=201", loaded(page, R.id.wv_com_webview));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.wv_com_webview)).getSettings().getMixedContentMode());
        // The page's script calls keyiJs.setTitle with the patent's name, as it would in a web view.
        Matcher script = Pattern.compile("keyiJs.setTitle\\('([^']*)'\\)").matcher(StandIn.fetch(ApiConfig.BASE_URL + "/page/patents?id=201"));
        // Fails here if the fetched page no longer contains a setTitle call to replay.
        assertTrue(script.find());
        JsWebViewInterface js = (JsWebViewInterface) shadowOf((WebView) page.findViewById(R.id.wv_com_webview)).getJavascriptInterface("keyiJs");
        // The bridge call runs off the main thread, as JavaScript interface calls do in a real web
        // view. await then runs the looper until the title shows.
        Thread bridge = new Thread(() -> js.setTitle(script.group(1)));
        bridge.start();
        bridge.join();
        StandIn.await(() -> text(page, R.id.tv_title_bar_title).equals("宁夏枸杞烘干装置"));
    }

    @Test
    public void resultChatsWithItsPublisherButNotWithOneself() {
        logIn("1005");
        Intent extras = new Intent().putExtra("id", "101").putExtra("type", 0);
        ResultsAndDemandsDetailActivity page = open(ResultsAndDemandsDetailActivity.class, extras);
        assertEquals(ApiConfig.BASE_URL + "/page/achievements?id=101", loaded(page, R.id.wv_com_webview));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.wv_com_webview)).getSettings().getMixedContentMode());
        // Tapping on each round of the wait retries until a tap starts an activity, rather than
        // relying on a single tap at a fixed moment.
        StandIn.await(() -> {
            page.findViewById(R.id.talkBtn).performClick();
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        assertEquals("1001", chattedWith(page));

        // Logged in as 1001, the publisher the chat reached above, the same item must answer with
        // a toast and start nothing.
        logIn("1001");
        ResultsAndDemandsDetailActivity own = open(ResultsAndDemandsDetailActivity.class, extras);
        StandIn.await(() -> {
            own.findViewById(R.id.talkBtn).performClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(own).getNextStartedActivity());
    }

    @Test
    public void demandLoadsTheDemandsPage() {
        ResultsAndDemandsDetailActivity page = open(ResultsAndDemandsDetailActivity.class, new Intent().putExtra("id", "503").putExtra("type", 2));
        assertEquals(ApiConfig.BASE_URL + "/page/demands?id=503", loaded(page, R.id.wv_com_webview));
    }

    @Test
    public void expertShowsItsPageAndChats() {
        logIn("1005");
        // The TalentExpertDetailActivity subclass is opened and held as an ExpertDetailActivity.
        // Id 4001 with type 1 yields the experts page keyed by expertUserId.
        ExpertDetailActivity page = open(TalentExpertDetailActivity.class, new Intent().putExtra("id", "4001").putExtra("type", 1));
        assertEquals(ApiConfig.BASE_URL + "/page/experts?expertUserId=4001", loaded(page, R.id.wv_expert_detail));
        assertEquals("李教授", text(page, R.id.tv_title_bar_title));
        page.findViewById(R.id.tv_expert_detail_talk).performClick();
        assertEquals("4001", chattedWith(page));
    }

    @Test
    public void serviceCompanyShowsItsServicesWhichOpenTheirHallDetail() {
        // serviceRecom fills the services text. Tapping it opens TecDetailActivity, with the int
        // id passed on as the String tecId and the type "service".
        TecServiceCompanyActivity page = open(TecServiceCompanyActivity.class, new Intent().putExtra("com.fentavik.int", 601).putExtra("serviceRecom", "技术评估 知识产权"));
        assertEquals(ApiConfig.BASE_URL + "/page/serviceDetail?id=601", loaded(page, R.id.wv_tec_service_company));
        StandIn.await(() -> text(page, R.id.tv_title_bar_title).equals("宁夏科创技术服务有限公司"));
        page.findViewById(R.id.tv_service_recom).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(TecDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("601", detail.getStringExtra("com.fentavik.tecId"));
        assertEquals("service", detail.getStringExtra("com.fentavik.tecType"));
    }

    @Test
    public void webViewShowsTheGivenPageUnderTheGivenTitle() {
        String url = ApiConfig.BASE_URL + "/page/privacy";
        // WebViewActivity must show exactly the URL and title given in its extras.
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("com.fentavik.string", url).putExtra("title", "隐私政策"));
        assertEquals(url, loaded(page, R.id.wv_web_view));
        assertEquals("隐私政策", text(page, R.id.tv_title_bar_title));
    }
}
