/*
 * Checks the base-info screen for a logged-in account. The name, sex and address rows answer with
 * a "can not modify" toast and open no dialog. A save that waits on a picked avatar whose upload
 * fails still closes its waiting dialog. Both tests set up the account state and log in before
 * building the activity, and wait for the shown name before acting.
 */
package com.fentavik.activity.baseinfo;

import static com.fentavik.activity.login.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.action.FairTestKit;
import com.fentavik.activity.login.Accounts;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoActivityTest {

    @Test
    public void anAuthenticatedUserCannotChangeNameSexOrAddress() {
        Accounts.start();
        Accounts.logIn("13800000001", "123456");
        BaseInfoActivity info = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tv_base_info_name);
        // The name is filled in after setup, so the test waits for it before it reads the other
        // fields.
        StandIn.await(() -> "张工".contentEquals(name.getText()));
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.tv_base_info_phone)).getText().toString());
        // Keeps whichever dialog is latest before the taps, so the final assertSame proves that
        // none of the three rows opened a new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int row : new int[] {R.id.ll_base_info_showname, R.id.ll_base_info_sex, R.id.ll_base_info_address}) {
            // The toast is reset for each row, so each assertion reads the toast of this tap and
            // not one left over from the previous row.
            ShadowToast.reset();
            click(info, row);
            assertEquals(info.getString(R.string.auth_can_not_modify), ShadowToast.getTextOfLatestToast());
        }
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /** A save that waits for the avatar's upload: when the upload fails, its waiting dialog closes. */
    @Test
    public void aSaveWaitingOnAFailedUploadClosesItsDialog() throws Exception {
        Accounts.start();
        JsonArray users = Accounts.state("users").getAsJsonArray();
        // Gives the first seeded user a province and writes the users back before login, so the
        // screen loads a changed profile.
        users.get(0).getAsJsonObject().addProperty("province", "宁夏回族自治区");
        Accounts.putState("users", users.toString());
        Accounts.logIn("13800000001", "123456");
        BaseInfoActivity info = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        StandIn.await(() -> "张工".contentEquals(((TextView) info.findViewById(R.id.tv_base_info_name)).getText()));
        // Hands the screen a picked image as the result of a request with code 0. The save below
        // must then wait for that image's upload.
        info.onActivityResult(0, Activity.RESULT_OK, FairTestKit.picked("gone.png"));
        click(info, R.id.tv_mp_title_right);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // This ends only once the dialog is dismissed. If the failed upload left it open, the wait
        // would not finish.
        StandIn.await(() -> !waiting.isShowing());
    }
}
