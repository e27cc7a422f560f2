package com.fentavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.UserSession;

import java.time.Duration;
import java.util.HashMap;

/** Helpers of the home, information and share hall tests. */
public final class HomeTabSupport {
    private HomeTabSupport() {
    }

    /** Starts the stand-in, forgets the user and the cached city, or caches the given one. */
    public static void reset(String cachedCityJson) {
        StandIn.start();
        UserSession.setLoginInfo(null);
        AppPrefs.saveLoginInfo(null);
        AppPrefs.saveCity(cachedCityJson);
    }

    /** Logs the seeded user in on the stand-in, as the login screen leaves the session. */
    public static void logIn() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", "13800000001");
        params.put("password", "123456");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().loginUrl);
        request.setParams(params);
        request.setResponseClass(LoginResponse.class);
        request.execute(new Bundle());
        LoginResponse.LoginInfo info = ((LoginResponse) request.getResponse()).data;
        AppPrefs.saveLoginInfo(info);
        UserSession.setLoginInfo(info);
    }

    /** A tap that ClickUtil does not take for a repeated one. */
    public static void tap(View view) {
        ClickUtil.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the view shows the text. */
    public static void awaitText(View view, String text) {
        StandIn.await(() -> texts(view).contains(text));
    }

    /** The first view under this one that has a click listener. */
    public static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    public static void tapText(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity that the last tap started, checked against the class the code names. */
    public static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
