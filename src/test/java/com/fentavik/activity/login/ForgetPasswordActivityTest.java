/*
 * Tests the forgotten-password flow that starts from the log-in screen's link. setUp opens
 * ForgetPasswordActivity through LoginActivity and picks the first user type. submit types a
 * mobile, a code and a new password, then taps submit. One test resets a password with the texted
 * code and logs in with the new one; the other walks through the local checks and the server's
 * refusals.
 */
package com.fentavik.activity.login;

import static com.fentavik.activity.login.Accounts.click;
import static com.fentavik.activity.login.Accounts.next;
import static com.fentavik.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fentavik.R;
import com.fentavik.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private ForgetPasswordActivity forget;

    @Before
    public void setUp() {
        Accounts.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_forget_password);
        forget = next(login, ForgetPasswordActivity.class);
        click(forget, R.id.tv_user_type);
        // Item 0 of the user-type dialog is picked. In LoginActivityTest the same account is
        // unknown once type 1 is chosen, so item 0 is needed for it.
        Accounts.choose(0);
    }

    private void submit(String mobile, String code, String password) {
        type(forget, R.id.et_forget_phone, mobile);
        type(forget, R.id.et_forget_check_code, code);
        type(forget, R.id.et_forget_password, password);
        click(forget, R.id.bt_forget_submit);
    }

    @Test
    public void theTextedCodeResetsThePassword() {
        type(forget, R.id.et_forget_phone, "13800000001");
        click(forget, R.id.bt_forget_send_sms);
        submit("13800000001", Accounts.smsCode("13800000001"), "newpass1");
        StandIn.await(forget::isFinishing);
        assertEquals(forget.getString(R.string.modify_successfully), ShadowToast.getTextOfLatestToast());
        Accounts.logIn("13800000001", "newpass1");
    }

    @Test
    public void theInputAndTheCodeAreChecked() {
        submit("13800000001", "", "newpass1");
        assertEquals(forget.getString(R.string.please_input_check_code), ShadowToast.getTextOfLatestToast());
        // A code is filled in so that the password check is reached. A new password equal to the
        // mobile is then refused locally, with no await.
        submit("13800000001", "123456", "13800000001");
        assertEquals(forget.getString(R.string.psw_equal), ShadowToast.getTextOfLatestToast());

        type(forget, R.id.et_forget_phone, "13800000009");
        click(forget, R.id.bt_forget_send_sms);
        StandIn.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_forget_phone, "13800000001");
        click(forget, R.id.bt_forget_send_sms);
        String code = Accounts.smsCode("13800000001");
        // Chooses any code other than the texted one, so the server must answer with its
        // wrong-code message.
        submit("13800000001", code.equals("000000") ? "111111" : "000000", "newpass1");
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open.
        assertFalse(forget.isFinishing());
    }
}
