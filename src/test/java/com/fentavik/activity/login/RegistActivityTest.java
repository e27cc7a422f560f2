/*
 * Tests registration from the log-in screen's register link, and the account's life after it.
 * setUp builds RegistActivity through LoginActivity. fillIn chooses a user type, types a mobile,
 * asks for a code, then types the texted code and a password. The long test registers a person,
 * edits the profile in editProfile, changes the password in SettingActivity, logs out and logs in
 * again. The other tests register a unit, check the form's local rules, and check the server's
 * refusals.
 */
package com.fentavik.activity.login;

import static com.fentavik.activity.login.Accounts.click;
import static com.fentavik.activity.login.Accounts.next;
import static com.fentavik.activity.login.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.baseinfo.BaseInfoActivity;
import com.fentavik.activity.setting.SettingActivity;
import com.fentavik.utils.PlaceCacheUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.imnjh.imagepicker.activity.PhotoPickerActivity;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;
import com.netease.nimlib.ImStore;
import com.velmetia.middleplugin.utils.AccountManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    /**
     * Opened fresh by setUp for each test; fillIn and every test act on it.
     */
    private RegistActivity regist;

    @Before
    public void setUp() {
        Accounts.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_register_btn);
        // Accounts.next checks that the link started RegistActivity and builds that activity from
        // the same intent.
        regist = next(login, RegistActivity.class);
    }

    private void fillIn(int userType, String mobile) {
        click(regist, R.id.tv_user_type);
        Accounts.choose(userType);
        type(regist, R.id.et_regist_phone, mobile);
        // The send button is tapped before smsCode, which waits for the backend to record a code
        // for this mobile.
        click(regist, R.id.bt_send_sms);
        type(regist, R.id.et_regist_check_code, Accounts.smsCode(mobile));
        type(regist, R.id.et_regist_password, "abc123");
    }

    @Test
    public void aNewUserRegistersEditsTheProfileChangesThePasswordAndLogsInAgain() throws Exception {
        fillIn(0, "13900000001");
        click(regist, R.id.bt_regist);
        // Finishing marks the end of registration, which also logs the user in.
        StandIn.await(regist::isFinishing);
        String userId = UserSession.getUserId();
        assertEquals("13900000001", AppPrefs.getLoginInfo().mobile);
        assertEquals(userId, ImStore.get().getAccount());
        // After registering, the screen moves on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        // The read uses the typed password as its default, so a missing entry fails the assert
        // too. The check is that the plain password isn't kept in the Login preferences.
        String kept = regist.getSharedPreferences("Login", android.content.Context.MODE_PRIVATE).getString("password", "abc123");
        assertFalse(kept, kept.contains("abc123"));

        editProfile();
        // The values are read back from the backend's user record rather than from the screen, so
        // they show the save was actually sent.
        JsonObject user = Accounts.user(userId);
        assertEquals("王五", user.get("trueName").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals("兴庆区", user.get("area").getAsString());
        // The avatar is stored as an address under the API's files path, and the session holds the
        // same address.
        assertTrue(user.get("facePhoto").getAsString().startsWith(ApiConfig.BASE_URL + "/files/"));
        assertEquals(user.get("facePhoto").getAsString(), UserSession.getFacePhoto());
        assertEquals("王五", UserSession.getShowName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.tv_change_password);
        ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
        type(change, R.id.et_change_password_old_password, "abc123");
        type(change, R.id.et_change_password_new_password, "xyz789");
        type(change, R.id.et_change_password_confirm_password, "xyz789");
        click(change, R.id.tv_title_bar_right);
        // Waits for the change to finish before logging out, so the server has confirmed the new
        // password.
        StandIn.await(change::isFinishing);

        click(setting, R.id.tv_setting_quit_login);
        // The quit tap opens a confirm dialog; confirming it clears the session, the saved login
        // info and the IM account.
        Accounts.confirm();
        assertFalse(UserSession.isLoggedIn());
        assertNull(AppPrefs.getLoginInfo());
        assertNull(ImStore.get().getAccount());
        // Logging out starts LoginActivity from the settings screen.
        LoginActivity login = next(setting, LoginActivity.class);
        type(login, R.id.et_login_user_id, "13900000001");
        type(login, R.id.et_login_password, "abc123");
        click(login, R.id.tv_login_btn);
        // The old password now fails, and the new one logs in as the same user.
        StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_login_password, "xyz789");
        click(login, R.id.tv_login_btn);
        StandIn.await(login::isFinishing);
        assertEquals(userId, UserSession.getUserId());
    }

    /** Name, sex and address through their dialogs, the avatar through the picker, then saved. */
    private void editProfile() throws Exception {
        // Seeds the place cache with one province, one city and one district, so item 0 of each
        // address list is known. The district is the value the profile then stores.
        PlaceCacheUtil.savePlaces(new Gson().fromJson(
                "[{name:'宁夏回族自治区',children:[{name:'银川市',children:[{name:'兴庆区'}]}]}]", List.class));
        BaseInfoActivity info = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        TextView phone = info.findViewById(R.id.tv_base_info_phone);
        // Waits until the profile has loaded the account, shown by its mobile appearing in the
        // phone field.
        StandIn.await(() -> "13900000001".contentEquals(phone.getText()));

        click(info, R.id.ll_base_info_showname);
        // The name row's dialog is the latest dialog shown; its input and its confirm button are
        // reached through the dialog's own views.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_dialog_input)).setText("王五");
        click(edit.findViewById(R.id.tv_dialog_confirm));
        click(info, R.id.ll_base_info_sex);
        // Item 1 of the sex dialog is checked below as sex 1 in the backend record.
        Accounts.choose(1);
        click(info, R.id.ll_base_info_address);
        View address = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks item 0 in the province, city and district lists, in that order, then confirms the
        // popup.
        for (int id : new int[] {R.id.lv_province, R.id.lv_city, R.id.lv_area}) {
            ((ListView) address.findViewById(id)).performItemClick(null, 0, 0);
        }
        click(address.findViewById(R.id.tv_dialog_confirm));

        // A temporary gallery holding one small file gives the picker exactly one item to show.
        File gallery = Files.createTempDirectory("gallery").toFile();
        Files.write(new File(gallery, "face.png").toPath(), new byte[] {1, 2, 3});
        PhotoPickerActivity.setGalleryDir(gallery);
        // Grants the storage and camera permissions that the upload tap may check, so the tap
        // starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(info.findViewById(R.id.ll_base_info_facephoto).findViewById(R.id.iv_upload_image));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // The picker's views are reached by position: the content root's first child is the list,
        // and its second child is the confirm view.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        click(root.getChildAt(1));
        // The two activities are built separately, so the picker's result is handed back to the
        // profile by hand.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The profile's title-bar right button saves, and the await waits for the save-success
        // toast.
        click(info, R.id.tv_mp_title_right);
        StandIn.await(() -> info.getString(R.string.save_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUnitRegistersAndTheLogInScreenThenOffersItsType() {
        // User type 1 is a unit, so the company and contact fields are filled in as well.
        fillIn(1, "13900000007");
        type(regist, R.id.et_regist_company, "宁夏科技公司");
        type(regist, R.id.et_regist_contact, "赵六");
        click(regist, R.id.bt_regist);
        StandIn.await(regist::isFinishing);
        assertEquals("宁夏科技公司", UserSession.getShowName());
        // A unit account's session reports role 2 and shows the company name.
        assertEquals("2", UserSession.getUserRole());

        AccountManager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After logging out, a fresh log-in screen shows the unit type already chosen, and the
        // unit logs in with the same credentials.
        assertEquals("单位用户", ((TextView) login.findViewById(R.id.tv_login_user_type)).getText().toString());
        Accounts.logIn("13900000007", "abc123");
    }

    @Test
    public void theFormIsCheckedBeforeItIsSent() {
        // With no user type chosen, asking for a code is refused.
        click(regist, R.id.bt_send_sms);
        assertEquals(regist.getString(R.string.user_type_tip), ShadowToast.getTextOfLatestToast());
        click(regist, R.id.tv_user_type);
        Accounts.choose(1);
        // Choosing the unit type reveals the extra unit fields.
        assertEquals(View.VISIBLE, regist.findViewById(R.id.ll_regist_more).getVisibility());
        type(regist, R.id.et_regist_phone, "1390000000");
        click(regist, R.id.bt_send_sms);
        // A ten-digit mobile fails the format check.
        assertEquals(regist.getString(R.string.mobile_format_tip), ShadowToast.getTextOfLatestToast());
        // a unit needs its name and contact
        type(regist, R.id.et_regist_phone, "13900000003");
        type(regist, R.id.et_regist_check_code, "123456");
        type(regist, R.id.et_regist_password, "abc123");
        click(regist, R.id.bt_regist);
        assertEquals(regist.getString(R.string.unit_name_null_tip), ShadowToast.getTextOfLatestToast());
        // The backend never recorded a code, so none of these checks sent a request.
        assertNull(Accounts.state("smsCodes"));
    }

    @Test
    public void aRegisteredMobileOrAWrongCodeIsRefusedByTheServer() {
        click(regist, R.id.tv_user_type);
        Accounts.choose(0);
        type(regist, R.id.et_regist_phone, "13800000001");
        click(regist, R.id.bt_send_sms);
        // A mobile that is already registered is refused when it asks for a code.
        StandIn.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        fillIn(0, "13900000004");
        // Overwrites the correct code that fillIn typed with a different one.
        type(regist, R.id.et_regist_check_code, "000000".equals(Accounts.smsCode("13900000004")) ? "111111" : "000000");
        click(regist, R.id.bt_regist);
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code logs nobody in.
        assertFalse(UserSession.isLoggedIn());
    }
}
