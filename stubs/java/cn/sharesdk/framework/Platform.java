// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorize hands back the account stored in its db; no social service.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Completes with the db's account; with no account in the db the sign-in is cancelled. */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (db.getUserId() != null || db.get("unionid") != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, db.toMap());
                } else {
                    listener.onCancel(Platform.this, ACTION_AUTHORIZING);
                }
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }
}
