/*
 * Checks that tapping the home page's policy block moves the main pager to the information tab,
 * index 2, and its channel pager to the policy channel, index 3. A policy row opens the detail
 * screen with id 117, type "policy" and the policy item itself. Tapping the service tab moves to
 * channel 1, whose rows open with type "service".
 */
package com.fentavik.fragment;

import static com.fentavik.fragment.HomeTabSupport.awaitText;
import static com.fentavik.fragment.HomeTabSupport.started;
import static com.fentavik.fragment.HomeTabSupport.tap;
import static com.fentavik.fragment.HomeTabSupport.tapText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.activity.MainActivity;
import com.fentavik.protocol.data.mode.PolicyInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InformationFragmentTest {

    /** The home's policy block opens the information tab on its policy channel; its tabs switch channels. */
    @Test
    public void homeOpensTheInformationTabOnTheChannelItNames() {
        HomeTabSupport.reset(HomeFragmentTest.YINCHUAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.ll_policy));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main_viewpager)).getCurrentItem());
        ViewPager channels = main.findViewById(R.id.vp_information);
        assertEquals(3, channels.getCurrentItem());
        awaitText(channels, "宁夏科技成果转化若干措施");

        // tapText climbs from the text to the nearest parent with a click listener and taps that
        // row.
        tapText(channels, "宁夏科技成果转化若干措施");
        Intent detail = started(main, InformationDetailActivity.class);
        assertEquals(117, detail.getIntExtra("id", 0));
        assertEquals("policy", detail.getStringExtra("type"));
        // The serialized content must be the same policy item, id 117, as the id extra.
        assertEquals(117, ((PolicyInfor) detail.getSerializableExtra("com.fentavik.content")).id);

        View serviceTab = main.findViewById(R.id.tv_information_service);
        tap(serviceTab);
        assertEquals(1, channels.getCurrentItem());
        awaitText(channels, "技术经纪人培训开班");
        tapText(channels, "技术经纪人培训开班");
        assertEquals("service", started(main, InformationDetailActivity.class).getStringExtra("type"));
    }
}
