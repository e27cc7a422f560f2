/*
 * Drives the information detail screen under Robolectric. It opens the screen with the same extras
 * a list sends, waits for the WebView to load the item's page, and then checks three things: the
 * share menu, the message shown for an unknown id, and the attachment download through the keyiJs
 * bridge. Each test calls open first, which sets the page and web fields that the helpers and
 * assertions read. getFile must come after open because it looks the bridge up on that WebView.
 */
package com.fentavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.myInterface.ArticleDetailH5Interface;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.PathUtil;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.UserSession;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** An information or policy item: its page, its share, and an attachment downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class InformationDetailActivityTest {
    /**
     * Null until a test calls open, which replaces it with the freshly built activity.
     */
    private InformationDetailActivity page;
    private WebView web;

    @Before
    public void setUp() {
        StandIn.start();
        // Every test starts with no logged-in user.
        UserSession.setLoginInfo(null);
        // ClickUtil keeps the time of the last tap from test to test, while the clock starts again.
        ClickUtil.isFastClick();
        // Moves the clock a second past the tap recorded on the line above, so that the test's
        // first click is not treated as a quick repeat of it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** As the collection lists open it: the id, the news type and the policy item. */
    private void open(int id) {
        // The policy object goes in the com.fentavik.content extra next to the plain id, and both
        // carry the same id.
        PolicyInfor policy = new PolicyInfor();
        policy.id = id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
                .putExtra("id", id).putExtra("type", "policy").putExtra("com.fentavik.content", policy);
        // setup() takes the activity through create, start and resume before returning, so the
        // screen is live when the test continues.
        page = Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
        web = page.findViewById(R.id.wv_information_detail);
    }

    /** Calls the page's getFile on a thread of its own, as the page's script does. */
    private void getFile(String url, String name) throws InterruptedException {
        // Looks up the object the activity registered under the name keyiJs; the cast assumes it
        // is the article-detail interface.
        ArticleDetailH5Interface js = (ArticleDetailH5Interface) shadowOf(web).getJavascriptInterface("keyiJs");
        // The last argument is the size text the script passes. join waits only for the call
        // itself to return, so callers still await the toast afterwards.
        Thread bridge = new Thread(() -> js.getFile(url, name, "1KB"));
        bridge.start();
        bridge.join();
    }

    @Test
    public void showsTheItemsPageAndSharesIt() {
        open(61);
        // Loading happens asynchronously, so the test waits until the WebView has been handed a
        // URL before comparing it.
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = ApiConfig.BASE_URL + "/page/information?id=61";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // At this point the latest dialog is the loading dialog, and it must already be dismissed.
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.iv_title_bar_right_btn2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Map<String, Object> shared = ShareSDK.getPlatform(Wechat.NAME).getLastShare();
        assertEquals("科技成果转化奖励办法", shared.get("title"));
        // The shared link is the same URL the WebView loaded.
        assertEquals(url, shared.get("url"));
    }

    @Test
    public void aMissingItemShowsTheServersMessage() {
        // For id 99 the reply is an error, so its message is shown as a toast and no URL ever
        // reaches the WebView.
        open(99);
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容不存在或已下架", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    /** The page that the item loads names it and links its attachment, which is downloaded then opened. */
    @Test
    public void thePageNamesTheItemAndItsAttachmentIsDownloadedThenOpened() throws Exception {
        open(61);
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Fetches the loaded page's HTML directly so that its markup can be inspected.
        String html = StandIn.fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(html.contains("<title>科技成果转化奖励办法</title>"));
        // Group 1 captures the attachment URL and group 2 its file name. For example,
        // keyiJs.getFile('a', 'b.pdf' yields a and b.pdf.
        Matcher link = Pattern.compile("keyiJs.getFile\\('([^']*)', '([^']*)'").matcher(html);
        assertTrue(html, link.find());
        assertEquals("科技成果转化奖励办法.pdf", link.group(2));
        // Wraps the link as the u parameter of another URL and passes a different name. The file
        // check below expects the saved file to follow this name.
        getFile("http://x/?u=" + link.group(1), "办法全文.pdf");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // A successful download is followed by a view intent for the PDF, carrying a content URI
        // under the app's provider authority.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.fentavik.nxjssc.provider", view.getData().getAuthority());
        // The saved file is the name's String hashCode plus .pdf in the download directory; a
        // length above zero shows that bytes were written.
        assertTrue(new File(PathUtil.getDownloadDir(), "办法全文.pdf".hashCode() + ".pdf").length() > 0);
    }

    @Test
    public void aFailedDownloadIsReportedAndOpensNothing() throws Exception {
        open(61);
        // Points at a path with no file behind it, so the download fails, the bad link is
        // reported, and no viewer must start.
        getFile(ApiConfig.BASE_URL + "/files/none.pdf", "none.pdf");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文档链接有问题", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
