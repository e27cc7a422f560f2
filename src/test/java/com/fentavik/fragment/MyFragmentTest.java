/*
 * Checks the "my" tab logged in and logged out. openMyTab builds the main screen, switches to the
 * tab, takes the view of its MyFragment and drains the screens the other tabs started, so each tap
 * then reads only its own intent. Logged in, each row opens its screen and the header shows the
 * user's name. Logged out, every row but "关于我们" opens login, and a login result brings the name
 * back.
 */
package com.fentavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.AboutUsActivity;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.OfflineActionActivity;
import com.fentavik.activity.action.MyActionKindListActivity;
import com.fentavik.activity.baseinfo.BaseInfoActivity;
import com.fentavik.activity.collect.MyCollectActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.activity.setting.SettingActivity;
import com.fentavik.personal.CardActivity;
import com.fentavik.personal.Screens;
import com.ky.syntask.protocol.ApiConfig;
import com.velmetia.middleplugin.nim.main.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "my" tab's header and rows. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MainActivity main;
    private View my;

    @Before
    public void setUp() {
        StandIn.start();
    }

    private void openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        // The last MyFragment found among the attached fragments supplies the view that the rows
        // are looked up in.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                my = fragment.getView();
            }
        }
        // getNextStartedActivity removes the intent it returns, so the loop empties the queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the other tabs started
        }
    }

    private Intent tap(String row) {
        Screens.tap(my, row);
        return shadowOf(main).getNextStartedActivity();
    }

    private String header() {
        return ((TextView) my.findViewById(R.id.tv_my_fragment_showname)).getText().toString();
    }

    @Test
    public void loggedInHeaderAndRows() {
        // The login comes before the tab is built, so the header shows the name on its first load.
        Screens.login();
        openMyTab();
        assertEquals("张工", header());
        Object[][] rows = {{"基本信息", BaseInfoActivity.class}, {"我的消息", MessageActivity.class},
                {"我的线上活动", MyActionKindListActivity.class}, {"名片夹", CardActivity.class},
                {"关于我们", AboutUsActivity.class}};
        for (Object[] row : rows) {
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), tap((String) row[0]).getComponent().getClassName());
        }
        Intent action = tap("我的活动");
        assertEquals(OfflineActionActivity.class.getName(), action.getComponent().getClassName());
        // The activity url carries user 1001 as a query parameter after the base url.
        assertEquals(ApiConfig.BASE_URL + "/page/partActListHome?userId=1001", action.getStringExtra("com.fentavik.string"));
        Intent collect = tap("我的收藏");
        // The collect intent is resolved through the package manager rather than read from its
        // component, so an intent naming only an action also matches.
        assertEquals(MyCollectActivity.class.getName(),
                main.getPackageManager().resolveActivity(collect, 0).activityInfo.name);
        my.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutRowsAskForLoginAndTheHeaderFollowsIt() {
        Screens.logout();
        openMyTab();
        assertEquals("未登录", header());
        for (String row : new String[] {"未登录", "基本信息", "我的消息", "我的直播", "我的活动", "我的线上活动", "我的收藏", "名片夹"}) {
            assertEquals(row, LoginActivity.class.getName(), tap(row).getComponent().getClassName());
        }
        assertEquals(AboutUsActivity.class.getName(), tap("关于我们").getComponent().getClassName());
        // The intent of the header's login tap is kept, to be answered below.
        Intent login = tap("未登录");
        Screens.login();
        // Sending RESULT_OK back for that login intent, once logged in, makes the header show the
        // name.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("张工", header());
    }
}
