package com.fentavik.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Test helper of the fair tests: the session, screens opened and their views found by text, picked files. */
public final class FairTestKit {
    private FairTestKit() {
    }

    /** Logs in as userId (mobile null: none bound); a null userId logs out. */
    public static void login(String userId, String mobile) {
        LoginResponse.LoginInfo info = null;
        if (userId != null) {
            info = new LoginResponse.LoginInfo();
            info.userId = userId;
            info.token = "t" + userId;
            info.mobile = mobile;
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

    /** Opens the screen with the intent's extras and lets its first requests finish. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        settle();
        return activity;
    }

    /** The first shown view under root with exactly this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows the text, and returns its view. */
    public static TextView await(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        try {
            StandIn.await(() -> text(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        return text(root, text);
    }

    private static String texts(View root) {
        if (root instanceof TextView) {
            return root.isShown() ? ((TextView) root).getText() + "|" : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** The screen's next started intent, which must open cls. */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap, a second after the last one, as the double-tap guard wants. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    /** The picker's answer naming these image files, made in the cache (names starting "gone" are not made). */
    public static Intent picked(String... names) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            if (!name.startsWith("gone")) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
                }
            }
            paths.add(file.getAbsolutePath());
        }
        return new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", paths);
    }
}
