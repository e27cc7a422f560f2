/*
 * Runs the app as a command-line program: main hands the nested Screen class to JUnitCore, prints
 * each failure's trace to stderr, and exits with status 0 only on success. Screen.start finds the
 * launcher activity and visits at most 12 screens, giving each up to 20 rounds. Each round calls
 * settle, which advances the paused main looper, answers permission requests and waits while
 * TaskUtil threads are alive. It then prints changed texts and new dialogs, and follows any
 * same-package activity that was started. When nothing was started, it tries a tap on a go-ahead
 * word, then a pager swipe. When neither works, that screen's rounds end.
 */
package com.fentavik.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ky.syntask.utils.TaskUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: runs the manifest's launcher activity under Robolectric against the backend
 * stand-in, lets its looper run, follows each activity that it starts, as Android would, and prints
 * each screen's visible texts and each dialog that it shows. Where a screen waits for the user, it
 * does what a user would: allows a permission request, taps the control whose text is one of the
 * words given in -Dlaunch.tap (default 同意,立即体验,跳过), or else swipes a page on. The device
 * reports its location (for the home tab's channel) as Yinchuan.
 * Not a test: surefire's includes do not match it.
 */
public final class Launch {
    /**
     * Preinstrumented jars are switched off before the run starts, since the property must be set
     * before Robolectric reads it.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * PAUSED looper mode keeps posted work queued until settle idles the main looper, so this code
     * decides how far the looper clock moves.
     */
    @RunWith(RobolectricTestRunner.class)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Screen {
        /**
         * Counts the first screen too, so a chain of activities starting one another ends after
         * 12.
         */
        private static final int MAX_SCREENS = 12;
        /**
         * Dialogs already printed, kept across screens so each dialog is reported once.
         */
        private final Set<Dialog> printedDialogs = new HashSet<>();
        /**
         * The last permission request that was answered. It is compared by reference, so a request
         * that stays the activity's last one is not answered twice.
         */
        private ShadowActivity.PermissionsRequest granted;

        @Test
        public void start() throws Exception {
            // Comma-separated. A control can be tapped only if its trimmed text equals one of
            // these words exactly.
            List<String> tapWords = Arrays.asList(System.getProperty("launch.tap", "同意,立即体验,跳过").split(","));
            // Set before the first activity starts, so code that reads LocationClient gets this
            // location from the start.
            LocationClient.setLocation("宁夏回族自治区", "银川市", "兴庆区");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            // Only activities in this package that declare MAIN with LAUNCHER are found. If
            // several match, the first one is used.
            if (found.isEmpty()) {
                throw new IllegalStateException("no LAUNCHER activity in the manifest");
            }
            intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            Activity activity = open(intent);
            // next stays null unless this activity starts another one in the same package, and a
            // null next ends the loop.
            for (int screens = 1; activity != null && screens < MAX_SCREENS; screens++) {
                List<String> printed = null;
                Activity next = null;
                // If a round starts nothing and finds nothing to tap or swipe, the screen's loop
                // ends early.
                for (int round = 0; round < 20 && next == null; round++) {
                    settle(activity);
                    // The lists are compared element by element, so a screen is printed again only
                    // when its texts change.
                    if (!texts(activity).equals(printed)) {
                        printed = texts(activity);
                        print("== " + activity.getClass().getName(), printed);
                    }
                    printNewDialogs();
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    // Intents without a component, or aimed at another package, are not followed.
                    // Because the else-branch requires started to be null, such a round neither
                    // taps nor swipes; the loop simply goes on to the next round.
                    if (started != null && started.getComponent() != null
                            && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                        next = open(started);
                    } else if (started == null && !tap(activity, tapWords) && !swipe(activity, activity.getWindow().getDecorView())) {
                        break;
                    }
                }
                activity = next;
            }
        }

        /**
         * Called only with intents that name a component. The class is loaded by that name and
         * driven through setup, as in the tests.
         */
        private static Activity open(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        }

        /** Lets the looper run, with the clock, until the activity's requests are answered and all is quiet. */
        private void settle(Activity activity) throws InterruptedException {
            // At least 30 passes always run. Each pass moves the looper clock 200 ms and sleeps 20
            // ms so background threads can progress. After that, it goes on until 10 passes in a
            // row see no request thread, but stops 30 seconds of wall time after it started,
            // whichever comes first.
            long end = System.currentTimeMillis() + 30000;
            for (int i = 0, quiet = 0; i < 30 || (quiet < 10 && System.currentTimeMillis() < end); i++) {
                grantRequestedPermissions(activity);
                quiet = requestsRunning() ? 0 : quiet + 1;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
        }

        /**
         * Scans every live thread for a TaskUtil.TaskThread; settle treats any live one as a
         * request that is still running.
         */
        private static boolean requestsRunning() {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof TaskUtil.TaskThread && thread.isAlive()) {
                    return true;
                }
            }
            return false;
        }

        /** Allows the permissions that the activity asks for, as the user would in the system dialog. */
        private void grantRequestedPermissions(Activity activity) {
            // Robolectric records the last requestPermissions call. Answering it grants the
            // permissions to the application, then delivers onRequestPermissionsResult with every
            // result set to PERMISSION_GRANTED.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || request == granted) {
                return;
            }
            granted = request;
            System.out.println("-- permission request " + Arrays.toString(request.requestedPermissions) + ": allow");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** Prints each dialog that has been shown since the last call, in the order shown. */
        private void printNewDialogs() {
            // getShownDialogs lists every dialog shown so far. So a dialog that was shown and
            // closed again between rounds is still printed, marked as closed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (printedDialogs.add(dialog)) {
                    print(dialog.isShowing() ? "-- dialog" : "-- dialog (closed again)",
                            collect(dialog.getWindow().getDecorView(), new ArrayList<>()));
                }
            }
        }

        /** Taps the first shown control whose text is a go-ahead word, in the latest dialog first. */
        private static boolean tap(Activity activity, List<String> words) {
            // A showing dialog is searched first. Only if it has no matching control is the
            // activity's own view tree searched.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && tapIn(dialog.getWindow().getDecorView(), words)) {
                return true;
            }
            return tapIn(activity.getWindow().getDecorView(), words);
        }

        private static boolean tapIn(View view, List<String> words) {
            // isShown needs this view and its ancestors to be visible, so hidden subtrees are not
            // searched.
            if (!view.isShown()) {
                return false;
            }
            // This returns performClick's result. If a matching view gives false, for example
            // because it has no click listener, the parent's loop goes on to later siblings.
            if (view instanceof TextView && words.contains(((TextView) view).getText().toString().trim())) {
                System.out.println("> tap " + ((TextView) view).getText());
                return view.performClick();
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (tapIn(group.getChildAt(i), words)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Swipes the first shown pager that has a page after the current one, right to left, as a finger would. */
        private static boolean swipe(Activity activity, View view) {
            if (!view.isShown()) {
                return false;
            }
            if (view instanceof ViewPager) {
                ViewPager pager = (ViewPager) view;
                int page = pager.getCurrentItem();
                // A pager is skipped if it has no adapter, is already on its last page, or has
                // zero width. The gesture positions below are computed from its width.
                if (pager.getAdapter() == null || page + 1 >= pager.getAdapter().getCount() || pager.getWidth() == 0) {
                    return false;
                }
                // The gesture starts at 90% of the width and moves left in ten steps of 8%, ending
                // at 10%. On a 1000 px pager: down at 900, moves at 820, 740, and so on to 100,
                // then up at 100, 110 ms after down.
                int[] at = new int[2];
                pager.getLocationInWindow(at);
                float y = at[1] + pager.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() * 0.9f, y, 0));
                for (int step = 1; step <= 10; step++) {
                    activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                            at[0] + pager.getWidth() * (0.9f - step * 0.08f), y, 0));
                }
                activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, at[0] + pager.getWidth() * 0.1f, y, 0));
                // Success means the current page changed after the gesture, not that the events
                // were consumed. The printed page number is one-based.
                if (pager.getCurrentItem() != page) {
                    System.out.println("> swipe to page " + (pager.getCurrentItem() + 1));
                    return true;
                }
                return false;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (swipe(activity, group.getChildAt(i))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The texts of the activity's whole window, used both for printing and for the change
         * check in start.
         */
        private static List<String> texts(Activity activity) {
            return collect(activity.getWindow().getDecorView(), new ArrayList<>());
        }

        /** The texts of the shown views; of a pager, only the page in view. */
        private static List<String> collect(View view, List<String> into) {
            if (view.getVisibility() != View.VISIBLE) {
                return into;
            }
            if (view instanceof TextView) {
                // Text is trimmed and its newlines replaced, so each one prints on a single
                // indented line. Text that is only whitespace is dropped.
                String text = ((TextView) view).getText().toString().trim();
                if (!text.isEmpty()) {
                    into.add(text.replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    // A pager lays its pages side by side, so only the child whose left edge
                    // equals the pager's scroll offset is in view. For example, with scrollX 1080
                    // on a 1080 px pager, the child at left 1080 is collected.
                    if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                        collect(child, into);
                    }
                }
            }
            return into;
        }

        private static void print(String heading, List<String> lines) {
            System.out.println(heading);
            for (String line : lines) {
                System.out.println("  " + line);
            }
        }
    }
}
