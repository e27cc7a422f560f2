/*
 * Checks the home tab of the main screen under a paused main looper, where posted work runs only
 * when the test idles it. Each test starts with HomeTabSupport.reset, given either the YINCHUAN
 * cached city or none, then builds MainActivity and waits for text to show. The tests cover the
 * home data and where each tap leads, picking a channel from the location or from the city grid,
 * the guess list rotating through its six kinds and stopping once all are empty, and a guess row
 * opening a detail page that names its item.
 */
package com.fentavik.fragment;

import static com.fentavik.fragment.HomeTabSupport.awaitText;
import static com.fentavik.fragment.HomeTabSupport.clickable;
import static com.fentavik.fragment.HomeTabSupport.started;
import static com.fentavik.fragment.HomeTabSupport.tap;
import static com.fentavik.fragment.HomeTabSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.baidu.location.LocationClient;
import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.AntiepidemicActivity;
import com.fentavik.activity.CollegeDetailActivity;
import com.fentavik.activity.ExpertDetailActivity;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.login.Accounts;
import com.fentavik.activity.PatentDetailActivity;
import com.fentavik.activity.PlatformDataActivity;
import com.fentavik.activity.QuestionnaireActivity;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.ShareHallActivity;
import com.fentavik.activity.TecServiceCompanyActivity;
import com.fentavik.activity.city.FairDetailActivity;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFragmentTest {
    /**
     * Cached city JSON for channel 64, also used by the information tab test.
     */
    static final String YINCHUAN = "{\"channelName\":\"宁夏技术市场\",\"channelPlace\":\"宁夏回族自治区银川市\","
            + "\"channelId\":\"64\",\"channelUserId\":\"9001\",\"yunId\":\"y64\"}";

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home page from a cached city: notices, figures, fairs, and the screen each kind of tap opens. */
    @Test
    public void homeShowsItsDataAndEachTapOpensItsScreen() {
        HomeTabSupport.reset(YINCHUAN);
        MainActivity main = start();
        View home = main.findViewById(R.id.rv_home_list);
        awaitText(home, "2026宁夏科技成果对接会");
        String shown = texts(home);
        assertTrue(shown.contains("关于举办2026年科技成果对接会的通知"));
        // texts puts one TextView per line, so the figure, its unit and its label come as three
        // lines.
        assertTrue(shown.contains("1286\n项\n科技成果"));

        // The first action row opens fair 1, with its title in the intent.
        tap(((LinearLayout) main.findViewById(R.id.ll_action_item)).getChildAt(0));
        Intent fair = started(main, FairDetailActivity.class);
        assertEquals("1", fair.getStringExtra("com.fentavik.fairId"));
        assertEquals("2026宁夏科技成果对接会", fair.getStringExtra("com.fentavik.title"));

        BGABanner banner = main.findViewById(R.id.banner_qa_accordion);
        // The wait lasts until both banner items are bound, before the first one is clicked.
        StandIn.await(() -> banner.getItemCount() == 2);
        banner.getItemView(0).performClick();
        assertEquals("http://127.0.0.1:8086/page/antiepidemic",
                started(main, AntiepidemicActivity.class).getStringExtra("com.fentavik.string"));

        tap(main.findViewById(R.id.iv_questionnaire));
        started(main, QuestionnaireActivity.class);
        tap(main.findViewById(R.id.tv_platform_data_more));
        started(main, PlatformDataActivity.class);
        tap(main.findViewById(R.id.iv_hall));
        started(main, ShareHallActivity.class);

        ViewPager tabs = main.findViewById(R.id.vp_main_viewpager);
        tap(main.findViewById(R.id.iv_results));
        // The results shortcut switches the main pager to its second page, index 1.
        assertEquals(1, tabs.getCurrentItem());
    }

    /** No cached city: the located city is matched, saved, put in the session and broadcast. */
    @Test
    public void locatedCityIsMatchedSavedAndBroadcast() {
        // An empty cached city makes the home page use the location set below.
        HomeTabSupport.reset("");
        LocationClient.setLocation("宁夏回族自治区", "石嘴山市", "大武口区");
        MainActivity main = start();
        TextView channel = main.findViewById(R.id.tv_home_channel_name);
        StandIn.await(() -> "石嘴山科创".contentEquals(channel.getText()));
        // The matched channel 6402 is saved in the prefs, set in the session, and announced with
        // the collect-type refresh broadcast.
        assertTrue(AppPrefs.getCityJson().contains("\"channelId\":\"6402\""));
        assertEquals("6402", UserSession.getChannelId());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refresh.collect.type".equals(i.getAction())));
    }

    /** No channel for the location: the city list is shown; the city picked is kept for the next start. */
    @Test
    public void pickedCityIsCachedForTheNextStart() {
        HomeTabSupport.reset("");
        LocationClient.setLocation("广东省", "深圳市", "南山区");
        MainActivity main = start();
        GridView grid = main.findViewById(R.id.gv_city);
        // With no match the city grid shows three choices; position 2 is channel 11.
        StandIn.await(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 3);
        grid.performItemClick(null, 2, 2);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("11", UserSession.getChannelId());

        // A second start reads the city picked above from the prefs, so it shows that channel's
        // name and keeps the grid hidden.
        MainActivity again = start();
        TextView channel = again.findViewById(R.id.tv_home_channel_name);
        awaitText(again.findViewById(R.id.rv_home_list), "2026宁夏科技成果对接会");
        assertEquals("北京技术交易", channel.getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.gv_city).getVisibility());
    }

    /** Each "换一换" tap asks the next kind's change url; the kind comes round again with a new batch. */
    @Test
    public void guessListRotatesThroughEachKind() {
        HomeTabSupport.reset(YINCHUAN);
        MainActivity main = start();
        LinearLayout guess = main.findViewById(R.id.ll_home_guess_list);
        View change = main.findViewById(R.id.tv_home_change);
        // Each row gives a guess row's title, the screen its tap opens, the extra key and the
        // value expected; patents and service companies carry an int, so 201 and 601 are boxed and
        // compared as Integer.
        Object[][] kinds = {
                {"马铃薯脱毒种薯繁育技术", ResultsAndDemandsDetailActivity.class, "id", "101"},
                {"宁夏枸杞烘干装置", PatentDetailActivity.class, "com.fentavik.int", 201},
                {"宁夏大学", CollegeDetailActivity.class, "id", "3001"},
                {"李教授", ExpertDetailActivity.class, "id", "4001"},
                {"求购枸杞分选设备技术", ResultsAndDemandsDetailActivity.class, "id", "501"},
                {"宁夏科创技术服务有限公司", TecServiceCompanyActivity.class, "com.fentavik.int", 601},
        };
        for (Object[] kind : kinds) {
            awaitText(guess, (String) kind[0]);
            tap(clickable(guess.getChildAt(0)));
            Intent intent = started(main, (Class<?>) kind[1]);
            assertEquals(kind[3], intent.getExtras().get((String) kind[2]));
            // The change tap moves the guess list on to the next kind.
            tap(change);
        }
        // After all six kinds the first comes round again with a new batch, so its old title is
        // gone.
        awaitText(guess, "设施农业节水灌溉技术");
        assertFalse(texts(guess).contains("马铃薯脱毒种薯繁育技术"));
    }

    /** With every kind empty, each is asked for once and the guess list then stops asking. */
    @Test
    public void guessListStopsAfterEveryKindCameBackEmpty() {
        HomeTabSupport.reset(YINCHUAN);
        String[] lists = {"achievements", "patents", "colleges", "experts", "demands", "providers"};
        for (String list : lists) {
            Accounts.putState(list, "[]");
        }
        start();
        // guessTurns counts the asks per list; the wait ends once all six lists have been asked.
        StandIn.await(() -> Accounts.state("guessTurns") != null && Accounts.state("guessTurns").getAsJsonObject().size() == lists.length);
        FairTestKit.settle();
        // Two more seconds of main-looper time, settled on both sides, give the list room to make
        // any further ask before the counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        FairTestKit.settle();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> turns : Accounts.state("guessTurns").getAsJsonObject().entrySet()) {
            // Each list must have been asked exactly once; the key names the list in a failure.
            assertEquals(turns.getKey(), 1, turns.getValue().getAsInt());
        }
    }

    /** A "猜你喜欢" row opens its own item: the page that the detail screen loads names it. */
    @Test
    public void aGuessRowOpensTheDetailOfItsItem() {
        HomeTabSupport.reset(YINCHUAN);
        MainActivity main = start();
        LinearLayout guess = main.findViewById(R.id.ll_home_guess_list);
        awaitText(guess, "马铃薯脱毒种薯繁育技术");
        tap(clickable(guess.getChildAt(0)));
        Intent intent = started(main, ResultsAndDemandsDetailActivity.class);
        // The intent from the tap starts the detail screen itself.
        ResultsAndDemandsDetailActivity detail = Robolectric.buildActivity(ResultsAndDemandsDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.wv_com_webview);
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // StandIn.fetch reads the page at the loaded url, whose heading must be the tapped item's
        // title.
        assertTrue(StandIn.fetch(shadowOf(web).getLastLoadedUrl()).contains("<h1>马铃薯脱毒种薯繁育技术</h1>"));
    }
}
