/*
 * Drives BaseInfoActivity's phone row into BindMobileActivity and back again, in two cases: an
 * account without a mobile binds one (type 3), and an account with a mobile changes it (type 4).
 * openFromPhoneRow builds the profile, waits for it to load, taps the row and checks the type
 * extra; it then fills in a mobile and the code texted to it. returnTo waits for the bind screen
 * to finish with RESULT_OK and hands that result back to the profile, whose phone field is then
 * checked. The info field carries the profile from one helper to the other, so openFromPhoneRow
 * must run first.
 */
package com.fentavik.activity.login;

import static com.fentavik.activity.login.Accounts.click;
import static com.fentavik.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.baseinfo.BaseInfoActivity;
import com.ky.syntask.utils.UserSession;
import com.velmetia.middleplugin.utils.AccountManager;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The profile's phone row: binding a mobile (type 3) or changing it (type 4). */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    /**
     * Set by openFromPhoneRow, then read by returnTo and by the tests' final checks on the phone
     * field.
     */
    private BaseInfoActivity info;

    @Before
    public void setUp() {
        Accounts.start();
    }

    /** Opens the profile, then the bind screen from its phone row, with the mobile typed and texted a code. */
    private BindMobileActivity openFromPhoneRow(int type, String mobile) {
        info = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tv_base_info_name);
        // Waits until the profile's load has filled in the name, so the tap acts on the loaded
        // account rather than an empty screen.
        StandIn.await(() -> name.length() > 0);
        click(info, R.id.ll_base_info_phone);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // The type extra is the only part of the intent that is checked: 3 for an account without
        // a mobile, 4 for one that has a mobile.
        assertEquals(type, started.intent.getIntExtra("type", 0));
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, started.intent).setup().get();
        type(bind, R.id.et_phone, mobile);
        click(bind, R.id.tv_get_check_code);
        type(bind, R.id.et_check_code, Accounts.smsCode(mobile));
        return bind;
    }

    private void returnTo(BindMobileActivity bind) {
        StandIn.await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The profile and the bind screen are built separately, so the bind screen's result is
        // delivered to the profile by hand; only then does the profile show the new mobile.
        shadowOf(info).receiveResult(new Intent(info, BindMobileActivity.class), Activity.RESULT_OK, null);
    }

    @Test
    public void anAccountWithoutAMobileBindsOne() {
        // Seeds the QQ platform's local store with an id that user 1002 holds, so tapping the QQ
        // button logs in as that account. The later type-3 check shows this account has no mobile.
        ShareSDK.getPlatform(QQ.NAME).getDb().putUserId("qq-1002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_login_qq);
        StandIn.await(login::isFinishing);

        BindMobileActivity bind = openFromPhoneRow(3, "13900000005");
        // The title bar's right button submits the bind.
        click(bind, R.id.tv_title_bar_right);
        returnTo(bind);
        assertEquals(bind.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000005", Accounts.user("1002").get("mobile").getAsString());
        assertEquals("13900000005", ((TextView) info.findViewById(R.id.tv_base_info_phone)).getText().toString());
    }

    @Test
    public void theMobileChangesWithItsCodeAndThePassword() {
        Accounts.logIn("13800000001", "123456");
        BindMobileActivity bind = openFromPhoneRow(4, "13900000006");
        type(bind, R.id.et_bind_mobile_password, "654321");
        click(bind, R.id.tv_title_bar_right);
        // The server refuses a wrong password with its message and the screen stays open. The same
        // code is then reused together with the right password.
        StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, R.id.et_bind_mobile_password, "123456");
        click(bind, R.id.tv_title_bar_right);
        returnTo(bind);
        assertEquals(bind.getString(R.string.change_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000006", UserSession.getMobile());
        assertEquals("13900000006", ((TextView) info.findViewById(R.id.tv_base_info_phone)).getText().toString());
        // Logging out and then back in with the new mobile and the unchanged password proves the
        // change reached the backend, not only the session.
        AccountManager.logout();
        Accounts.logIn("13900000006", "123456");
    }
}
