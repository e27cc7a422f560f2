/*
 * Drives the settings and feedback screens under Robolectric, with Accounts.start run before each
 * test. One test fills the SD-card glide folder and the app cache dir, checks that the clear-cache
 * dialog counts both, confirms, then checks that both files are gone and a second count reads 0KB.
 * Another logs in, logs out through the confirm dialog, and checks that a fresh settings screen
 * hides the logout row and sends a password change to login. The last checks that blank feedback
 * is refused and that typed feedback ends up in the "feedbacks" state.
 */
package com.fentavik.activity.setting;

import static com.fentavik.activity.login.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.login.Accounts;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.utils.StorageUtil;
import com.google.gson.JsonElement;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Accounts.start();
    }

    /**
     * Reads the message of the most recent dialog, so it must be called after the click that
     * opened it.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
    }

    @Test
    public void clearingTheCacheDeletesWhatTheDialogCounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File glide = new File(StorageUtil.getSdCardPath() + "/glide/image.0");
        File page = new File(setting.getCacheDir(), "page.tmp");
        glide.getParentFile().mkdirs();
        Files.write(glide.toPath(), new byte[2048]);
        Files.write(page.toPath(), new byte[1024]);
        glide.setLastModified(1000);
        page.setLastModified(1000);

        click(setting, R.id.tv_setting_clear_cache);
        // 2048 bytes in the glide file plus 1024 in the cache dir make 3072 bytes, shown as
        // 3.00KB.
        assertEquals(setting.getString(R.string.clear_cache_tip, "3.00KB"), dialogText());
        Accounts.confirm();
        // The clear is awaited through its toast, since the file checks below come after it.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(setting.getString(R.string.clear_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(glide.exists());
        assertFalse(page.exists());
        click(setting, R.id.tv_setting_clear_cache);
        assertEquals(setting.getString(R.string.clear_cache_tip, "0KB"), dialogText());
    }

    @Test
    public void afterLoggingOutTheScreensThatNeedALogInLeadToIt() {
        Accounts.logIn("13800000001", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.tv_setting_quit_login);
        Accounts.confirm();
        // Confirming the logout closes the settings screen, and Accounts.next checks that login is
        // the screen opened next.
        assertTrue(setting.isFinishing());
        Accounts.next(setting, LoginActivity.class);

        // A second settings screen, built after logout, shows the logged-out state.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.ll_setting_quit_login).getVisibility());
        click(setting, R.id.tv_change_password);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentUnlessItIsEmpty() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Whitespace alone counts as empty and gets the cannot-be-null toast.
        Accounts.type(feedback, R.id.et_feedback_content, "   ");
        click(feedback, R.id.tv_title_bar_right);
        assertEquals(feedback.getString(R.string.feedback_content_cannot_be_null), ShadowToast.getTextOfLatestToast());

        Accounts.type(feedback, R.id.et_feedback_content, "希望增加专利检索");
        click(feedback, R.id.tv_title_bar_right);
        // Sending is awaited until the screen finishes; the sent text is then read back as the
        // first entry of the "feedbacks" state.
        StandIn.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submit_feedback_success), ShadowToast.getTextOfLatestToast());
        JsonElement sent = Accounts.state("feedbacks").getAsJsonArray().get(0);
        assertEquals("希望增加专利检索", sent.getAsJsonObject().get("content").getAsString());
    }
}
