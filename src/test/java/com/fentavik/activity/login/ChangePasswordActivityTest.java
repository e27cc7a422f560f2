/*
 * Checks that ChangePasswordActivity refuses three bad submissions made on one open screen. New
 * passwords that differ are caught locally. A wrong old password is refused by the server, and
 * user 1001's stored password stays the same. A new password equal to the account's user id is
 * caught locally.
 */
package com.fentavik.activity.login;

import static com.fentavik.activity.login.Accounts.click;
import static com.fentavik.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.ky.syntask.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void mismatchedNewPasswordsOrAWrongOldOneChangeNothing() {
        Accounts.start();
        Accounts.logIn("13800000001", "123456");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_change_password_old_password, "123456");
        type(change, R.id.et_change_password_new_password, "abcdef");
        type(change, R.id.et_change_password_confirm_password, "abcdeg");
        click(change, R.id.tv_title_bar_right);
        // There is no await here, because the mismatch toast appears before any request is sent.
        assertEquals(change.getString(R.string.new_psw_and_sure_psw_not_match), ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_change_password_old_password, "654321");
        type(change, R.id.et_change_password_confirm_password, "abcdef");
        click(change, R.id.tv_title_bar_right);
        // The old password is now wrong but the two new ones match, so this submission reaches the
        // server, and the test waits for the server's message.
        StandIn.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("123456", Accounts.user("1001").get("password").getAsString());

        // a new password equal to the account is refused before anything is sent
        UserSession.getLoginInfo().userId = "abcdef";
        // The old password is correct again and the new ones match, so only the rule against a
        // password equal to the user id can refuse this one.
        type(change, R.id.et_change_password_old_password, "123456");
        click(change, R.id.tv_title_bar_right);
        assertEquals(change.getString(R.string.password_equal), ShadowToast.getTextOfLatestToast());
    }
}
