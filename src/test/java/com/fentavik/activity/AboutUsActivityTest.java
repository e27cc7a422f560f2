/*
 * Robolectric tests of AboutUsActivity against the backend that Accounts.start() starts. The about
 * text must match the backend's aboutUs state. The version check must toast when no newer version
 * exists. Once a version with code 2 is put into state, the check must show a ConfirmDialog whose
 * confirm opens the download URL in a view intent.
 */
package com.fentavik.activity;

import static com.fentavik.activity.login.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.activity.login.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private AboutUsActivity about;

    @Before
    public void setUp() {
        Accounts.start();
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @Test
    public void showsTheServersTextAndTheVersion() {
        TextView content = about.findViewById(R.id.tv_about_us_content);
        // The expected text is read from the same backend state that the activity fetches, so the
        // assertion does not hard-code it.
        String text = Accounts.state("aboutUs").getAsJsonObject().get("about").getAsString();
        StandIn.await(() -> text.contentEquals(content.getText()));
        assertEquals("版本号：v 1.0", ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());
    }

    @Test
    public void theVersionCheckOffersOnlyANewerVersion() {
        click(about, R.id.ll_version_update);
        StandIn.await(() -> about.getString(R.string.now_is_the_newest).equals(ShadowToast.getTextOfLatestToast()));

        // Raising the backend's newest version makes the second click take the dialog path instead
        // of the toast.
        Accounts.putState("newVersion", "{versionCode:2,strongUp:0,updateContent:'新增专利检索',"
                + "downloadUrl:'http://127.0.0.1/page/download'}");
        click(about, R.id.ll_version_update);
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("新增专利检索", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        Accounts.confirm();
        // Confirming must start an ACTION_VIEW intent whose data is exactly the downloadUrl from
        // state.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/page/download", download.getDataString());
    }
}
