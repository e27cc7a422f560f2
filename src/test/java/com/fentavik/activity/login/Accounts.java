package com.fentavik.activity.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fentavik.R;
import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;
import com.velmetia.middleplugin.utils.AccountManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helper for the account screens: the stand-in's state, taps and typing, a log-in. */
public final class Accounts {
    private Accounts() {
    }

    /** Reseeds the stand-in; logged out, no remembered account, user type or tap (of an earlier clock). */
    public static void start() {
        StandIn.start();
        try {
            Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AccountManager.logout();
        AppPrefs.saveUserType(0);
        AppPrefs.saveLastAccountPhone("");
    }

    /** A top-level value of the stand-in's state (it lives outside Robolectric's class loader). */
    public static JsonElement state(String key) {
        return JsonParser.parseString(standIn(null, null).toString()).getAsJsonObject().get(key);
    }

    /** Replaces a top-level value of the stand-in's state. */
    public static void putState(String key, String json) {
        standIn(key, json);
    }

    /** The state as JSON text; or, with a key, sets that key to the JSON value. */
    private static Object standIn(String key, String json) {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class<?> server = Class.forName("stub.server.BackendServer", true, loader);
            Field field = server.getDeclaredField("state");
            field.setAccessible(true);
            Object state = field.get(null);
            synchronized (server) {
                if (key == null) {
                    return state.toString();
                }
                Class<?> element = loader.loadClass("com.google.gson.JsonElement");
                Object value = loader.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, json);
                return state.getClass().getMethod("add", String.class, element).invoke(state, key, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's user with this id. */
    public static JsonObject user(String userId) {
        for (JsonElement e : state("users").getAsJsonArray()) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Waits for the code that the stand-in texted to the mobile, and for the screen's loading dialog to close on
     * its answer, as a user must: a tap under that dialog would start a task that its closing interrupts.
     */
    public static String smsCode(String mobile) {
        String[] code = new String[1];
        StandIn.await(() -> {
            JsonElement codes = state("smsCodes");
            for (JsonElement e : codes == null ? new JsonArray() : codes.getAsJsonArray()) {
                if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                    code[0] = e.getAsJsonObject().get("code").getAsString();
                }
            }
            return code[0] != null;
        });
        StandIn.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return code[0];
    }

    /** A tap, a second after the last one, so that the screens' double-tap guards let it through. */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks an item of the UserTypeDialog that is showing. */
    public static void choose(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        list.performItemClick(null, position, position);
    }

    /** Confirms the ConfirmDialog that is showing. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_dialog_confirm));
    }

    /** Builds the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on the log-in screen with a mobile and password. */
    public static void logIn(String mobile, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.et_login_user_id, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login_btn);
        StandIn.await(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
    }
}
