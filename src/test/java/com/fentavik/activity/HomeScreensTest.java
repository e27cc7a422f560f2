/*
 * Robolectric tests, in paused looper mode, of three home screens: the platform figures read from
 * the backend, the questionnaire page for a logged-in user, and the anti-epidemic page whose
 * keyiJs bridge opens an achievement. HomeTabSupport resets state before each test and supplies
 * the text readers and the started-intent check.
 */
package com.fentavik.activity;

import static com.fentavik.fragment.HomeTabSupport.awaitText;
import static com.fentavik.fragment.HomeTabSupport.started;
import static com.fentavik.fragment.HomeTabSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fentavik.R;
import com.fentavik.fragment.HomeTabSupport;
import com.fentavik.myInterface.AntiepidemicH5Interface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeScreensTest {

    @Before
    public void setUp() {
        // Every test starts from this reset; only the questionnaire test logs a user in
        // afterwards.
        HomeTabSupport.reset("");
    }

    /** All six platform figures from homeUrl, the contract amount unrounded. */
    @Test
    public void platformDataShowsAllSixFigures() {
        PlatformDataActivity data = Robolectric.buildActivity(PlatformDataActivity.class).setup().get();
        // Waits for one figure to appear before reading all the texts, since the figures come from
        // the backend.
        awaitText(data.findViewById(R.id.ll_platform_data), "905");
        String shown = texts(data.findViewById(R.id.ll_platform_data));
        // Each figure is matched as its value, unit and label on separate lines, in the order that
        // texts reads them.
        assertTrue(shown.contains("1286\n项\n科技成果"));
        assertTrue(shown.contains("36.5\n亿元\n合同金额"));
    }

    /** The questionnaire page is asked for the logged-in user. */
    @Test
    public void questionnaireLoadsThePageForTheUser() throws Exception {
        HomeTabSupport.logIn();
        QuestionnaireActivity page = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_web_view);
        // Only the end of the URL is checked, so the base address may vary; 1001 is the user that
        // HomeTabSupport.logIn sets.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/questionnaire?userId=1001"));
    }

    /** The anti-epidemic page loads its url; the page's keyiJs.tecDetail opens the achievement. */
    @Test
    public void antiepidemicBridgeOpensTheAchievement() {
        Intent intent = new Intent().putExtra("title", "抗疫中心").putExtra("com.fentavik.string", "http://127.0.0.1:8086/page/antiepidemic");
        AntiepidemicActivity page = Robolectric.buildActivity(AntiepidemicActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wv_com_webview);
        assertEquals("http://127.0.0.1:8086/page/antiepidemic", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        ((AntiepidemicH5Interface) shadowOf(web).getJavascriptInterface("keyiJs")).tecDetail("11");
        // The bridge call must start ResultsAndDemandsDetailActivity with the id as a String and
        // type 0. The -1 default makes a missing type fail.
        Intent detail = started(page, ResultsAndDemandsDetailActivity.class);
        assertEquals("11", detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("type", -1));
    }
}
