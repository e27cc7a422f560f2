// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorize hands back the account stored in its db; no social service.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** What is shared: a web page with its title, text and image. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private java.util.HashMap<String, Object> lastShare;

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

    /** Shares the page: records it and completes at once, handing back what was shared, as no social service is here. */
    public void share(final ShareParams params) {
        final java.util.HashMap<String, Object> shared = new java.util.HashMap<>();
        shared.put("type", params.shareType);
        shared.put("title", params.title);
        shared.put("text", params.text);
        shared.put("titleUrl", params.titleUrl);
        shared.put("url", params.url);
        shared.put("imageUrl", params.imageUrl);
        lastShare = shared;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, shared);
                }
            }
        });
    }

    /** What was shared last on this platform, or null. */
    public java.util.HashMap<String, Object> getLastShare() {
        return lastShare;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }
}
