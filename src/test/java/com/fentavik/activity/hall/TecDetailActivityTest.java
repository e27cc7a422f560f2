/*
 * Checks the tech detail screen opened for service item 601. setUp logs user 1001 in and opens the
 * page, then waits until the item's name appears as the title. The tests praise the item from the
 * title-bar menu, post comments through AddCommentActivity and start a chat. chooseFromMenu opens
 * the latest popup and clicks a row. comment fills in and submits the comment screen, and leaves
 * the outcome for the caller to check.
 */
package com.fentavik.activity.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.UserSession;
import com.netease.nim.uikit.keyi.ActionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A tech hall item (here a service, as the service company page opens it): praise, comment, chat. */
@RunWith(RobolectricTestRunner.class)
public class TecDetailActivityTest {
    /**
     * The screen opened in setUp, already showing its loaded title.
     */
    private TecDetailActivity page;

    @Before
    public void setUp() {
        StandIn.start();
        LoginResponse.LoginInfo info = new LoginResponse.LoginInfo();
        info.userId = "1001";
        UserSession.setLoginInfo(info);
        page = open();
    }

    private static TecDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TecDetailActivity.class)
                .putExtra("com.fentavik.tecId", "601").putExtra("com.fentavik.tecType", "service");
        TecDetailActivity page = Robolectric.buildActivity(TecDetailActivity.class, intent).setup().get();
        // The title comes from the loaded item, so this wait ends only once the item has arrived.
        StandIn.await(() -> ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString().equals("宁夏科创技术服务有限公司"));
        return page;
    }

    private static void chooseFromMenu(TecDetailActivity page, int position) {
        View menuButton = page.findViewById(R.id.iv_title_bar_right_btn1);
        // The button must be shown, because performClick on a hidden view would still run its
        // listener.
        assertTrue(menuButton.isShown());
        menuButton.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Passes a freshly built row view with the position, so the item listener gets a real
        // view.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    private static AddCommentActivity comment(Intent opened, String content) {
        AddCommentActivity screen = Robolectric.buildActivity(AddCommentActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.et_zone_add_comment)).setText(content);
        // The right title button submits the text typed above.
        screen.findViewById(R.id.tv_title_bar_right).performClick();
        return screen;
    }

    @Test
    public void aPraiseIsKeptByTheServer() {
        // The page loads the service detail URL built from the base URL and id 601, and its web
        // view never allows mixed content.
        assertEquals(ApiConfig.BASE_URL + "/page/serviceDetail?id=601", shadowOf((WebView) page.findViewById(R.id.wv_tec_detail)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.wv_tec_detail)).getSettings().getMixedContentMode());
        // Row 2 of the menu is praise.
        chooseFromMenu(page, 2);
        StandIn.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the page knows from the server that this user praised it, and sends none.
        TecDetailActivity again = open();
        chooseFromMenu(again, 2);
        // Read straight away with no wait: the refusal toast is already the latest one.
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentIsPostedAndThePageReloadsItsComments() {
        page.findViewById(R.id.bt_zone_tech_detail_comment).performClick();
        // Taken from the started-for-result entry, so the same intent can be handed back through
        // receiveResult below.
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        AddCommentActivity screen = comment(opened, "服务很专业");
        // The comment screen is expected to finish once the post succeeds.
        StandIn.await(screen::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(page).receiveResult(opened, Activity.RESULT_OK, null);
        // On RESULT_OK the page runs reloadDiv in the web view rather than reloading the detail
        // URL.
        assertEquals("javascript:reloadDiv()", shadowOf((WebView) page.findViewById(R.id.wv_tec_detail)).getLastLoadedUrl());
    }

    @Test
    public void aCommentOnAnItemTheServerLacksIsRefused() {
        // Item 699 is one the server lacks. The title extra is given as an empty string because no
        // page supplies one here.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class)
                .putExtra("com.fentavik.tecId", "699").putExtra("com.fentavik.tecType", "service").putExtra("title", "");
        AddCommentActivity screen = comment(opened, "服务很专业");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容不存在或已下架", ShadowToast.getTextOfLatestToast());
        // After the refusal the comment screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void chatGoesToThePublisherAboutThisItem() {
        page.findViewById(R.id.bt_zone_tech_detail_chatBtn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The chat goes to account 1002, with the item attached as an action with channel
        // "service", type code 49 and the item's title.
        assertEquals("1002", chat.getStringExtra("account"));
        ActionEntity about = (ActionEntity) chat.getSerializableExtra("action");
        assertEquals("service", about.channelcode);
        assertEquals(49, about.typecode);
        assertEquals("宁夏科创技术服务有限公司", about.title);
    }
}
