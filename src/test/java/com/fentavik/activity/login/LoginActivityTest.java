/*
 * Tests LoginActivity against the backend: a password log-in and what it saves, the server's
 * refusals, the local checks, and Weixin and QQ log-ins through the ShareSDK platform stores. Each
 * test starts from a fresh LoginActivity that setUp builds after Accounts.start. A third-party id
 * that no account holds leads to BindMobileActivity, with type 3 and the platform and id as
 * extras. awaitBindScreen checks that intent and builds the screen. On that screen, a mobile and
 * its texted code either finish the log-in or offer to rebind an account that is already tied to
 * another id.
 */
package com.fentavik.activity.login;

import static com.fentavik.activity.login.Accounts.click;
import static com.fentavik.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.dialog.ConfirmDialog;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;
import com.netease.nimlib.ImStore;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built fresh for each test; the logIn helper and every test act on this one screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        Accounts.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Unlike Accounts.logIn, this helper neither waits nor asserts, so tests can check refused
     * log-ins on the same screen.
     */
    private void logIn(String mobile, String password) {
        type(login, R.id.et_login_user_id, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login_btn);
    }

    @Test
    public void logInSavesTheSessionLogsInToImAndBroadcasts() {
        logIn("13800000001", "123456");
        // Finishing is the sign that the log-in completed; the session, the preferences and the IM
        // store are checked only after it.
        StandIn.await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", AppPrefs.getLoginInfo().userId);
        // The session token must equal the token in the backend's record for user 1001.
        assertEquals(Accounts.user("1001").get("token").getAsString(), UserSession.getToken());
        assertEquals("1001", ImStore.get().getAccount());
        // Searches every broadcast the application sent for the login-success action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.login.success".equals(i.getAction())));
    }

    @Test
    public void theServersMessageAnswersAWrongPasswordOrAnUnknownUser() {
        logIn("13800000001", "654321");
        StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn("13800000009", "123456");
        StandIn.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // the account is a person's, not a unit's
        click(login, R.id.tv_login_user_type);
        // Item 1 switches to the unit type. With it, the same correct credentials fail with the
        // unknown-user message.
        Accounts.choose(1);
        // Clears the earlier unknown-user toast so the await below can't pass on that old toast.
        ShadowToast.reset();
        logIn("13800000001", "123456");
        StandIn.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // None of the three refusals saved anything to the session.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void anEmptyAccountOrAShortPasswordIsNotSent() {
        logIn("", "123456");
        // Each message is checked without waiting, so each must be raised before any request. The
        // last case shows that a five-character password is too short.
        assertEquals(login.getString(R.string.account_empty_tip), ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "12345");
        assertEquals(login.getString(R.string.password_lenght_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weixinLogInOfABoundAccount() {
        // Seeds the Weixin platform store with a union id that user 1001 holds, so the button logs
        // in directly, without a bind screen.
        ShareSDK.getPlatform(Wechat.NAME).getDb().put("unionid", "wx-1001");
        click(login, R.id.iv_login_weixin);
        StandIn.await(login::isFinishing);
        assertEquals("1001", UserSession.getUserId());
        assertEquals("1001", ImStore.get().getAccount());
    }

    @Test
    public void qqLogInOfANewAccountBindsAMobileWithItsCode() {
        // An id that no account holds, so this log-in must go through the bind screen.
        ShareSDK.getPlatform(QQ.NAME).getDb().putUserId("qq-new");
        click(login, R.id.iv_login_qq);
        BindMobileActivity bind = awaitBindScreen("qq", "qq-new");

        type(bind, R.id.et_phone, "13900000002");
        click(bind, R.id.tv_get_check_code);
        String code = Accounts.smsCode("13900000002");
        // Any code except the texted one draws the server's wrong-code message first. The real
        // code is then tried on the same screen.
        type(bind, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.tv_title_bar_right);
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, R.id.et_check_code, code);
        click(bind, R.id.tv_title_bar_right);
        StandIn.await(bind::isFinishing);
        assertEquals("13900000002", UserSession.getMobile());
        // The account that binding logged into now carries the QQ id.
        assertEquals("qq-new", Accounts.user(UserSession.getUserId()).get("qq").getAsString());
        assertEquals(UserSession.getUserId(), ImStore.get().getAccount());
    }

    @Test
    public void aMobileBoundToAnotherWeixinIsOfferedForRebinding() {
        // A Weixin id that no account holds, which is then bound with a mobile that already
        // belongs to user 1001.
        ShareSDK.getPlatform(Wechat.NAME).getDb().put("unionid", "wx-other");
        click(login, R.id.iv_login_weixin);
        BindMobileActivity bind = awaitBindScreen("weixin", "wx-other");

        type(bind, R.id.et_phone, "13800000001");
        click(bind, R.id.tv_get_check_code);
        type(bind, R.id.et_check_code, Accounts.smsCode("13800000001"));
        click(bind, R.id.tv_title_bar_right);
        // The server's answer shows a ConfirmDialog, and nobody is logged in yet. Confirming
        // rebinds user 1001 to the new Weixin id and logs in.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(UserSession.isLoggedIn());

        Accounts.confirm();
        StandIn.await(bind::isFinishing);
        assertEquals("1001", UserSession.getUserId());
        assertEquals("wx-other", Accounts.user("1001").get("weixin").getAsString());
    }

    private BindMobileActivity awaitBindScreen(String thirdType, String thirdId) {
        // The bind screen starts only after the server has answered, so the test waits for an
        // intent to appear before taking it.
        StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("type", 0));
        assertEquals(thirdType, started.getStringExtra("thirdType"));
        assertEquals(thirdId, started.getStringExtra("thirdId"));
        return Robolectric.buildActivity(BindMobileActivity.class, started).setup().get();
    }
}
