/*
 * Test helpers that log in through the network task layer and read or click views by their visible
 * text. login sends a login ApiRequest with fixed credentials through TaskUtil, waits for its
 * callback, and saves the parsed account with AccountManager. logout saves null instead. texts and
 * find walk the view tree depth first and skip any view that is not VISIBLE, together with its
 * children. tap uses find to locate the first matching TextView, then clicks it or the nearest
 * ancestor that has a click listener.
 */
package com.fentavik.personal;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.fentavik.StandIn;
import com.fentavik.utils.ClickUtil;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.TaskUtil;
import com.velmetia.middleplugin.utils.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Test helper: the stand-in's user 1001 logged in or out, and the texts on a screen. */
public final class Screens {
    private Screens() {
    }

    /** Logs user 1001 in through the stand-in and keeps the account as the login screen does. */
    public static void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", "13800000001");
        params.put("password", "123456");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().loginUrl);
        request.setParams(params);
        request.setResponseClass(LoginResponse.class);
        // A one-element array lets the lambda set a flag that the outer code can read. The
        // callback's code and error are not looked at.
        boolean[] done = new boolean[1];
        TaskUtil.createTask(request, (code, e, bundle) -> done[0] = true);
        StandIn.await(() -> done[0]);
        // The parsed LoginResponse is read from the request only after the wait, once the task has
        // finished.
        AccountManager.saveAccount(((LoginResponse) request.getResponse()).data);
    }

    public static void logout() {
        AccountManager.saveAccount(null);
    }

    /** The shown texts under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view adds nothing, and neither do its children, since the recursion
        // stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. A TextView that is also a ViewGroup would add its own text
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown text, or the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        // Climbs from the matched text to the first view that has a click listener, stopping at
        // the top when none has one. This way, a label inside a clickable row clicks the row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        try {
            // ClickUtil outlives the test that tapped last, while the clock starts again.
            Field last = ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // lastClickTime is static, hence the null instance; it is set to 0 before every click.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Unlike texts, this compares the whole text exactly and returns the first match in
        // depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
