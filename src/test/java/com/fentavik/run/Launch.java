package com.fentavik.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: runs the manifest's launcher activity under Robolectric against the backend
 * stand-in, lets its looper run, follows each activity that it starts, as Android would, and prints
 * each screen's visible texts. Where a screen waits for the user (a dialog, the guide), it taps the
 * control whose text is one of the words given in -Dlaunch.tap (default 同意,立即体验,跳过).
 * Not a test: surefire's includes do not match it.
 */
public final class Launch {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Screen {
        private static final int MAX_SCREENS = 12;
        private static Object granted;

        @Test
        public void start() throws Exception {
            List<String> tapWords = Arrays.asList(System.getProperty("launch.tap", "同意,立即体验,跳过").split(","));
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no LAUNCHER activity in the manifest");
            }
            intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            Activity activity = open(intent);
            for (int screens = 1; activity != null && screens < MAX_SCREENS; screens++) {
                Activity next = null;
                for (int round = 0; round < 20 && next == null; round++) {
                    settle(activity);
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    if (started != null && started.getComponent() != null
                            && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                        print(activity);
                        next = open(started);
                    } else if (!tap(activity, tapWords)) {
                        break;
                    }
                }
                if (next == null) {
                    print(activity);
                }
                activity = next;
            }
        }

        private static Activity open(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        }

        /** Lets the looper run, with the clock, while the activity's requests are answered. */
        private static void settle(Activity activity) throws InterruptedException {
            for (int i = 0; i < 30; i++) {
                grantRequestedPermissions(activity);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
        }

        private static void grantRequestedPermissions(Activity activity) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                    shadowOf(activity).getLastRequestedPermission();
            if (request == null || request == granted) {
                return;
            }
            granted = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** Taps the first shown control whose text is a go-ahead word, in a dialog first. */
        private static boolean tap(Activity activity, List<String> words) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && tapIn(dialog.getWindow().getDecorView(), words)) {
                return true;
            }
            return tapIn(activity.getWindow().getDecorView(), words);
        }

        private static boolean tapIn(View view, List<String> words) {
            if (!view.isShown()) {
                return false;
            }
            if (view instanceof TextView && words.contains(((TextView) view).getText().toString().trim())) {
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

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString().trim();
                if (!text.isEmpty()) {
                    System.out.println("  " + text.replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
