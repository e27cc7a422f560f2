package com.fentavik.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.UserSession;

/** Test helper of the fair tests: the session, views found by their text, the screen started next. */
public final class FairTestKit {
    private FairTestKit() {
    }

    /** Logs in as userId (mobile may be null: no bound mobile); null logs out. */
    public static void login(String userId, String mobile) {
        LoginResponse.LoginInfo info = null;
        if (userId != null) {
            info = new LoginResponse.LoginInfo();
            info.userId = userId;
            info.token = "t" + userId;
            info.mobile = mobile;
            info.showName = "用户" + userId;
        }
        UserSession.setLoginInfo(info);
        // The double-tap guard keeps its last tap across tests, whose clocks start over.
        try {
            java.lang.reflect.Field last = ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, a second after the last one, as the double-tap guard wants. */
    public static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    /** Taps the nearest view around this one that reacts to a tap, as a list row does. */
    public static void tapRow(View view) {
        View row = view;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    /** Waits until no request of the app is under way, then runs what the requests posted. */
    public static void settle() {
        StandIn.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof TaskUtil.TaskThread && t.isAlive()));
    }

    /** The first shown view under root with exactly this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity's window shows the text, and returns its view. */
    public static TextView await(Activity activity, String text) {
        try {
            StandIn.await(() -> text(activity.getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        return text(activity.getWindow().getDecorView(), text);
    }

    private static String texts(View root) {
        if (root instanceof TextView) {
            return root.isShown() ? ((TextView) root).getText() + "|" : "";
        }
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The activity's next started intent, which must open cls. */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
